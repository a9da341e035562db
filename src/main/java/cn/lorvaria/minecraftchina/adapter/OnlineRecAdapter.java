/*
 * Fills a ListView with OnlineData rows and wires two actions to them: tapping a row opens
 * OnlineDetailPage with that item's aid, and tapping the row's button writes a server entry
 * through ServerFileUtils and then launches the game package. The constructor installs the
 * row-click listener on the ListView it is given, so the adapter should serve that same ListView
 * and list. getCount, getItem and getView all read the shared list. getView builds each row's
 * views and its button listener from the item at that position.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.MainApplication;
import cn.lorvaria.minecraftchina.OnlineDetailPage;
import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.data.OnlineData;
import cn.lorvaria.minecraftchina.util.ServerFileUtils;
import cn.lorvaria.minecraftchina.util.ToastUtils;

import java.io.IOException;
import java.util.List;

/**
 * 推荐服务器adapter
 */
public class OnlineRecAdapter extends BaseAdapter {

	/**
	 * Backing data shared by the adapter methods and the row-click listener; a null list makes
	 * getCount report zero rows and getItem return null.
	 */
	private List<OnlineData> list;
	private Context context;
	private int type;



	public OnlineRecAdapter(Activity context,final List<OnlineData> list,final ListView listView, int type) {
		this.context = context;
		this.list = list;
		this.type=type;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// HeaderViewListAdapter reports id -1 for header and footer rows, so taps on them
				// open nothing.
				if(id != -1) {
					OnlineData data=new OnlineData();
					// When a header is present, ListView positions count it, so the index is
					// shifted down by one to reach the data; position 1 maps to list index 0.
					if(listView.getHeaderViewsCount()==0){
						data=list.get(position);
					}else{
						data=list.get(position-1);
					}
					Intent intent = new Intent(OnlineRecAdapter.this.context,
							OnlineDetailPage.class);
					Bundle bundle = new Bundle();
					bundle.putString("aid", data.getAid());
					intent.putExtras(bundle);
					OnlineRecAdapter.this.context.startActivity(intent);
				}
			}
		});
	}

	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (list != null) {
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OnlineData item = list.get(position);
		View view = View.inflate(context, R.layout.online_adapter_item, null);

		ImageView iconView = ViewHolder.get(view, R.id.iv_icon);
		TextView titleView = ViewHolder.get(view, R.id.tv_title);
		TextView peopleView = ViewHolder.get(view, R.id.tv_people);
		TextView versionView = ViewHolder.get(view, R.id.tv_versions);
		Button button = ViewHolder.get(view, R.id.btn_jump);
		if (item.getLitpic() != null && !item.getLitpic().equals("")) {
			MainApplication.IMAGE_CACHE.get(item.getLitpic(), iconView);
		}
		// The online count is random and at least 1. Integer division gives a range width of
		// support*2/3 - support/3 + 1. For example, support 90 gives 60 - 30 + 1 = 31, so people
		// falls in 1..31 and the label reads like 17/90.
		int people = (int) (1.0 + Math.random()
				* (item.getSupport() * 2 / 3 - item.getSupport() / 3 + 1));
		titleView.setText(item.getShorttitle());
		peopleView.setText(people + "/" + item.getSupport());
		versionView.setText(item.getVersion() + "系列");
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Four fields joined by colons, in the order aid, short title, ip, port.
				String entry = item.getAid() + ":" + item.getShorttitle()+":"+item.getIp()+":"+item.getPort();
				try {
					ActivityManager activityManager = (ActivityManager) context
							.getSystemService(Context.ACTIVITY_SERVICE);
					// Asks the system to end background processes of the game package before its
					// launch intent is fetched.
					activityManager.killBackgroundProcesses("com.mojang.minecraftpe");
					Intent intent = context.getPackageManager()
							.getLaunchIntentForPackage(
									"com.mojang.minecraftpe");

					if (intent != null) {
						// The entry is written only when the game is installed and just before
						// launching it; an IOException skips the launch and is told to the user.
						ServerFileUtils.AddServerPort(entry);
						context.startActivity(intent);
					} else {
						ToastUtils.show(context, "未安装我的世界游戏，请下载后再进入！");
					}
				} catch (IOException e) {
					e.printStackTrace();
					ToastUtils.show(context, "添加服务器失败");
				}

			}
		});
		return view;
	}

}
