/*
 * Binds a list of GiftCard objects to rows inflated from gift_list_item, one row per card in list
 * order. Each row shows the card's icon, its title, and its remaining share with the company. A
 * click listener on the row starts GiftDetailActivity with the card's aid. The list is held by
 * reference, so the owner must call notifyDataSetChanged after changing it.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.GiftDetailActivity;
import cn.lorvaria.minecraftchina.MainApplication;
import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.model.GiftCard;

import java.util.List;

/**
 * Rows of GiftPage: icon, title, what is left and the company. A tap opens the gift's detail.
 */
public class GiftListAdapter extends BaseAdapter {

	/**
	 * An Activity rather than a plain Context, because getView uses its layout inflater and the
	 * click handler starts activities from it.
	 */
	private Activity context;
	private List<GiftCard> gifts;

	public GiftListAdapter(Activity context, List<GiftCard> gifts) {
		this.context = context;
		this.gifts = gifts;
	}

	@Override
	public int getCount() {
		return gifts.size();
	}

	@Override
	public Object getItem(int position) {
		return gifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.gift_list_item, parent, false);
		}
		final GiftCard card = gifts.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.gift_item_icon);
		// The placeholder goes in first so that a recycled row does not keep the previous card's
		// icon while the cache handles this one.
		icon.setImageResource(R.drawable.icon);
		MainApplication.IMAGE_CACHE.get(card.getIcon(), icon);
		((TextView) convertView.findViewById(R.id.gift_item_title)).setText(card.getTitle());
		((TextView) convertView.findViewById(R.id.gift_item_info)).setText("剩余 "
				+ card.getProportion() + "%  " + card.getCompany());
		// The listener is set on every bind, because a recycled row would otherwise open the card
		// it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GiftDetailActivity.class);
				intent.putExtra("aid", card.getAid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
