package cn.lorvaria.minecraftchina;

import cn.lorvaria.minecraftchina.gametools.TypeClick;

/** Back button of VideosPage: closes the page. */
class VideosBackListener extends TypeClick {
	/**
	 * All behaviour comes from TypeClick; this only ties the listener to VideosPage.
	 */
	VideosBackListener(VideosPage page) {
		super(page);
	}
}
