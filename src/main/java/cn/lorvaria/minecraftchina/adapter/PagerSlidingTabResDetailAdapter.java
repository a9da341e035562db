/*
 * Three tabs for one resource: a NewsDetailFragment, a ResCommentFragment keyed by the resource's
 * aid, and an OnlineNewsDetailFragment showing a tutorial chosen by typekey. Both aid and typekey
 * are fixed at construction and read only when a page is first built, so each page's arguments are
 * set once. Each page is created lazily and then kept in its field.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.minecraftchina.data.OnlineNewsDetailFragment;
import cn.lorvaria.minecraftchina.fragment.NewsDetailFragment;
import cn.lorvaria.minecraftchina.fragment.ResCommentFragment;

public class PagerSlidingTabResDetailAdapter extends FragmentPagerAdapter {

    final private String[] titles = {"内容", "点评", "教程"};
    private NewsDetailFragment newsDetailFragment;
    private ResCommentFragment commentFragment;
    private OnlineNewsDetailFragment onlineNewsFragment;
    /**
     * The resource id is handed only to the comment tab; the content tab gets no arguments here.
     */
    private String aid;
    /**
     * Selects the tutorial shown in the third tab; values 1 through 6 have entries, and any other
     * value leaves the bundle empty.
     */
    private int typekey;
    //构造函数  
      public PagerSlidingTabResDetailAdapter(FragmentManager fragmentManager,String aid,int typekey) {
          super(fragmentManager);
          this.aid = aid;
          this.typekey = typekey;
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
                        if (newsDetailFragment == null) {
                            newsDetailFragment = new NewsDetailFragment();
                        }  
                        return newsDetailFragment;  
                 case 1:  
                        if (commentFragment == null) {
                            commentFragment = new ResCommentFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("aid", aid);
                            commentFragment.setArguments(bundle);
                        }  
                        return commentFragment;  
                 case 2:
                	 if (onlineNewsFragment == null) {
                		 onlineNewsFragment = new OnlineNewsDetailFragment();
                		 Bundle bundle = new Bundle();
                    	 // Each case puts the same three keys: aid, title and litpic. Cases 1 and
                    	 // 2 share the same aid and image and differ only in title.
                    	 switch (typekey) {
						case 1:
							bundle.putString("aid", "1371837");
							bundle.putString("title", "我的世界手动安装存档地图PE教程");
							bundle.putString("litpic", "http://img1.imagehost.example/2015/08/27/91-150RG446080-50.jpg");
							break;
						case 2:
	                        bundle.putString("aid", "1371837");
	                        bundle.putString("title", "我的世界助手地图安装教程讲解");
	                        bundle.putString("litpic", "http://img1.imagehost.example/2015/08/27/91-150RG446080-50.jpg");
							break;
						case 3:
							bundle.putString("aid", "1322837");
	                        bundle.putString("title", "我的世界手机版材质包安装教程");
	                        bundle.putString("litpic", "http://img1.imagehost.example/2015/08/27/91-150RG510260.jpg");
							break;
						case 4:
							bundle.putString("aid", "1322767");
	                        bundle.putString("title", "我的世界手机版JS安装教程讲解");
	                        bundle.putString("litpic", "http://img1.imagehost.example/2015/08/27/91-150RG45Q60-50.jpg");
							break;
						case 5:
							bundle.putString("aid", "1371807");
	                        bundle.putString("title", "我的世界PE手动修改人物皮肤视频教程");
	                        bundle.putString("litpic", "http://img1.imagehost.example/2015/08/27/91-150RG51U70.jpg");
							break;
						case 6:
							bundle.putString("aid", "1371907");
		                    bundle.putString("title", "我的世界PE0.12版本种子使用教程");
		                    bundle.putString("litpic", "http://img1.imagehost.example/2015/08/27/91-150RG142060.jpg");
							break;

						default:
							// An unknown typekey still gets an empty Bundle set below, so the
							// fragment receives arguments holding none of the three keys.
							break;
						}
                        onlineNewsFragment.setArguments(bundle);
                    }  
                    return onlineNewsFragment;
                 default:
                	 // Positions past the third title produce no fragment.
                	 return null;
            }  
      }
}
