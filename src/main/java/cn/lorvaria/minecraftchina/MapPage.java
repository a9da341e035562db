/*
 * Hosts a tabbed map screen: a tab strip is bound to a pager filled by the map tab adapter, and
 * the search field and button open the search page with a typeid chosen from the tab being shown.
 * The adapter must exist before initView attaches it to the pager, and setTabsValue styles the
 * strip only after initView has bound it. The back button closes the activity, and analytics page
 * tracking starts in onResume and ends in onPause.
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

import cn.lorvaria.minecraftchina.adapter.PagerSlidingTabMapdapter;
import cn.lorvaria.minecraftchina.view.JazzyViewPager;
import cn.lorvaria.minecraftchina.view.PagerSlidingTabStrip;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class MapPage extends BaseActivity{

    private PagerSlidingTabMapdapter adapter;
    private PagerSlidingTabStrip tabs;
    private JazzyViewPager viewPaper;


    private EditText searched;
    private DisplayMetrics dm;
    private Button btn_search;
    private ImageView cancle;//删除关键字按钮
    private String title;// 标题
    private ImageView ivBack; //返回按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_page);
        // The launching intent must carry extras; if it carries none, getExtras returns null and
        // this line throws.
        title = getIntent().getExtras().getString("title");
        // Created before initView because initView attaches it to the pager.
        adapter = new PagerSlidingTabMapdapter(getSupportFragmentManager());
        initView();
        initClick();
        setTabsValue();
    }

    private void initView() {

        dm = getResources().getDisplayMetrics();
        viewPaper = (JazzyViewPager) findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        ivBack=(ImageView) findViewById(R.id.btn_back);

        viewPaper.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
        viewPaper.setAdapter(adapter);

        // Bound after the adapter is set, so the strip can read its tabs from the pager.
        tabs.setViewPager(viewPaper);
        //默认显示第一个frgament
        viewPaper.setCurrentItem(0);
        // 设置预加载的页面数量
        viewPaper.setOffscreenPageLimit(6);

        // 搜索
        searched = (EditText) findViewById(R.id.searched);
        // Search input and its controls; all three route to the search page via initClick.
        btn_search = (Button) findViewById(R.id.btn_search);
        cancle = (ImageView) findViewById(R.id.cancle);
    }


    /**
     *设置点击监听事件
     */
    private void initClick() {
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //当显示关键字清除按钮时的点击事件
                //就是把搜索框设为空
                searched.setText("");
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //设置点击监听
                Intent intent = new Intent(MapPage.this, SearchPage.class);
                // Only the first two tabs pass a typeid; on any other tab the search page opens
                // with no extras.
                switch (viewPaper.getCurrentItem()) {
                    case 0:
                        //TYPEID 地图种子
                        intent.putExtra("typeid", 31738);
                        intent.putExtra("type", "typeid");
                        break;
                    //TYPEID 地图资源
                    case 1:
                        intent.putExtra("typeid", 31740);
                        intent.putExtra("type", "typeid");
                        break;
                    default:
                        break;
                }
                startActivity(intent);
            }
        });

        searched.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focus is cleared once the search page opens, so that returning here does not
                    // fire the listener again; later taps reach the click listener.
                    searched.setFocusable(false);
                    searched.setFocusableInTouchMode(false);
                    //设置点击监听
                    Intent intent = new Intent(MapPage.this, SearchPage.class);
                    // Uses the same tab-to-typeid mapping as the search button, so a change to the
                    // typeids must be made in all three listeners.
                    switch (viewPaper.getCurrentItem()) {
                        case 0:
                            //TYPEID 地图种子
                            intent.putExtra("typeid", 31738);
                            intent.putExtra("type", "typeid");
                            break;
                        //TYPEID 地图资源
                        case 1:
                            intent.putExtra("typeid", 31740);
                            intent.putExtra("type", "typeid");
                            break;
                        default:
                            break;
                    }
                    startActivity(intent);
                }
            }
        });

        searched.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //设置点击监听
                Intent intent = new Intent(MapPage.this, SearchPage.class);
                // The third copy of the mapping, used for taps after focusability was turned off
                // by the focus listener.
                switch (viewPaper.getCurrentItem()) {
                    case 0:
                        //TYPEID 地图种子
                        intent.putExtra("typeid", 31738);
                        intent.putExtra("type", "typeid");
                        break;
                    //TYPEID 地图资源
                    case 1:
                        intent.putExtra("typeid", 31740);
                        intent.putExtra("type", "typeid");
                        break;
                    default:
                        break;
                }
                startActivity(intent);
            }
        });

        //设置返回按钮点击事件
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }


    /**
     * Styles the strip after initView has bound it. The underline and indicator heights convert 0
     * dp to 0 px, so neither line is drawn. The 16 sp text size is scaled by font density and
     * truncated to int, for example 48 px at a scaled density of 3.0.
     */
    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        tabs.setShouldExpand(true);
        // 设置Tab的分割线为白色
        tabs.setDividerColor(Color.parseColor("#ffffffff"));
        // 设置Tab标题文字的颜色
        tabs.setTextColor(Color.BLACK);
        // 设置Tab底部线的高度
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        // 设置Tab Indicator的高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        // 设置Tab标题文字的大小
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        // 设置选中Tab文字的颜色
        tabs.setSelectedTextColor(Color.parseColor("#ff56BA22"));
        // 设置Tab的背景
        tabs.setTabBackground(0);
    }

    @Override
    protected void onDestroy() {
        // Only defers to the base class; nothing is released here.
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Closes the analytics sessions that onResume opens, using the same "MapPage" page name.
        StatService.onPause(this);
        MobclickAgent.onPageEnd("MapPage");
        MobclickAgent.onPause(this);

    }


    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onPageStart("MapPage");
        MobclickAgent.onResume(this);

    }

}
