/*
 * showImagePrivew packs the URL array and the start index into an Intent. onCreate reads them
 * back, gives the URLs to a ViewPager adapter and keeps a "current/total" label in step with the
 * selected page. Each page is a new ImageView filled through the shared image cache and removed
 * when the pager drops it.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Full-screen, swipeable viewer of a set of images, opened at one of them; a tap closes it.
 */
public class ImagePreviewActivity extends Activity {

    private static final String EXTRA_URLS = "urls";
    private static final String EXTRA_INDEX = "index";

    private String[] urls;
    private TextView tvIndex;

    public static void showImagePrivew(Context context, int index, String[] urls) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(EXTRA_URLS, urls);
        intent.putExtra(EXTRA_INDEX, index);
        // A non-activity context, such as the application, has no task to start into, so Android
        // requires FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_preview);
        urls = getIntent().getStringArrayExtra(EXTRA_URLS);
        // A missing extra becomes an empty array, so the adapter reports zero pages and the label
        // stays blank.
        if (urls == null) {
            urls = new String[0];
        }
        tvIndex = (TextView) findViewById(R.id.tv_index);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PreviewAdapter());
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        // ViewPager clamps an out-of-range index, so the label is read from getCurrentItem and not
        // from the extra. For example, index 5 with 3 URLs shows 3/3.
        pager.setCurrentItem(index);
        showIndex(pager.getCurrentItem());
    }

    private void showIndex(int position) {
        // Positions are zero-based, so page 0 of 4 reads 1/4.
        tvIndex.setText(urls.length == 0 ? "" : (position + 1) + "/" + urls.length);
    }

    private class PreviewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePreviewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Fills the view from the shared cache, keyed by the page's URL.
            MainApplication.IMAGE_CACHE.get(urls[position], imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its view itself, so identity comparison is enough.
            return view == object;
        }
    }
}
