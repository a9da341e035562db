/*
 * Supplies three SPFragment tabs, each given a different int typeid through its argument Bundle.
 * The titles array drives the tab count and labels. Each fragment is made once on first request
 * and then reused from its field.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.minecraftchina.fragment.SPFragment;

public class PagerSlidingTabMap2Adapter extends FragmentPagerAdapter {

    /**
     * Order pairs with getItem's cases: BOSS with 33184, 召唤生物 with 33186 and NPC with 33188.
     */
    final private String[] titles = {"BOSS", "召唤生物", "NPC"};
    private SPFragment bossFragment;
    private SPFragment summonedFragment;
    private SPFragment npcFragment;
    //构造函数  
      public PagerSlidingTabMap2Adapter(FragmentManager fragmentManager) {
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
                        if (bossFragment == null) {
                        	bossFragment = new SPFragment();  
                            Bundle bundle = new Bundle();  
                            // Arguments are set before the fragment is returned to the pager,
                            // because setArguments is only allowed before the fragment becomes
                            // active.
                            bundle.putInt("typeid", 33184);
                            bossFragment.setArguments(bundle);
                        }  
                        return bossFragment;
                 case 1:  
                        if (summonedFragment == null) {
                        	summonedFragment = new SPFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("typeid", 33186);
                            summonedFragment.setArguments(bundle);
                        }  
                        return summonedFragment;
                 case 2:  
                        if (npcFragment == null) {
                        	npcFragment = new SPFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("typeid", 33188);
                            npcFragment.setArguments(bundle);
                        }  
                        return npcFragment;
                 default:
                	 // Positions past the third title produce no fragment.
                	 return null;		
            }  
      }
}
