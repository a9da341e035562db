package cn.lorvaria.minecraftchina;

import cn.lorvaria.minecraftchina.gametools.TypeClick;

/** Back button of GongLuPage: closes the page. */
class GongLuBackClickListener extends TypeClick {
	/**
	 * Hands the page to TypeClick and adds nothing of its own.
	 */
	GongLuBackClickListener(GongLuPage page) {
		super(page);
	}
}
