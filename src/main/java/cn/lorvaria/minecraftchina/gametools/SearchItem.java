package cn.lorvaria.minecraftchina.gametools;

/**
 * A prefix row of the prefix picker: its name and its index (the prefix byte).
 */
public class SearchItem {
	private String name;
	/**
	 * ListItemAdapter returns this as the row id.
	 */
	private int index;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
