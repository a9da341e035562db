/*
 * Holds one comment: numeric id, author name, dateline text and comment body. These are set by the
 * four-argument constructor or by the setters.
 */
package cn.lorvaria.minecraftchina.data;

import java.io.Serializable;

/**
 * One comment on a forum post.
 */
public class Comment implements Serializable {

	/**
	 * Serializable with a fixed version, so a Comment can be put into an Intent or Bundle extra.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String author;
	private String dateline;
	private String comment;

	public Comment() {
	}

	public Comment(int id, String author, String dateline, String comment) {
		this.id = id;
		this.author = author;
		this.dateline = dateline;
		this.comment = comment;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
