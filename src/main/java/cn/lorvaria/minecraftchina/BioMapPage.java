/*
 * Reuses the news_hcb layout and passes the title and a pager adapter to HCSlidePage.setupTabs,
 * which builds the tabs.
 */
package cn.lorvaria.minecraftchina;

import android.os.Bundle;

import cn.lorvaria.minecraftchina.adapter.PagerSlidingTabSPAdapter;

/**
 * 生物图鉴: creature maps as tabs (PagerSlidingTabSPAdapter: 原版图鉴, 虚无世界2, 故事版).
 */
public class BioMapPage extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_hcb);
		HCSlidePage.setupTabs(this, "生物图鉴", new PagerSlidingTabSPAdapter(getSupportFragmentManager()));
	}
}
