package cn.lorvaria.minecraftchina;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.lorvaria.minecraftchina.data.OnlineNewsDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * An article opened from the lists (extras "aid", "title", "litpic"): the web article of
 * OnlineNewsDetailFragment with its top bar (back, share, favourite) and bottom bar (comments,
 * like, dislike) shown.
 */
public class NewsDetailActivity extends BaseActivity {

    /**
     * Video URLs of the article last shown; VidoListActivity lists them.
     */
    public static List<String> videoList = new ArrayList<String>();

    private OnlineNewsDetailFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_activity);
        fragment = new OnlineNewsDetailFragment();
        Bundle args = new Bundle();
        // The intent's extras are passed on to the fragment under the same keys.
        args.putString("aid", getIntent().getStringExtra("aid"));
        args.putString("title", getIntent().getStringExtra("title"));
        args.putString("litpic", getIntent().getStringExtra("litpic"));
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.news_detail_content, fragment).commit();
    }

    /**
     * The fragment's views exist from here on; it hides its bars, which this screen shows.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Read again here because the share link is built from them.
        final String aid = getIntent().getStringExtra("aid");
        final String title = getIntent().getStringExtra("title");
        // Shown again here because the fragment hides these bars.
        findViewById(R.id.strategy_detail).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);
        findViewById(R.id.line).setVisibility(View.VISIBLE);
        findViewById(R.id.strategy_detail_share_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, title);
                // The shared text is the title followed by the article's link for this aid.
                share.putExtra(Intent.EXTRA_TEXT, title + " http://api.portal.example/index.php?m=Article&a=show&aid=" + aid);
                startActivity(Intent.createChooser(share, "分享"));
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment sees key presses first; if it handles one, the activity's default handling,
        // such as back closing it, doesn't run.
        if (fragment != null && fragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
