package cn.lorvaria.minecraftchina.data;

/**
 * An advertised app's details, filled by Gson: the field names are the JSON keys; rank is its
 * grade 1-5, wlink its download address.
 */
public class AppDetailData {

	private String aid;
	private String name;
	private String icon;
	/**
	 * rank stays 0 when the JSON leaves it out.
	 */
	private int rank;
	private String size;
	private String versions;
	private String description;
	/**
	 * imgurls stays null when the key is absent.
	 */
	private String[] imgurls;
	private String wlink;

	public String getAid() {
		return aid;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public int getRank() {
		return rank;
	}

	public String getSize() {
		return size;
	}

	public String getVersions() {
		return versions;
	}

	public String getDescription() {
		return description;
	}

	public String[] getImgurls() {
		return imgurls;
	}

	public String getWlink() {
		return wlink;
	}
}
