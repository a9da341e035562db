package cn.lorvaria.minecraftchina.data;

/**
 * One row of the item class list of HCBData: the label shown and the URL-encoded class value sent
 * to the server.
 */
public class NameData {

	private String name;
	/**
	 * Already URL-encoded: send it as is, because encoding it again would double-escape it.
	 */
	private String type;

	public NameData(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
