/*
 * Three tabs mixing fragment types: two BioMapFragment pages that differ by an int maptype of 0 or
 * 1, and one SPFragment page given a typeid. The titles array fixes the count and labels. Each
 * page is built once on first request and then reused from its field.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.minecraftchina.fragment.BioMapFragment;
import cn.lorvaria.minecraftchina.fragment.SPFragment;

public class PagerSlidingTabSPAdapter extends FragmentPagerAdapter {

    /**
     * Order must match getItem: index 0 is maptype 0, index 1 is maptype 1 and index 2 is the
     * SPFragment.
     */
    final private String[] titles = {"原版图鉴", "虚无世界2", "故事版"};
    private BioMapFragment originalMapFragment;
    private BioMapFragment fictionalMapFragment;
    private SPFragment storyFragment;
    //构造函数  
      public PagerSlidingTabSPAdapter(FragmentManager fragmentManager) {
          super(fragmentManager);  
      }  
      
        //显示的页数  
        @Override  
        public int getCount() {  
            return titles.length;
        }  
         
        @Override  
         public CharSequence getPageTitle(int position) {  
            // Indexes titles directly, so a position outside 0..2 throws
            // ArrayIndexOutOfBoundsException.
            return titles[position];  
      }
        
        @Override  
         public Fragment getItem(int position) {  
            switch (position) {  
                 case 0:  
                     if (originalMapFragment == null) {
                    	 originalMapFragment = new BioMapFragment();
                         Bundle bundle = new Bundle();  
                         // maptype 0 here and 1 in case 1 is the only difference between the first
                         // two tabs.
                         bundle.putInt("maptype", 0);  
                         originalMapFragment.setArguments(bundle);
                     }
                     return originalMapFragment;
                 case 1:  
                        if (fictionalMapFragment == null) {
                            fictionalMapFragment = new BioMapFragment();
                            Bundle bundle = new Bundle();  
                            bundle.putInt("maptype", 1);  
                            fictionalMapFragment.setArguments(bundle);
                        }  
                        return fictionalMapFragment;  
                case 2:  
                    if (storyFragment == null) {
                        storyFragment = new SPFragment();
                        Bundle bundle = new Bundle();  
                        // The story tab uses SPFragment with the same typeid argument key that the
                        // creature pagers use.
                        bundle.putInt("typeid", 32938);  
                        storyFragment.setArguments(bundle);
                    }  
                    return storyFragment;  
                 default:
                	 // Positions past the third title produce no fragment.
                	 return null;
            }  
      }


}
