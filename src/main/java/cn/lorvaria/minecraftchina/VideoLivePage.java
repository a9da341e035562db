/*
 * Shows a tabbed pager of live videos, fed by PagerSlidingTabVideosLiveAdapter, on the same
 * videos_list layout and view ids as the video list screen. onCreate builds the adapter, initView
 * binds pager and strip, initClick wires the controls and setTabsValue styles the strip. Each
 * search entry point opens SearchPage with the fixed type id 30220, whatever tab is showing.
 * Analytics are reported under the page name "VideoListPage".
 */
package cn.lorvaria.minecraftchina;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.lorvaria.minecraftchina.adapter.PagerSlidingTabVideosLiveAdapter;
import cn.lorvaria.minecraftchina.view.JazzyViewPager;
import cn.lorvaria.minecraftchina.view.PagerSlidingTabStrip;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class VideoLivePage extends BaseActivity {
    private PagerSlidingTabStrip tabs;
    private DisplayMetrics dm;
    private JazzyViewPager viewPaper;
    private ImageView ivBack;
    private PagerSlidingTabVideosLiveAdapter adapter;
    private EditText searched;
    private Button btn_search;
    private ImageView cancle;
    private String type;
    private int typeid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the video list layout, so the view ids below are the same ones.
        setContentView(R.layout.videos_list);
        // Must exist before initView, which sets it on the pager.
        adapter = new PagerSlidingTabVideosLiveAdapter(getSupportFragmentManager());
        initView();
        initClick();
        setTabsValue();

    }

    private void initView() {
        // Kept for setTabsValue, which converts dp and sp sizes with it.
        dm = getResources().getDisplayMetrics();
        viewPaper = (JazzyViewPager) findViewById(R.id.pagerv);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabsv);
        ivBack = (ImageView) findViewById(R.id.btn_backv);
        viewPaper.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
        viewPaper.setAdapter(adapter);
        // setViewPager reads the pager's adapter, so setAdapter has to come first.
        tabs.setViewPager(viewPaper);
        viewPaper.setCurrentItem(0);
        // Keeps up to 8 pages on each side of the current one alive, so switching tabs does not
        // rebuild them.
        viewPaper.setOffscreenPageLimit(8);
        searched = (EditText) findViewById(R.id.searched);
        btn_search = (Button) findViewById(R.id.btn_search);
        cancle = (ImageView) findViewById(R.id.cancle);
    }

    private void initClick() {
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searched.setText("");
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoLivePage.this, SearchPage.class);
                // One fixed type id for every tab.
                intent.putExtra("typeid", 30220);
                intent.putExtra("type", "typeid");
                startActivity(intent);
            }
        });
        searched.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // After focus is first removed, the field cannot take focus again, so later
                    // taps reach only the click listener below.
                    searched.setFocusable(false);
                    searched.setFocusableInTouchMode(false);//禁止软键盘的弹出
                    Intent intent = new Intent(VideoLivePage.this, SearchPage.class);
                    intent.putExtra("typeid", 30220);
                    intent.putExtra("type", "typeid");
                    startActivity(intent);
                }
            }
        });
        searched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoLivePage.this, SearchPage.class);
                intent.putExtra("typeid", 30220);
                intent.putExtra("type", "typeid");
                startActivity(intent);
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 设置标签属性
    private void setTabsValue() {

        tabs.setShouldExpand(true);
        // 设置Tab是自动填充满屏幕的
        tabs.setDividerColor(Color.parseColor("#ffffff"));
        tabs.setTextColor(Color.WHITE);
        // 设置Tab标题文字的颜色
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        // 设置Tab下方线的高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));

        // Text size is 16 sp converted to pixels and cast to int; the underline and indicator
        // above are 0 dp, which is 0 px at any density.
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        // 设置Tab标题文字的大小
        tabs.setSelectedTextColor(Color.parseColor("#000000"));
        // 设置选中Tab文字的颜色
        tabs.setTabBackground(0);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        // Page name "VideoListPage" must match the one passed to onPageStart in onResume.
        MobclickAgent.onPageEnd("VideoListPage"); // 统计页面
        // 下面统计友盟
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onPageStart("VideoListPage"); // 统计页面
        MobclickAgent.onResume(this);
    }
}
