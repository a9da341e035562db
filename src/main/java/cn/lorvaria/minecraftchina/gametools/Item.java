package cn.lorvaria.minecraftchina.gametools;

/**
 * One row of Items.txt: the game's item id and its name.
 */
public class Item {
	/**
	 * The same 16-bit value a save slot stores in its first two bytes.
	 */
	public short id;
	public String name;

	public Item(short id, String name) {
		this.id = id;
		this.name = name;
	}
}
