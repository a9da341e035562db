/*
 * Read-only view of one server: there are only getters, so values come solely from
 * deserialization. port is kept as a String, and any key absent from the JSON leaves its field
 * null or 0.
 */
package cn.lorvaria.minecraftchina.data;

/**
 * A game server, filled by Gson: the field names are the JSON keys.
 */
public class OnlineData {

	private String aid;
	private String shorttitle;
	private String litpic;
	private int support;
	private String type;
	private String version;
	private String ip;
	private String port;
	private String servicedesc;
	private String[] imgurls;

	public String getAid() {
		return aid;
	}

	public String getShorttitle() {
		return shorttitle;
	}

	public String getLitpic() {
		return litpic;
	}

	public int getSupport() {
		return support;
	}

	public String getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}

	public String getIp() {
		return ip;
	}

	public String getPort() {
		return port;
	}

	public String getServicedesc() {
		return servicedesc;
	}

	/**
	 * Returns the stored array itself, so changing an element changes this object.
	 */
	public String[] getImgurls() {
		return imgurls;
	}
}
