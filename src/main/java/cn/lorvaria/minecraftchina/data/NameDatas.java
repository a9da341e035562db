package cn.lorvaria.minecraftchina.data;

/**
 * One row of a category list: the label shown and the typeid it stands for.
 */
public class NameDatas {

	private String name;
	/**
	 * The typeid as an int, unlike NameData, whose type is an encoded string.
	 */
	private int type;

	public NameDatas(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}
}
