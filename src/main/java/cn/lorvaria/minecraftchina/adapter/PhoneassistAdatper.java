/*
 * Binds a list of AppListItemData to rows showing an icon, a name and a download button. getView
 * reuses a recycled row when one is given, fills it from the item at that position, and loads the
 * icon through the shared image cache. Clicking the button opens the download address built by
 * getDowmloadUrl in whatever app handles a view intent.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.MainApplication;
import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.data.AppListItemData;

import java.util.List;

public class PhoneassistAdatper extends BaseAdapter {

	private Context context;
	private List<AppListItemData> list;

	public PhoneassistAdatper(Context context,
			List<AppListItemData> list) {
		this.list = list;
		this.context = context;
	}



	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no rows and getView, which reads the
		// list without a check, is not called.
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int pos) {
		if (list != null) {
			return list.get(pos);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int pos) {
		// Uses the position as the id, so ids follow list order rather than any field of the item.
		return pos;
	}


	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		final AppListItemData data = list.get(pos);
		// A new row is inflated only when no recycled view is supplied; otherwise the old row's
		// views are overwritten below.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.app_list_item_view,
					null);
		}
		ImageView img = ViewHolder.get(convertView,
				R.id.app_list_item_ico_img);
		TextView nameTv = ViewHolder.get(convertView,
				R.id.app_list_item_name_text1);
		nameTv.setText(data.getName());
		Button downloadBtn = ViewHolder.get(convertView,
				R.id.download_btn_xiazai);
		// Rows without an image URL skip the load and clear the icon a recycled row showed
		// before.
		if (data.getImageUrl() != null) {
			MainApplication.IMAGE_CACHE.get(data.getImageUrl(), img);
		} else {
			img.setImageDrawable(null);
		}
		// The listener is replaced on every bind, so a recycled button always uses the current
		// row's id and token.
		downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri=Uri.parse(getDowmloadUrl(data.getId(),data.getToken()));
				Intent intent=new Intent(Intent.ACTION_VIEW,uri); 
				context.startActivity(intent); 
			}
		});

		return convertView;
	}
	/**
	 * Puts the id and token as query values onto a fixed download address.
	 */
	public static String getDowmloadUrl(int id,String token){
		return "http://marketapi.appstore.example/index.php?m=android&a=download&aid="+id+"&token="+token;
	}
}
