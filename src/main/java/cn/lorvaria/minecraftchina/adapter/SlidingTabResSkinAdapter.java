/*
 * Builds the five pages of a tabbed pager. The titles array sets both the tab labels and the page
 * count. getItem creates one fragment per position on first request, gives it its configuration
 * through an argument Bundle, and caches it in a field. Each position therefore gets at most one
 * fragment per adapter instance, and later calls return that same object; positions with no case
 * return null.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.minecraftchina.data.OnlineNewsDetailFragment;
import cn.lorvaria.minecraftchina.fragment.ResManagerDownListPngFragment;
import cn.lorvaria.minecraftchina.fragment.ResSkinClassFragment;
import cn.lorvaria.minecraftchina.fragment.ResSubjectFragment;

public class SlidingTabResSkinAdapter extends FragmentPagerAdapter {

    /**
     * Cached page fragments, one per tab. Each stays null until getItem first asks for its
     * position.
     */
    private ResManagerDownListPngFragment recommendFragment;
    private ResManagerDownListPngFragment rankFragment;
    private ResSubjectFragment subjectFragment;
    private ResSkinClassFragment onlineClassFragment;
    private OnlineNewsDetailFragment tutorialFragment;

    /**
     * The order must match the switch in getItem: 0 goes to recommendFragment, 1 to rankFragment,
     * 2 to onlineClassFragment, 3 to subjectFragment and 4 to tutorialFragment. The array length
     * is also what getCount returns, so adding a title without a matching case makes getItem
     * return null for that position.
     */
    private final String[] titles = {"推荐", "排行", "分类", "专题", "教程"};

    public SlidingTabResSkinAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // Arguments are attached only when the fragment is first created, before the pager
                // ever receives it, so a cached fragment keeps its first Bundle.
                if (recommendFragment == null) {

                    recommendFragment = new ResManagerDownListPngFragment();
                    Bundle b = new Bundle();
                    b.putInt("typeid", 30698);
                    b.putInt("pagetype", 0);
                    b.putInt("typekey", 5);
                    recommendFragment.setArguments(b);
                }
                return recommendFragment;
            case 1:
                if (rankFragment == null) {

                    rankFragment = new ResManagerDownListPngFragment();
                    Bundle b = new Bundle();
                    b.putInt("typeid", 30698);
                    // pagetype is the only argument that differs from the recommend page (1 here,
                    // 0 there), so both tabs reuse one fragment class.
                    b.putInt("pagetype", 1);
                    b.putInt("typekey", 5);
                    rankFragment.setArguments(b);
                }
                return rankFragment;
            case 2:
                if (onlineClassFragment == null) {
                    // This page is created with no argument Bundle at all.
                    onlineClassFragment = new ResSkinClassFragment();
                }
                return onlineClassFragment;
            case 3:
                if (subjectFragment == null) {
                    subjectFragment = new ResSubjectFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("typeid", 36556);
                    bundle.putInt("restype", 3);
                    subjectFragment.setArguments(bundle);
                }
                return subjectFragment;
            case 4:
                if (tutorialFragment == null) {
                    // The tutorial page is given fixed string arguments (aid, title and litpic)
                    // rather than the integer keys the other pages use.
                    tutorialFragment = new OnlineNewsDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("aid", "1371807");
                    bundle.putString("title", "我的世界PE手动修改人物皮肤视频教程");
                    bundle.putString("litpic", "http://img1.picturehost.example/2015/08/27/91-150RG51U70.jpg");
                    tutorialFragment.setArguments(bundle);
                }
                return tutorialFragment;
        }
        return null;
    }

}
