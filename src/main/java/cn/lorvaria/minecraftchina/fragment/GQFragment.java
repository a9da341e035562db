package cn.lorvaria.minecraftchina.fragment;

import android.os.Bundle;

/**
 * Article list of one story/level typeid (PagerSlidingTabGQAdapter): MapFragment's paged list. The
 * id goes into the "typeid" argument, so the fragment keeps it when the system recreates it
 * through the no-arg constructor.
 */
public class GQFragment extends MapFragment {

	/**
	 * Required when the system restores the fragment; the restored arguments still carry typeid.
	 */
	public GQFragment() {
	}

	public GQFragment(int id) {
		Bundle bundle = new Bundle();
		bundle.putInt("typeid", id);
		setArguments(bundle);
	}
}
