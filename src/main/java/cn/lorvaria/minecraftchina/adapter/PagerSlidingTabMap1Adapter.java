/*
 * Supplies three SPFragment tabs that differ only in the int typeid placed in their argument
 * Bundle. The titles array fixes the tab count and labels. Each fragment is created lazily on
 * first request and then returned from its field on later calls.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.minecraftchina.fragment.SPFragment;

public class PagerSlidingTabMap1Adapter extends FragmentPagerAdapter {

    /**
     * Order pairs with getItem's cases: 友好生物 is case 0 with 30146, 敌对生物 case 1 with 30148 and 中立生物
     * case 2 with 30150.
     */
    final private String[] titles = {"友好生物", "敌对生物", "中立生物"};
    private SPFragment friendlyFragment;
    private SPFragment hostileFragment;
    private SPFragment neutralFragment;
    //构造函数  
      public PagerSlidingTabMap1Adapter(FragmentManager fragmentManager) {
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
                        if (friendlyFragment == null) {  
                        	friendlyFragment = new SPFragment();
                            Bundle bundle = new Bundle();  
                            // Arguments are set immediately after construction, before the
                            // fragment is attached, which is when setArguments is permitted.
                            bundle.putInt("typeid", 30146);
                            friendlyFragment.setArguments(bundle);
                        }  
                        return friendlyFragment;  
                 case 1:  
                        if (hostileFragment == null) {  
                        	hostileFragment = new SPFragment();  
                            Bundle bundle = new Bundle();  
                            bundle.putInt("typeid", 30148);  
                            hostileFragment.setArguments(bundle);
                        }  
                        return hostileFragment;
                 case 2:  
                        if (neutralFragment == null) {  
                        	neutralFragment = new SPFragment();  
                            Bundle bundle = new Bundle();  
                            bundle.putInt("typeid", 30150);  
                            neutralFragment.setArguments(bundle);
                        }  
                        return neutralFragment;
                 default:
                	 // Positions past the third title produce no fragment.
                	 return null;
            }  
      }
}
