package cn.lorvaria.minecraftchina;

import cn.lorvaria.minecraftchina.gametools.TypeClick;

/** Back button of PiFuZhanPage: closes the page. */
class PiFuZhanBackListener extends TypeClick {
	/**
	 * Hands the page to TypeClick and adds nothing of its own.
	 */
	PiFuZhanBackListener(PiFuZhanPage page) {
		super(page);
	}
}
