package cn.lorvaria.minecraftchina.adapter;

import cn.lorvaria.minecraftchina.HotCollectActivity;
import cn.lorvaria.minecraftchina.data.NewsRaiders;

import java.util.List;

/**
 * Rows of HotCollectActivity: the same picture, title and date rows as FamousVideoAdapter.
 */
public class CollectAdapter extends FamousVideoAdapter {

	/**
	 * This adds nothing and only narrows the context to HotCollectActivity.
	 */
	public CollectAdapter(HotCollectActivity context, List<NewsRaiders> list) {
		super(context, list);
	}
}
