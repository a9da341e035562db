package cn.lorvaria.minecraftchina;

import cn.lorvaria.minecraftchina.gametools.TypeClick;

/** Back button of SkinPage: closes the page. */
class SkinBackListener extends TypeClick {
	/**
	 * All behaviour comes from TypeClick; this only ties the listener to SkinPage.
	 */
	SkinBackListener(SkinPage page) {
		super(page);
	}
}
