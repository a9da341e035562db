/*
 * Two tabs: a HeChengPCFragment and a HeChengPEFragment, each created on first request and reused
 * from its field afterwards. The titles array sets both the count and the labels.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.minecraftchina.fragment.HeChengPCFragment;
import cn.lorvaria.minecraftchina.fragment.HeChengPEFragment;

public class PagerSlidingTabHCAdapter extends FragmentPagerAdapter {

    private HeChengPCFragment pcFragment;
    private HeChengPEFragment peFragment;
    /**
     * Order must match getItem: index 0 is the PC fragment and index 1 the PE fragment.
     */
    final private String[] titles = {"PC合成表", "PE合成表"};
    //构造函数  
      public PagerSlidingTabHCAdapter(FragmentManager fragmentManager) {
          super(fragmentManager);
      }  
      
        //显示的页数  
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
        switch (position) {
            case 0:
                if (pcFragment == null) {
                    // Neither fragment is given arguments here.
                    pcFragment = new HeChengPCFragment();
                }
                return pcFragment;

            case 1:
                if (peFragment == null) {
                	peFragment = new HeChengPEFragment();
                }
                return peFragment;

            default:
                // Any position other than 0 or 1 produces no fragment.
                return null;
        }
    }
}
