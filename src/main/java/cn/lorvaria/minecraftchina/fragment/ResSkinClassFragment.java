/*
 * Shows six category tiles, and tapping one opens ResManagerDownListPNG for that tile's typeid and
 * title. Each tile uses this fragment as its click listener, and onClick picks the tile by view
 * identity.
 */
package cn.lorvaria.minecraftchina.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.ResManagerDownListPNG;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class ResSkinClassFragment extends Fragment implements View.OnClickListener {

	private View contentView;
	private RelativeLayout  rl_egao, rl_star, rl_dongman, rl_game ,rl_zb,rl_js;

	@Override
	public void onResume() {
		super.onResume();
		// Page timing and session tracking for both analytics services start here and stop in
		// onPause.
		MobclickAgent.onPageStart("ResSkinClassFragment");
		MobclickAgent.onResume(getActivity());
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ResSkinClassFragment");
		MobclickAgent.onPause(getActivity());
		StatService.onPause(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent. All six tiles must exist in it, or initView
		// fails when setting their listeners.
		contentView = inflater.inflate(R.layout.fragment_resskin_class, null);
		initView();
		return contentView;
	}

	private void initView() {
		rl_egao = (RelativeLayout) contentView.findViewById(R.id.rl_egao);
		rl_star = (RelativeLayout) contentView.findViewById(R.id.rl_star);
		rl_dongman = (RelativeLayout) contentView.findViewById(R.id.rl_dongman);
		rl_game = (RelativeLayout) contentView.findViewById(R.id.rl_game);
		rl_zb = (RelativeLayout) contentView.findViewById(R.id.rl_zb);
		rl_js = (RelativeLayout) contentView.findViewById(R.id.rl_js);
		rl_egao.setOnClickListener(this);
		rl_star.setOnClickListener(this);
		rl_dongman.setOnClickListener(this);
		rl_game.setOnClickListener(this);
		rl_zb.setOnClickListener(this);
		rl_js.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Views are compared by reference to the fields set in initView; a click from any other
		// view does nothing.
		if (view == rl_egao) {
			startIntent(30706, "玩家恶搞");
		} else if (view == rl_star) {
			startIntent(30708, "影视明星");
		} else if (view == rl_dongman) {
			startIntent(30710, "动漫达人");
		} else if (view == rl_game) {
			startIntent(30712, "游戏同人");
		} else if (view==rl_zb){
			startIntent(40672, "Mc周边");
		} else if (view==rl_js){
			startIntent(36364, "电影角色");
		}

	}

	/**
	 * Every tile launches the same activity with typeKey fixed at 5 and intenttype 0; only typeid
	 * and title differ per tile.
	 */
	private void startIntent(int typeid, String title) {
		Intent intent = new Intent(getActivity(), ResManagerDownListPNG.class);
		intent.putExtra("typeid", typeid);
		intent.putExtra("typeKey", 5);
		intent.putExtra("title", title);
		intent.putExtra("intenttype", 0);
		startActivity(intent);
	}

}
