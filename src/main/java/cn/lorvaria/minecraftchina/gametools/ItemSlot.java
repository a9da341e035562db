package cn.lorvaria.minecraftchina.gametools;

/**
 * One of the 40 inventory slots of a loaded save: item, stack count and prefix.
 */
public class ItemSlot {
	GameMainPage page;
	Item item;
	/**
	 * A short, so a stack holds at most 32767.
	 */
	short count;
	ItemCategory prefix;

	public ItemSlot(GameMainPage page, Item item, short count, ItemCategory prefix) {
		this.page = page;
		this.item = item;
		this.count = count;
		this.prefix = prefix;
	}
}
