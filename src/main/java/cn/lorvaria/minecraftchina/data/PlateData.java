/*
 * Holds one forum board as six plain fields with getters and setters and no logic. The counts and
 * the follow flag are ints, and name and icon are Strings.
 */
package cn.lorvaria.minecraftchina.data;

import java.io.Serializable;

/**
 * A forum board: its counts and whether the user follows it (isfavorite 1).
 */
public class PlateData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private int threads;
	private int todayposts;
	private int favtimes;
	private String icon;
	/**
	 * An int rather than a boolean. A new instance starts at 0, as do threads, todayposts and
	 * favtimes.
	 */
	private int isfavorite;

	public PlateData() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getThreads() {
		return threads;
	}

	public void setThreads(int threads) {
		this.threads = threads;
	}

	public int getTodayposts() {
		return todayposts;
	}

	public void setTodayposts(int todayposts) {
		this.todayposts = todayposts;
	}

	public int getFavtimes() {
		return favtimes;
	}

	public void setFavtimes(int favtimes) {
		this.favtimes = favtimes;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getIsfavorite() {
		return isfavorite;
	}

	public void setIsfavorite(int isfavorite) {
		this.isfavorite = isfavorite;
	}
}
