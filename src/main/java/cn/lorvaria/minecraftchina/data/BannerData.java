/*
 * Holds one banner article's fields. It is built either empty for the setters or all at once by
 * the six-argument constructor. It is Serializable so that it can be put into an Intent or Bundle
 * extra.
 */
package cn.lorvaria.minecraftchina.data;

import java.io.Serializable;

/**
 * One home banner article; index is its place in the banner list.
 */
public class BannerData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String aid;
	private String title;
	private String description;
	private String litpic;
	private String pubdate;
	/**
	 * Set by whoever builds the list; nothing in this class checks it against the real list order.
	 */
	private int index;

	public BannerData() {
	}

	public BannerData(String aid, String title, String description, String litpic, String pubdate, int index) {
		this.aid = aid;
		this.title = title;
		this.description = description;
		this.litpic = litpic;
		this.pubdate = pubdate;
		this.index = index;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
