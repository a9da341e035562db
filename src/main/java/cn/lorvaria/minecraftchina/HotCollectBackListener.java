package cn.lorvaria.minecraftchina;

import cn.lorvaria.minecraftchina.gametools.TypeClick;

/** Back button of HotCollectActivity: closes the page. */
class HotCollectBackListener extends TypeClick {
	/**
	 * Hands the activity to TypeClick and adds nothing of its own.
	 */
	HotCollectBackListener(HotCollectActivity activity) {
		super(activity);
	}
}
