/*
 * Supplies two MapFragment tabs, PC and PE, that differ only in the typeid set in their arguments.
 * The titles array fixes the count and labels. Each fragment is built on first request and reused
 * from its field.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.minecraftchina.fragment.MapFragment;

public class PagerSlidingTabMapdapter extends FragmentPagerAdapter {

    /**
     * Index 0 pairs with typeid 31738 and index 1 with 31740 in getItem.
     */
    final private String[] titles = {"PC", "PE"};
    private MapFragment pcFragment;
    private MapFragment peFragment;
    //构造函数  
      public PagerSlidingTabMapdapter(FragmentManager fragmentManager) {
          super(fragmentManager);
      }  
      
        //显示的页数  
        @Override  
        public int getCount() {  
            return titles.length;
        }  
         
        @Override  
         public CharSequence getPageTitle(int position) {  
            // Indexes titles directly, so a position other than 0 or 1 throws
            // ArrayIndexOutOfBoundsException.
            return titles[position];  
      }
        
        @Override
        public Fragment getItem(int position) {
            switch (position) {  
                 case 0:  
                        if (pcFragment == null) {
                        	pcFragment = new MapFragment();
                            Bundle bundle = new Bundle();
                            // Arguments are attached right after construction, before the pager
                            // adds the fragment.
                            bundle.putInt("typeid", 31738);
                            pcFragment.setArguments(bundle);
                        }  
                        return pcFragment;  
                 case 1:  
                        if (peFragment == null) {
                        	peFragment = new MapFragment();  
                            Bundle bundle = new Bundle();  
                            bundle.putInt("typeid", 31740);
                            peFragment.setArguments(bundle);
                        }  
                        return peFragment;
                 default:
                	 // Positions other than 0 and 1 produce no fragment.
                	 return null;
            }  
      }
}
