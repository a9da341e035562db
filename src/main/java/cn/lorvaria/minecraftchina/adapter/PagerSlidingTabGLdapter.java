/*
 * Supplies a four-tab strip of MapFragment pages that differ only in the typeid placed in each
 * page's argument Bundle. The titles array fixes both the tab count and the tab labels, so getItem
 * must answer every index below that count. Each page is created on first request and kept in its
 * own field, so later calls for the same position return the same instance.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.minecraftchina.fragment.MapFragment;

public class PagerSlidingTabGLdapter extends FragmentPagerAdapter {

    /**
     * The order matches getItem's cases: index 0 is the first title and the fragment built in case
     * 0, and so on through index 3.
     */
    final private String[] titles = {"最新攻略", "热门攻略", "实用教程", "特荐攻略"};
    private MapFragment latestFragment;
    private MapFragment hotFragment;
    private MapFragment tutorialFragment;
    private MapFragment featuredFragment;
    //构造函数  
     public PagerSlidingTabGLdapter(FragmentManager fragmentManager) {
          super(fragmentManager);  
      }  
      
        //显示的页数  
        @Override  
        public int getCount() {  
            return titles.length;
        }  
         
        @Override  
         public CharSequence getPageTitle(int position) {  
            // Indexes titles directly, so a position outside 0..3 throws
            // ArrayIndexOutOfBoundsException.
            return titles[position];  
      }
        
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (latestFragment == null) {
                        latestFragment = new MapFragment();
                        Bundle bundle = new Bundle();
                        // setArguments is called right after construction, before the pager adds
                        // the fragment, because it is only allowed while the fragment is not yet
                        // active.
                        bundle.putInt("typeid", 726);
                        latestFragment.setArguments(bundle);
                    }
                    return latestFragment;
                case 1:
                    if (hotFragment == null) {
                        hotFragment = new MapFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("typeid", 33988);
                        hotFragment.setArguments(bundle);
                    }
                    return hotFragment;
                case 2:
                    if (tutorialFragment == null) {
                        tutorialFragment = new MapFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("typeid", 33990);
                        tutorialFragment.setArguments(bundle);
                    }
                    return tutorialFragment;
                case 3:
                    if (featuredFragment == null) {
                        featuredFragment = new MapFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("typeid", 33992);
                        featuredFragment.setArguments(bundle);
                    }
                    return featuredFragment;
                default:
                    // Positions past the last title produce no fragment.
                    return null;
            }
        }
}
