/*
 * Builds the first menu page: nine tiles, each of which logs a Umeng event and opens its own page,
 * plus an optional ad image that can replace the first tile. onCreateView inflates the layout,
 * binds the tiles through intview (which also places the ad), then fires an asynchronous Volley
 * request through setXYX. When that request returns usable data, it swaps the mini-game icon and
 * stores a web URL. The ninth tile reads that shared url field at tap time, so its target depends
 * on whether the response has arrived. onResume and onPause report page visits to the Baidu and
 * Umeng analytics services as a pair.
 */
package cn.lorvaria.minecraftchina.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.lorvaria.minecraftchina.BioMapPage;
import cn.lorvaria.minecraftchina.GLPage;
import cn.lorvaria.minecraftchina.HCSlidePage;
import cn.lorvaria.minecraftchina.KZTJPage;
import cn.lorvaria.minecraftchina.MainApplication;
import cn.lorvaria.minecraftchina.NewsListPage;
import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.ResSkinPage;
import cn.lorvaria.minecraftchina.VideoPage;
import cn.lorvaria.minecraftchina.ZXPage;
import cn.lorvaria.minecraftchina.ZhuBoVideoPage;
import cn.lorvaria.minecraftchina.data.GGData;
import cn.lorvaria.minecraftchina.util.ButtonClickAnimationUtil;
import cn.lorvaria.minecraftchina.util.DownloadServices;
import cn.lorvaria.minecraftchina.util.StringUtils;
import cn.lorvaria.minecraftchina.util.SwitchAnimationUtil;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.baidu.mobstat.StatService;
import com.lorvaria.cordova.CordovaActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class GudegFragmentone extends Fragment implements View.OnClickListener{
	/**
	 * Root view inflated in onCreateView; every findViewById here reads from it, so it must be set
	 * before intview or setLorvariaOne run.
	 */
	private View fristView;
	private RequestQueue queue;
	private ImageView img_xiaoyouxi;
	/**
	 * The nine tiles all share this fragment as their click listener, and onClick tells them apart
	 * by object identity.
	 */
	private LinearLayout layout001,layout002,layout003,layout004,layout005,layout006,layout007,layout008,layout009;
	int from;
	/**
	 * url stays null until a setXYX response carries a data object with a url; data holds the raw
	 * text of that "data" field.
	 */
	private String data, url;
	private GGData addata;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the returned view's layout params come from the container
		// the fragment manager adds it to.
		fristView = View.inflate(getActivity(), R.layout.first_menu, null);
		// The flip animation runs only on API 14 and above; older devices show the page without
		// it.
		if (Build.VERSION.SDK_INT >= 14) { 
    		SwitchAnimationUtil.AnimationType type = SwitchAnimationUtil.AnimationType.FLIP_HORIZON; 
    		new SwitchAnimationUtil().startAnimation(fristView, type); 
    	   } 
		
     	// intview must come first, because setXYX reads queue and its callback writes
     	// img_xiaoyouxi, and intview assigns both.
     	intview();
     	setXYX();
		return fristView;
	}
	private void intview(){
		layout001=(LinearLayout)fristView.findViewById(R.id.layout_1);
		layout002=(LinearLayout)fristView.findViewById(R.id.layout_2);
		layout003=(LinearLayout)fristView.findViewById(R.id.layout_3);
		layout004=(LinearLayout)fristView.findViewById(R.id.layout_4);
		layout005=(LinearLayout)fristView.findViewById(R.id.layout_5);
		layout006=(LinearLayout)fristView.findViewById(R.id.layout_6);
		layout007=(LinearLayout)fristView.findViewById(R.id.layout_7);
		layout008=(LinearLayout)fristView.findViewById(R.id.layout_8);
		layout009=(LinearLayout)fristView.findViewById(R.id.layout_9);
		img_xiaoyouxi=(ImageView) fristView.findViewById(R.id.img_xiaoyouxi);
		queue = MainApplication.queue;
		layout001.setOnClickListener(this);
		layout002.setOnClickListener(this);
		layout003.setOnClickListener(this);
		layout004.setOnClickListener(this);
		layout005.setOnClickListener(this);
		layout006.setOnClickListener(this);
		layout007.setOnClickListener(this);
		layout008.setOnClickListener(this);
		layout009.setOnClickListener(this);
		// Runs after the tile lookups so it can hide layout_1 and show the ad in its place.
		setLorvariaOne();

	}
	private void setLorvariaOne(){
		// This local shadows the String field data. It is the app-wide ad record, and null means
		// no ad, so the first tile stays visible.
		final GGData data = MainApplication.lorvariaAdone;
		if(null != data){
			// With an ad present, the first tile is gone and the layout11 image is shown instead,
			// so layout001's branch in onClick cannot be reached by a tap.
			fristView.findViewById(R.id.layout_1).setVisibility(View.GONE);
			ImageView imageView = (ImageView) fristView.findViewById(R.id.layout11);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setVisibility(View.VISIBLE);
			MainApplication.IMAGE_CACHE.get(data.getLitpic(), imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The intent names the service class, action and own package, and hands the ad
					// record to the service under the key "addata".
					Intent intent = new Intent(getActivity(),
							DownloadServices.class);
					intent.setAction("download.DownloadServices");
					intent.setPackage(getActivity().getPackageName());
					intent.putExtra("addata", data);
					getActivity().startService(intent);
				}
			});
		}
	}
	@Override
	public void onClick(View v) {
		// The tap first plays the click animation, and navigation happens in the callback; the
		// callback's own v parameter shadows the outer one.
		ButtonClickAnimationUtil.animateClickView(v,
				new ButtonClickAnimationUtil.ClickAnimation() {
					
					@Override
					public void onClick(View v) {
						// Each branch sends its own Umeng event id, then starts one page; some
						// also pass a title or a typeid category to the target page.
						if(v==layout001){
							MobclickAgent.onEvent(
								getActivity(),"minecraftchina006");
								Intent intent = new Intent(getActivity(),ZXPage.class);
								startActivity(intent);
						}else if(v==layout002){
							MobclickAgent.onEvent(
									getActivity(),"minecraftchina007");
									Intent intent=new Intent(getActivity(),HCSlidePage.class);
									startActivity(intent);
						}else if(v==layout003){
							MobclickAgent.onEvent(
									getActivity(),"minecraftchina008");
									Intent intent=new Intent(getActivity(),KZTJPage.class);
									intent.putExtra("title", "服务器大全");
									startActivity(intent);
						}else if(v==layout004){
							MobclickAgent.onEvent(
									getActivity(),"minecraftchina009");
									Intent intent=new Intent(getActivity(),ResSkinPage.class);
									startActivity(intent);
						}else if(v==layout005){
							MobclickAgent.onEvent(
									getActivity(),"minecraftchina010");
									Intent intent=new Intent(getActivity(),BioMapPage.class);
									startActivity(intent);
						}else if(v==layout006){
							MobclickAgent.onEvent(
									getActivity(),"minecraftchina011");
									Intent intent=new Intent(getActivity(),NewsListPage.class);
									intent.putExtra("typeid",31714);
									intent.putExtra("title","玩家漫画");
									intent.putExtra("type","typeid");
									startActivity(intent);

						}else if(v==layout007){
							MobclickAgent.onEvent(
									getActivity(),"minecraftchina012");
									Intent intent=new Intent(getActivity(),VideoPage.class);
									startActivity(intent);
						}else if(v==layout008){
							MobclickAgent.onEvent(
									getActivity(),"minecraftchina013");
									Intent intent=new Intent(getActivity(),ZhuBoVideoPage.class);
									startActivity(intent);
						}else if(v==layout009){
							MobclickAgent.onEvent(
									getActivity(),"minecraftchina014");
									// If the response has not arrived, failed or had empty data,
									// url is null and the tile opens GLPage; otherwise it opens
									// the web page in CordovaActivity.
									if (url == null) {
										Intent intent = new Intent(getActivity(),
												GLPage.class);
										startActivity(intent);
									} else {
										Intent intent=new Intent(getActivity(),CordovaActivity.class);
										intent.putExtra("webtitle","小游戏");
										intent.putExtra("weburl",url);
										startActivity(intent);
									}
						}
					}
				});
		
	}
	// Loads the mini-game entry; a non-empty "data" switches the icon and supplies the web URL
	private void setXYX() {
		String xyx = "http://api.example/index.php?m=h5&a=view&id=41&umengchannel="
				+ StringUtils.getMetaValue(getActivity(), "UMENG_CHANNEL");
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(xyx, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// getString yields the text form of "data" even when it is an object, so an
					// object passes the non-empty check. A missing key throws and is caught below.
					data = response.getString("data");
					if (!data.equals("")) {
						img_xiaoyouxi.setImageResource(R.drawable.img_xyx);
						// If "data" is non-empty text but not an object, for example "abc", the
						// icon has already been swapped when this throws. url stays null, so tile
						// nine still opens GLPage.
						JSONObject jsondata= response.getJSONObject("data");
						url=jsondata.getString("url");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			// Network or parse failures are ignored, which leaves the default icon and a null url.
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		// The request runs asynchronously, so a tap on tile nine can happen before url is filled.
		queue.add(jsonObjectRequest);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Mirrors onResume; the page name passed to onPageEnd must match the one given to
		// onPageStart for Umeng to pair them.
		StatService.onPause(this);
		MobclickAgent.onPageEnd("GudegFragmentone");
		MobclickAgent.onPause(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onPageStart("GudegFragmentone");
		MobclickAgent.onResume(getActivity());
	}

}
