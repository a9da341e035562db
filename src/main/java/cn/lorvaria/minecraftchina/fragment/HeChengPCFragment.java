/*
 * Shows twelve crafting-category rows and opens PetsCollectPage for the tapped one, passing an int
 * "typeid" and a "title" string as Intent extras. onCreateView inflates hecheng_list, and initView
 * binds the twelve LinearLayout rows and registers this fragment as their one shared click
 * listener. onClick does not navigate directly. It hands the view to ButtonClickAnimationUtil, and
 * the callback compares the view with the stored rows to choose the extras. The resume and pause
 * hooks report the "HeChenglist" page to StatService and MobclickAgent, and onDestroy saves the
 * application-wide image cache.
 */
package cn.lorvaria.minecraftchina.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.lorvaria.minecraftchina.MainApplication;
import cn.lorvaria.minecraftchina.PetsCollectPage;
import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.util.ButtonClickAnimationUtil;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class HeChengPCFragment extends Fragment implements View.OnClickListener{
	/**
	 * Root of the inflated layout. initView finds every row through it, so it must be assigned
	 * before initView runs.
	 */
	private View view;
	/**
	 * Kept as fields because the click callback identifies the tapped row by reference equality
	 * against them.
	 */
	private LinearLayout layout1,layout2,layout3,layout4,layout5,layout6,layout7,layout8,layout9,layout10,layout11,layout12;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout root's XML layout params are not generated
		// against the container.
		view=inflater.inflate(R.layout.hecheng_list, null);
		initView();
		return view;
	}

	
	/**
	 * Each id must exist in hecheng_list as a LinearLayout. A missing id leaves the field null and
	 * its setOnClickListener call below throws NullPointerException. A different view type throws
	 * ClassCastException at the cast.
	 */
	private void initView() {
		layout1=(LinearLayout) view.findViewById(R.id.layout_1);
		layout2=(LinearLayout) view.findViewById(R.id.layout_2);
		layout3=(LinearLayout) view.findViewById(R.id.layout_3);
		layout4=(LinearLayout) view.findViewById(R.id.layout_4);
		layout5=(LinearLayout) view.findViewById(R.id.layout_5);
		layout6=(LinearLayout) view.findViewById(R.id.layout_6);
		layout7=(LinearLayout) view.findViewById(R.id.layout_7);
		layout8=(LinearLayout) view.findViewById(R.id.layout_8);
		layout9=(LinearLayout) view.findViewById(R.id.layout_9);
		layout10=(LinearLayout) view.findViewById(R.id.layout_10);
		layout11=(LinearLayout) view.findViewById(R.id.layout_11);
		layout12=(LinearLayout) view.findViewById(R.id.layout_12);
		// All twelve rows share this fragment as their listener, so onClick has to tell them apart
		// by the view it receives.
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
		layout6.setOnClickListener(this);
		layout7.setOnClickListener(this);
		layout8.setOnClickListener(this);
		layout9.setOnClickListener(this);
		layout10.setOnClickListener(this);
		layout11.setOnClickListener(this);
		layout12.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Navigation runs inside the ClickAnimation callback, so the Intent is started only when
		// ButtonClickAnimationUtil calls onClick back, not directly in this method.
		ButtonClickAnimationUtil.animateClickView(v,new ButtonClickAnimationUtil.ClickAnimation() {
			
			@Override
			public void onClick(View v) {
				// The if/else chain checks the rows in order by identity. A view matching none of
				// the twelve starts nothing. Example: tapping layout_3 starts PetsCollectPage with
				// typeid 5925 and title 物品合成.
				if(v == layout1){
					Intent intent = new Intent(getActivity(),PetsCollectPage.class);
					// The putExtra(String, int) overload stores typeid as an int, so the receiving
					// page must read it as an int extra.
					intent.putExtra("typeid", 20349);
					intent.putExtra("title", "综合合成");
					startActivity(intent);
				}else if(v == layout2){
					Intent intent = new Intent(getActivity(),PetsCollectPage.class);
					intent.putExtra("typeid", 5917);
					intent.putExtra("title", "基本合成");
					startActivity(intent);
				}else if(v == layout3){
					Intent intent = new Intent(getActivity(),PetsCollectPage.class);
					intent.putExtra("typeid", 5925);
					intent.putExtra("title", "物品合成");
					startActivity(intent);
				}else if(v == layout4){
					Intent intent = new Intent(getActivity(),PetsCollectPage.class);
					intent.putExtra("typeid", 5924);
					intent.putExtra("title", "染料合成");
					startActivity(intent);
				}else if(v == layout5){
					Intent intent = new Intent(getActivity(),PetsCollectPage.class);
					intent.putExtra("typeid", 6644);
					intent.putExtra("title", "红石合成");
					startActivity(intent);
				}else if(v == layout6){
					Intent intent = new Intent(getActivity(),PetsCollectPage.class);
					intent.putExtra("typeid", 5922);
					intent.putExtra("title", "食物合成");
					startActivity(intent);
				}else if(v == layout7){
					Intent intent = new Intent(getActivity(),PetsCollectPage.class);
					intent.putExtra("typeid", 5921);
					intent.putExtra("title", "道具合成");
					startActivity(intent);
				}else if(v == layout8){
					Intent intent = new Intent(getActivity(),PetsCollectPage.class);
					intent.putExtra("typeid", 5920);
					intent.putExtra("title", "防具合成");
					startActivity(intent);
				}else if(v == layout9){
					Intent intent = new Intent(getActivity(),PetsCollectPage.class);
					intent.putExtra("typeid", 5919);
					intent.putExtra("title", "工具合成");
					startActivity(intent);
				}else if(v == layout10){
					Intent intent = new Intent(getActivity(),PetsCollectPage.class);
					intent.putExtra("typeid", 5918);
					intent.putExtra("title", "方块合成");
					startActivity(intent);
				}else if(v == layout11){
					Intent intent = new Intent(getActivity(),PetsCollectPage.class);
					intent.putExtra("typeid", 5926);
					intent.putExtra("title", "炼金合成");
					startActivity(intent);
				}else if(v == layout12){
					Intent intent = new Intent(getActivity(),PetsCollectPage.class);
					intent.putExtra("typeid", 5923);
					intent.putExtra("title", "其他合成");
					startActivity(intent);
				}
			}
		});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Persists the shared IMAGE_CACHE under the key "IMAGE_CACHE" every time this fragment is
		// destroyed, using the hosting activity as the context.
		MainApplication.IMAGE_CACHE.saveDataToDb(this.getActivity(), "IMAGE_CACHE");
	}
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPause. The same "HeChenglist" name must be passed to onPageStart and
		// onPageEnd so the two analytics calls bracket one visit.
		StatService.onResume(getActivity());
		MobclickAgent.onPageStart("HeChenglist");
		MobclickAgent.onResume(getActivity());
	}
	@Override
	public void onPause() {
		super.onPause();
		// Mirrors onResume in the same order, ending the page that onResume started.
		StatService.onPause(getActivity());
		MobclickAgent.onPageEnd("HeChenglist");
		MobclickAgent.onPause(getActivity());
	}
	
}
