/*
 * Builds a gift pack from a JSON object in its constructor and then only exposes the values
 * through getters, so a card never changes after it is parsed.
 */
package cn.lorvaria.minecraftchina.model;

import org.json.JSONObject;

/**
 * One gift pack, from a row of the gift list (m=apizhushou&a=lists) or from its detail
 * (m=apizhushou&a=view).
 */
public class GiftCard {

	private int aid;
	private String title;
	private String icon;
	private String company;
	private String startTime;
	private String endTime;
	private int proportion;
	private int status;
	private String content;
	private String usage;

	public GiftCard(JSONObject json) {
		aid = json.optInt("aid");
		// List rows and detail replies name some fields differently, so title falls back to
		// shorttitle and the start time to beginline when the first key is absent; a missing int
		// key reads as 0 and a missing string as empty.
		title = json.optString("title", json.optString("shorttitle"));
		icon = json.optString("icon");
		company = json.optString("dname");
		startTime = json.optString("dateline", json.optString("beginline"));
		endTime = json.optString("endline");
		proportion = json.optInt("proportion");
		status = json.optInt("status");
		content = json.optString("reward");
		usage = json.optString("operat");
	}

	public int getAid() {
		return aid;
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}

	public String getCompany() {
		return company;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public int getProportion() {
		return proportion;
	}

	public int getStatus() {
		return status;
	}

	public String getContent() {
		return content;
	}

	public String getUsage() {
		return usage;
	}
}
