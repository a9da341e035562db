/*
 * Holds one hot search entry as two String fields with getters and setters, both null until set.
 */
package cn.lorvaria.minecraftchina.data;

import java.io.Serializable;

/**
 * One hot search entry: its name and icon.
 */
public class SearchHotData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String appName;
	/**
	 * The underscore in the field name carries into the accessor names getIcon_url and
	 * setIcon_url.
	 */
	private String icon_url;

	public SearchHotData() {
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}
}
