/*
 * Builds four KZFragment tabs that differ only in the string stored under the key "type" in their
 * arguments. The titles array drives the tab count and labels, and the switch in getItem ties each
 * index to one code string. Each fragment is built once, when first requested, and kept in a
 * field, so repeat calls return the same instance.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.minecraftchina.fragment.KZFragment;

public class PagerSlidingTabKZAdapter extends FragmentPagerAdapter {

    /**
     * Index order pairs titles with codes in getItem: 综合 with zh, PVP with pvp, 小游戏 with xyx and
     * 生存 with sc.
     */
    final private String[] titles = {"综合", "PVP", "小游戏", "生存"};
    private KZFragment comprehensiveFragment;
    private KZFragment pvpFragment;
    private KZFragment minigameFragment;
    private KZFragment survivalFragment;
    //构造函数  
      public PagerSlidingTabKZAdapter(FragmentManager fragmentManager) {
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
                        if (comprehensiveFragment == null) {
                        	comprehensiveFragment = new KZFragment();  
                            Bundle bundle = new Bundle();  
                            // Arguments are attached right after construction, while setArguments
                            // is still allowed and before the pager adds the fragment.
                            bundle.putString("type", "zh");  
                            comprehensiveFragment.setArguments(bundle);
                        }  
                        return comprehensiveFragment;  
                 case 1:  
                        if (pvpFragment == null) {
                        	pvpFragment = new KZFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "pvp");
                            pvpFragment.setArguments(bundle);
                        }  
                        return pvpFragment;
                 case 2:  
                        if (minigameFragment == null) {
                        	minigameFragment = new KZFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "xyx");
                            minigameFragment.setArguments(bundle);
                        }  
                        return minigameFragment;
                 case 3:  
                        if (survivalFragment == null) {
                        	survivalFragment = new KZFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "sc");
                            survivalFragment.setArguments(bundle);
                        }  
                        return survivalFragment;  
                 default:
                	 // Positions past the fourth title produce no fragment.
                	 return null;
            }  
      }
}
