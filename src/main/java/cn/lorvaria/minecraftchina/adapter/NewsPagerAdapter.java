/*
 * Supplies three tabs, each a new TerraariaItemFragment whose "type" argument comes from the types
 * array at the same index as the tab title.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.minecraftchina.fragment.TerraariaItemFragment;

/**
 * Tabs of TerraariaComPage: one TerraariaItemFragment per item type of the local table
 * tp_terraria_hcb (argument "type").
 */
public class NewsPagerAdapter extends FragmentPagerAdapter {

    final private String[] titles = {"武器", "工具", "饰品"};
    /**
     * Parallel to titles: index i gives both a tab's title and its type. The arrays must keep the
     * same length, since getCount reads only titles.
     */
    final private int[] types = {1, 2, 3};

    public NewsPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        // Creates a new fragment on each call; FragmentPagerAdapter asks only when it holds no
        // fragment for that position yet.
        TerraariaItemFragment fragment = new TerraariaItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", types[position]);
        fragment.setArguments(bundle);
        return fragment;
    }
}
