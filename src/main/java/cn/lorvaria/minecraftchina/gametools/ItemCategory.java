package cn.lorvaria.minecraftchina.gametools;

/**
 * Item prefixes (附魔). The ordinal is the prefix byte stored in the save's slot.
 */
public enum ItemCategory {
	/**
	 * The order is the stored byte. Reordering or inserting names changes how every save reads.
	 * There are 84 values, ordinals 0 to 83.
	 */
	None, Large, Massive, Dangerous, Savage, Sharp, Pointy, Tiny, Terrible, Small, Dull,
	Unhappy, Bulky, Shameful, Heavy, Light, Sighted, Rapid, Hasty, Intimidating, Deadly,
	Staunch, Awful, Lethargic, Awkward, Powerful, Mystic, Adept, Masterful, Inept, Ignorant,
	Deranged, Intense, Taboo, Celestial, Furious, Keen, Superior, Forceful, Broken, Damaged,
	Shoddy, Quick, Deadly2, Agile, Nimble, Murderous, Slow, Sluggish, Lazy, Annoying, Nasty,
	Manic, Hurtful, Strong, Unpleasant, Weak, Ruthless, Frenzying, Godly, Demonic, Zealous,
	Hard, Guarding, Armored, Warding, Arcane, Precise, Lucky, Jagged, Spiked, Angry, Menacing,
	Brisk, Fleeting, Hasty2, Quick2, Wild, Rash, Intrepid, Violent, Legendary, Unreal, Mythical;

	/** The prefix stored as this byte; a byte past the table reads as None. */
	public static ItemCategory of(byte b) {
		// The mask reads the byte as 0 to 255, so a negative byte becomes a large index and falls
		// back to None instead of throwing.
		int index = b & 0xFF;
		return index < values().length ? values()[index] : None;
	}
}
