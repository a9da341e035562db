/*
 * Uses the same twelve-row hecheng_list screen as the PC crafting fragment, but maps each row to a
 * different typeid before opening PetsCollectPage. onCreateView inflates the layout and initView
 * binds the rows, with this fragment as their single click listener. Each tap first goes through
 * ButtonClickAnimationUtil, whose callback matches the tapped row and starts the activity with
 * "typeid" and "title" extras. Lifecycle hooks report the page to two analytics libraries and save
 * the shared image cache on destroy.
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

public class HeChengPEFragment extends Fragment implements View.OnClickListener{
	/**
	 * Inflated root, which initView needs before it can look up any row.
	 */
	private View view;
	/**
	 * Fields let the click callback recognise rows by reference. They are filled once per
	 * onCreateView.
	 */
	private LinearLayout layout1,layout2,layout3,layout4,layout5,layout6,layout7,layout8,layout9,layout10,layout11,layout12;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null parent means the XML layout params of the root are not applied against the
		// container.
		view=inflater.inflate(R.layout.hecheng_list, null);
		initView();
		return view;
	}

	
	/**
	 * Every layout_N id must resolve to a LinearLayout in hecheng_list. Otherwise the cast fails
	 * or the following setOnClickListener hits a null field.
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
		// One shared listener for all rows; the row is picked later in the animation callback.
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
		// The Intent is built inside the ClickAnimation callback, so nothing starts until the
		// utility invokes it.
		ButtonClickAnimationUtil.animateClickView(v, new ButtonClickAnimationUtil.ClickAnimation() {
			
			@Override
			public void onClick(View v) {
				// Identity comparison against the twelve row fields, checked in order. Any other
				// view is ignored. Example: layout_5 opens PetsCollectPage with typeid 33494 and
				// title 红石合成.
				if(v == layout1){
					Intent intent = new Intent(getActivity(),PetsCollectPage.class);
					// Stored as an int extra through the int overload of putExtra.
					intent.putExtra("typeid", 33484);
					intent.putExtra("title", "综合合成");
					startActivity(intent);
				}else if(v == layout2){
					Intent intent = new Intent(getActivity(),PetsCollectPage.class);
					intent.putExtra("typeid", 33490);
					intent.putExtra("title", "基本合成");
					startActivity(intent);
				}else if(v == layout3){
					Intent intent = new Intent(getActivity(),PetsCollectPage.class);
					intent.putExtra("typeid", 33498);
					intent.putExtra("title", "物品合成");
					startActivity(intent);
				}else if(v == layout4){
					Intent intent = new Intent(getActivity(),PetsCollectPage.class);
					intent.putExtra("typeid", 33500);
					intent.putExtra("title", "染料合成");
					startActivity(intent);
				}else if(v == layout5){
					Intent intent = new Intent(getActivity(),PetsCollectPage.class);
					intent.putExtra("typeid", 33494);
					intent.putExtra("title", "红石合成");
					startActivity(intent);
				}else if(v == layout6){
					Intent intent = new Intent(getActivity(),PetsCollectPage.class);
					intent.putExtra("typeid", 33502);
					intent.putExtra("title", "食物合成");
					startActivity(intent);
				}else if(v == layout7){
					Intent intent = new Intent(getActivity(),PetsCollectPage.class);
					intent.putExtra("typeid", 33504);
					intent.putExtra("title", "道具合成");
					startActivity(intent);
				}else if(v == layout8){
					Intent intent = new Intent(getActivity(),PetsCollectPage.class);
					intent.putExtra("typeid", 33506);
					intent.putExtra("title", "防具合成");
					startActivity(intent);
				}else if(v == layout9){
					Intent intent = new Intent(getActivity(),PetsCollectPage.class);
					intent.putExtra("typeid", 33508);
					intent.putExtra("title", "工具合成");
					startActivity(intent);
				}else if(v == layout10){
					Intent intent = new Intent(getActivity(),PetsCollectPage.class);
					intent.putExtra("typeid", 33510);
					intent.putExtra("title", "方块合成");
					startActivity(intent);
				}else if(v == layout11){
					Intent intent = new Intent(getActivity(),PetsCollectPage.class);
					intent.putExtra("typeid", 33496);
					intent.putExtra("title", "炼金合成");
					startActivity(intent);
				}else if(v == layout12){
					Intent intent = new Intent(getActivity(),PetsCollectPage.class);
					intent.putExtra("typeid", 33512);
					intent.putExtra("title", "其他合成");
					startActivity(intent);
				}
			}
		});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saves the application-wide IMAGE_CACHE under "IMAGE_CACHE" on every destroy, with the
		// hosting activity as the context.
		MainApplication.IMAGE_CACHE.saveDataToDb(this.getActivity(), "IMAGE_CACHE");
	}
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(getActivity());
		// Reports the same "HeChenglist" page name as the PC variant, so analytics cannot tell the
		// two screens apart by name.
		MobclickAgent.onPageStart("HeChenglist");
		MobclickAgent.onResume(getActivity());
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(getActivity());
		// Must use the same page name as onPageStart in onResume so the visit is closed.
		MobclickAgent.onPageEnd("HeChenglist");
		MobclickAgent.onPause(getActivity());
	}
	
}
