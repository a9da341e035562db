package cn.lorvaria.minecraftchina;

import cn.lorvaria.minecraftchina.gametools.TypeClick;

/** Back button of FeedBackActivity: closes the page. */
class FeedBackBackClickListener extends TypeClick {
	/**
	 * Hands the activity to TypeClick and adds nothing of its own.
	 */
	FeedBackBackClickListener(FeedBackActivity activity) {
		super(activity);
	}
}
