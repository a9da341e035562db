/*
 * Holds an article's detail as five plain fields with getters and setters and no logic. It is
 * Serializable, and aid is kept as text.
 */
package cn.lorvaria.minecraftchina.data;

import java.io.Serializable;
import java.util.List;

/**
 * An article's detail: its web address and, for video articles, the list of video addresses.
 */
public class NewsDetailInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String aid;
	private String title;
	private String url;
	private String pubdate;
	/**
	 * Null until setList is called. setList stores the caller's list itself, so later changes to
	 * that list show here.
	 */
	private List<String> list;

	public NewsDetailInfo() {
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}
}
