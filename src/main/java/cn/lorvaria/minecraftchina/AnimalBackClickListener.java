package cn.lorvaria.minecraftchina;

import cn.lorvaria.minecraftchina.gametools.TypeClick;

/** Back button of AnimalPage: closes the page. */
class AnimalBackClickListener extends TypeClick {
	/**
	 * Passes the page up to TypeClick unchanged; it keeps no state of its own.
	 */
	AnimalBackClickListener(AnimalPage page) {
		super(page);
	}
}
