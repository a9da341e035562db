/*
 * Loads the app list once, in onCreate. The UMENG_CHANNEL meta value is appended to the listing
 * URL, NetAddress.getAppList turns the JSON answer into AppListItemData, and a new
 * PhoneassistAdatper is set on the list. A network error only shows a toast and leaves the list
 * empty. The request is made again only when the page is opened again.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.lorvaria.minecraftchina.adapter.PhoneassistAdatper;
import cn.lorvaria.minecraftchina.data.AppListItemData;
import cn.lorvaria.minecraftchina.util.NetAddress;
import cn.lorvaria.minecraftchina.util.StringUtils;
import cn.lorvaria.minecraftchina.util.ToastUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.json.JSONObject;

/**
 * The channel's recommended apps, each with a download button.
 */
public class PhoneassistCollection extends Activity {

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phoneassist_collection);
		listView = (ListView) findViewById(R.id.phoneassist_list);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The channel comes from the manifest meta-data, so each build channel asks for its own
		// list.
		String url = "http://marketapi.appstore.example/index.php?m=android&a=lists&channel="
				+ StringUtils.getMetaValue(this, "UMENG_CHANNEL");
		JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				List<AppListItemData> list = NetAddress.getAppList(response);
				// The adapter is created only here, so the list shows nothing until the answer
				// arrives.
				listView.setAdapter(new PhoneassistAdatper(PhoneassistCollection.this, list));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.show(PhoneassistCollection.this, "网络连接失败，请检查网络是否正常");
			}
		});
		MainApplication.queue.add(request);
	}
}
