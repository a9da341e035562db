/*
 * Holds one list entry as plain fields with getters and setters and no logic. The seven-argument
 * constructor fills only the article fields, and the thirteen-argument one adds the resource
 * fields. No constructor fills restype; only setRestype does.
 */
package cn.lorvaria.minecraftchina.data;

import java.io.Serializable;

/**
 * One article or resource of a list: url is the article address (arcurl), downios the download
 * address of a resource, restype its kind when kept as a favourite.
 */
public class NewsRaiders implements Serializable {

	private static final long serialVersionUID = 1L;
	private String aid;
	private String title;
	private String shortTitle;
	private String desc;
	private String pubdate;
	private String litpic;
	private String url;
	private String downios;
	private String writer;
	private String typename;
	/**
	 * size and version are kept as text as received, not as numbers.
	 */
	private String size;
	private String version;
	/**
	 * click is the only int a constructor fills, and it is 0 when the short constructor is used.
	 */
	private int click;
	private int restype;

	/**
	 * Leaves every String null and click and restype at 0.
	 */
	public NewsRaiders() {
	}

	/**
	 * downios, writer, typename, size and version stay null and click stays 0. Code reading those
	 * fields from an article-only entry must allow for null.
	 */
	public NewsRaiders(String aid, String title, String shortTitle, String desc, String pubdate, String litpic, String url) {
		this.aid = aid;
		this.title = title;
		this.shortTitle = shortTitle;
		this.desc = desc;
		this.pubdate = pubdate;
		this.litpic = litpic;
		this.url = url;
	}

	/**
	 * The first seven arguments match the short constructor in the same order, with the resource
	 * fields appended. restype still stays 0 until setRestype.
	 */
	public NewsRaiders(String aid, String title, String shortTitle, String desc, String pubdate, String litpic, String url, String downios, String writer, String typename, String size, String version, int click) {
		this.aid = aid;
		this.title = title;
		this.shortTitle = shortTitle;
		this.desc = desc;
		this.pubdate = pubdate;
		this.litpic = litpic;
		this.url = url;
		this.downios = downios;
		this.writer = writer;
		this.typename = typename;
		this.size = size;
		this.version = version;
		this.click = click;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDownios() {
		return downios;
	}

	public void setDownios(String downios) {
		this.downios = downios;
	}

	public String getWriter() {
		return writer;
	}

	public void setWriter(String writer) {
		this.writer = writer;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getClick() {
		return click;
	}

	public void setClick(int click) {
		this.click = click;
	}

	public int getRestype() {
		return restype;
	}

	public void setRestype(int restype) {
		this.restype = restype;
	}
}
