/*
 * Supplies four tabs of GQFragment pages, each built with its own integer id passed to the
 * constructor. The titles array sets the tab count and labels. Each page is made lazily on first
 * request and then reused from its field.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.minecraftchina.fragment.GQFragment;

public class PagerSlidingTabGQAdapter extends FragmentPagerAdapter {

    private GQFragment ruinsFragment;
    private GQFragment academyFragment;
    private GQFragment battlefieldFragment;
    private GQFragment cursedFragment;
    /**
     * Title order pairs with getItem's cases 0 to 3, so adding a title needs a matching case.
     */
    final private String[] titles = {"陨落的废墟", "稷下的学院", "灭国的战场", "堕落的祸源"};
    //构造函数  
      public PagerSlidingTabGQAdapter(FragmentManager fragmentManager) {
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
                if (ruinsFragment == null) {
                    // The id goes in through the constructor, not through an argument Bundle as in
                    // the other pagers here.
                    ruinsFragment = new GQFragment(31392);
                }
                return ruinsFragment;

            case 1:
                if (academyFragment == null) {
                    academyFragment = new GQFragment(31394);
                }
                return academyFragment;

            case 2:
                if (battlefieldFragment == null) {
                    battlefieldFragment = new GQFragment(31396);
                }
                return battlefieldFragment;

            case 3:
                if (cursedFragment == null) {
                    cursedFragment = new GQFragment(31398);
                }
                return cursedFragment;

            default:
                // Positions past the fourth title produce no fragment.
                return null;
        }
    }
}
