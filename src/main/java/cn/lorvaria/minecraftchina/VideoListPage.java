/*
 * Hosts a tabbed video list: a JazzyViewPager fed by PagerSlidingTabVideosAdapter, with a
 * PagerSlidingTabStrip bound to it. onCreate builds the adapter first; initView then attaches it
 * to the pager and the pager to the strip. initClick wires the controls, and setTabsValue styles
 * the strip with the display metrics initView stored. The search button, a tap on the search field
 * and the field gaining focus each open SearchPage with a type id chosen from the current tab, so
 * the field acts as a launcher rather than an input.
 */
package cn.lorvaria.minecraftchina;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.lorvaria.minecraftchina.adapter.PagerSlidingTabVideosAdapter;
import cn.lorvaria.minecraftchina.view.JazzyViewPager;
import cn.lorvaria.minecraftchina.view.PagerSlidingTabStrip;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class VideoListPage extends BaseActivity {
    private PagerSlidingTabStrip tabs;
    private DisplayMetrics dm;
    private JazzyViewPager viewPaper;
    private ImageView ivBack;
    private PagerSlidingTabVideosAdapter adapter;
    private EditText searched;
    private Button btn_search;
    private ImageView cancle;
    private String type;
    private int typeid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videos_list);
        // Must exist before initView, which sets it on the pager.
        adapter = new PagerSlidingTabVideosAdapter(getSupportFragmentManager());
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
                // Only clears the text; it does not open SearchPage.
                searched.setText("");
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoListPage.this, SearchPage.class);
                // Maps the tab index to a type id: tab 0 gives 30152, tab 1 gives 30154, tab 2
                // gives 30156, tab 3 gives 30158, tab 4 gives 33346.
                switch (viewPaper.getCurrentItem()) {
                    case 0:
                        intent.putExtra("typeid", 30152);
                        break;
                    case 1:
                        intent.putExtra("typeid", 30154);
                        break;
                    case 2:
                        intent.putExtra("typeid", 30156);
                        break;
                    case 3:
                        intent.putExtra("typeid", 30158);
                        break;
                    case 4:
                        intent.putExtra("typeid", 33346);
                        break;
                }
                // Put for every tab; on a tab past index 4 no typeid extra is added, so only this
                // one reaches SearchPage.
                intent.putExtra("type", "typeid");
                startActivity(intent);
            }
        });
        searched.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Once focus is removed, the field cannot take focus again, so later taps
                    // reach only the click listener below and this listener opens SearchPage just
                    // once.
                    searched.setFocusable(false);
                    searched.setFocusableInTouchMode(false);//禁止软键盘的弹出
                    Intent intent = new Intent(VideoListPage.this, SearchPage.class);
                    // Same tab to type id mapping as the search button.
                    switch (viewPaper.getCurrentItem()) {
                        case 0:
                            intent.putExtra("typeid", 30152);
                            break;
                        case 1:
                            intent.putExtra("typeid", 30154);
                            break;
                        case 2:
                            intent.putExtra("typeid", 30156);
                            break;
                        case 3:
                            intent.putExtra("typeid", 30158);
                            break;
                        case 4:
                            intent.putExtra("typeid", 33346);
                            break;
                    }
                    intent.putExtra("type", "typeid");
                    startActivity(intent);
                }
            }
        });
        searched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoListPage.this, SearchPage.class);
                // Same tab to type id mapping as the search button.
                switch (viewPaper.getCurrentItem()) {
                    case 0:
                        intent.putExtra("typeid", 30152);
                        break;
                    case 1:
                        intent.putExtra("typeid", 30154);
                        break;
                    case 2:
                        intent.putExtra("typeid", 30156);
                        break;
                    case 3:
                        intent.putExtra("typeid", 30158);
                        break;
                    case 4:
                        intent.putExtra("typeid", 33346);
                        break;
                }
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

    // URL 编码关键字, 失败时返回空串
    private String initEncode(String inputString) {
        // Starts as the raw input but is always replaced by the encoded text or by the empty
        // string.
        String keyWord = inputString;
        try {
            keyWord = URLEncoder.encode(inputString.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("", "");
            keyWord = "";
        }

        return keyWord;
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

        // Text size is 16 sp converted to pixels with the stored metrics and cast to int; the
        // underline and indicator above both get 0 dp, which converts to 0 px at any density.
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
        // Page name "VideoListPage" must match the one passed to onPageStart in onResume.
        StatService.onPause(this);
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
