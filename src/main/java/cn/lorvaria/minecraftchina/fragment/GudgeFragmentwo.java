/*
 * Builds the second menu page of six guide tiles. Five of them open NewsListPage with a category
 * typeid and a title, and one opens ZTVideoPage. onCreateView inflates the layout, takes the
 * shared Volley queue, binds the tiles, then queries the server; a non-empty "data" in the reply
 * makes the img_zhgl marker visible. Page visits go to Baidu and Umeng analytics in onResume and
 * onPause.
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

import cn.lorvaria.minecraftchina.MainApplication;
import cn.lorvaria.minecraftchina.NewsListPage;
import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.ZTVideoPage;
import cn.lorvaria.minecraftchina.util.ButtonClickAnimationUtil;
import cn.lorvaria.minecraftchina.util.StringUtils;
import cn.lorvaria.minecraftchina.util.SwitchAnimationUtil;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class GudgeFragmentwo extends Fragment implements View.OnClickListener {

	private RequestQueue queue;
	private ImageView img_zhgl;
	/**
	 * All six tiles use this fragment as their click listener and are told apart by reference in
	 * onClick.
	 */
	private LinearLayout layout010, layout_ttgl, layout011, layout012, layout013, layout014;
	private View secondView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		secondView = View.inflate(getActivity(), R.layout.second_menu, null);
		if (Build.VERSION.SDK_INT >= 14) { 
    		SwitchAnimationUtil.AnimationType type = SwitchAnimationUtil.AnimationType.FLIP_HORIZON; 
    		new SwitchAnimationUtil().startAnimation(secondView, type); 
    	   } 
		
		// Assigned before setXYXTwo, because that method enqueues its request on this queue right
		// away.
		queue = MainApplication.queue;
		// initView must run before setXYXTwo, since the response callback writes img_zhgl.
		initView();
		setXYXTwo();
		return secondView;
	}

	private void initView() {
		layout010 = (LinearLayout) secondView.findViewById(R.id.layout_10);
		layout011 = (LinearLayout) secondView.findViewById(R.id.layout_11);
		layout012 = (LinearLayout) secondView.findViewById(R.id.layout_12);
		layout013 = (LinearLayout) secondView.findViewById(R.id.layout_13);
		layout014 = (LinearLayout) secondView.findViewById(R.id.layout_14);
		layout_ttgl = (LinearLayout) secondView.findViewById(R.id.layout_ttgl);
		img_zhgl = (ImageView) secondView.findViewById(R.id.img_zhgl);
		layout010.setOnClickListener(this);
		layout011.setOnClickListener(this);
		layout012.setOnClickListener(this);
		layout013.setOnClickListener(this);
		layout014.setOnClickListener(this);
		layout_ttgl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The click animation plays first, and the page is opened in its callback.
		ButtonClickAnimationUtil.animateClickView(v,
				new ButtonClickAnimationUtil.ClickAnimation() {
					
					@Override
					public void onClick(View v) {
						// The typeid chosen per tile selects the article category NewsListPage
						// loads; "type" is passed as "typeid" with each of them.
						if (v == layout010) {
							MobclickAgent.onEvent(
									getActivity(),"minecraftchina015");
									Intent intent = new Intent(getActivity(),NewsListPage.class);
									intent.putExtra("typeid",31718);
									intent.putExtra("type","typeid");
									intent.putExtra("title","红石攻略");
									startActivity(intent);
						} else if (v == layout011) {
							MobclickAgent.onEvent(
									getActivity(),"minecraftchina016");
									Intent intent = new Intent(getActivity(), NewsListPage.class);
									intent.putExtra("typeid", 31720);
									intent.putExtra("type","typeid");
									intent.putExtra("title","建筑技巧");
									startActivity(intent);
						} else if (v == layout012) {
							MobclickAgent.onEvent(
									getActivity(),"minecraftchina017");
									Intent intent=new Intent(getActivity(),NewsListPage.class);
									intent.putExtra("typeid",31716);
									intent.putExtra("title", "指令教程");
									intent.putExtra("type","typeid");
									startActivity(intent);
						} else if (v == layout013) {
							MobclickAgent.onEvent(
									getActivity(),"minecraftchina018");
									Intent intent=new Intent(getActivity(),NewsListPage.class);
									intent.putExtra("typeid",33344);
									intent.putExtra("title", "新手指南");
									intent.putExtra("type","typeid");
									startActivity(intent);
						} else if (v == layout014) {
							MobclickAgent.onEvent(
									getActivity(),"minecraftchina019");
									Intent intent = new Intent(getActivity(),ZTVideoPage.class);
									intent.putExtra("title", "专题中心");
									startActivity(intent);
						} else if (v == layout_ttgl) {
							Intent intent = new Intent(getActivity(),
									NewsListPage.class);
							intent.putExtra("typeid", 726);
							intent.putExtra("title", "综合攻略");
							intent.putExtra("type", "typeid");
							startActivity(intent);
						}
	
					}
				});
		
	}
	// Shows the img_zhgl marker when the server returns non-empty "data"
	private void setXYXTwo() {
		// Sends the same request as the first menu page's mini-game query, with the app's
		// UMENG_CHANNEL meta-data value added.
		String xyx = "http://api.example/index.php?m=h5&a=view&id=41&umengchannel="
				+ StringUtils.getMetaValue(getActivity(), "UMENG_CHANNEL");
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(xyx, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// A missing "data" key throws and is caught, so the marker keeps
							// whatever visibility the layout gives it. Only visibility changes
							// here; no URL is read.
							String data = response.getString("data");
							if (!"".equals(data)) {
								img_zhgl.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					// Failures are ignored, which leaves img_zhgl as the layout defines it.
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		queue.add(jsonObjectRequest);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Only Umeng page start and end are recorded here, paired with onResume under the same
		// page name.
		StatService.onPause(this);
		MobclickAgent.onPageEnd("GudgeFragmentwo");
	}
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onPageStart("GudgeFragmentwo");
	}



}
