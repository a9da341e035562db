/*
 * Carries either a forum thread summary or a single post. The seven-argument constructor fills
 * only tid, subject, dateline, author, authoricon, views and replies. The twelve-argument
 * constructor also fills pid, first, message, index and the image list. Fields a constructor skips
 * keep Java defaults, 0 for ints and null for strings and the list, so a thread row has pid 0 and
 * no images. Neither constructor sets authorid; only setAuthorid does.
 */
package cn.lorvaria.minecraftchina.data;

import java.io.Serializable;
import java.util.List;

/**
 * A forum thread (list row) or one post of a thread (pid, first = 1 for the opening post, its images).
 */
public class BbsData implements Serializable {

	private static final long serialVersionUID = 1L;
	private int pid;
	private int tid;
	/**
	 * A thread summary built with the short constructor leaves this 0.
	 */
	private int first;
	private String subject;
	private String dateline;
	private String author;
	private int authorid;
	private String authoricon;
	/**
	 * Views and replies are kept as strings, so parse them before comparing or summing.
	 */
	private String views;
	private String replies;
	private String message;
	private int index;
	/**
	 * Null unless set by the full constructor or setImageids, so check it before iterating.
	 */
	private List<BbsImageUrl> imageids;

	public BbsData() {
	}

	public BbsData(int tid, String subject, String dateline, String author, String authoricon, String views, String replies) {
		this.tid = tid;
		this.subject = subject;
		this.dateline = dateline;
		this.author = author;
		this.authoricon = authoricon;
		this.views = views;
		this.replies = replies;
	}

	public BbsData(int pid, int tid, int first, String subject, String dateline, String author, String authoricon, String views, String replies, String message, int index, List<BbsImageUrl> imageids) {
		this.pid = pid;
		this.tid = tid;
		this.first = first;
		this.subject = subject;
		this.dateline = dateline;
		this.author = author;
		this.authoricon = authoricon;
		this.views = views;
		this.replies = replies;
		this.message = message;
		this.index = index;
		this.imageids = imageids;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public int getFirst() {
		return first;
	}

	public void setFirst(int first) {
		this.first = first;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getAuthorid() {
		return authorid;
	}

	public void setAuthorid(int authorid) {
		this.authorid = authorid;
	}

	public String getAuthoricon() {
		return authoricon;
	}

	public void setAuthoricon(String authoricon) {
		this.authoricon = authoricon;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getReplies() {
		return replies;
	}

	public void setReplies(String replies) {
		this.replies = replies;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public List<BbsImageUrl> getImageids() {
		return imageids;
	}

	public void setImageids(List<BbsImageUrl> imageids) {
		this.imageids = imageids;
	}
}
