/*
 * A mutable bean for one saved favourite, filled through setters with the article id, titles,
 * description, date, picture URL, article URL and a collect type.
 */
package cn.lorvaria.minecraftchina.data;

/**
 * One favourite, a row of the collect table.
 */
public class CollectData {
    /**
     * An int here, while BannerData keeps aid as a String, so convert when comparing the two.
     */
    private int aid;
    private String title;
    private String shortTitle;
    private String desc;
    private String pubdate;
    private String litpic;
    private String arcurl;
    private int collecttype;

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPubdate() {
        return pubdate;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public String getLitpic() {
        return litpic;
    }

    public void setLitpic(String litpic) {
        this.litpic = litpic;
    }

    public String getArcurl() {
        return arcurl;
    }

    public void setArcurl(String arcurl) {
        this.arcurl = arcurl;
    }

    public void setCollecttype(int collecttype) {
        this.collecttype = collecttype;
    }
}
