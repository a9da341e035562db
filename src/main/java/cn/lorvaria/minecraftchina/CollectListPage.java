/*
 * Lists saved articles from CollectDao and opens NewsDetailActivity for a tapped row. collectList
 * is the one list read by both the adapter and the click handler; onResume refills it in place and
 * then notifies the adapter, so both see the same rows. Each row reuses the news item layout: the
 * title, the publish date as subtitle, and the thumbnail through the app's image cache.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.adapter.ViewHolder;
import cn.lorvaria.minecraftchina.dao.CollectDao;
import cn.lorvaria.minecraftchina.data.CollectData;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites (table collect); a row opens the article. The list is read again on every
 * return, so an article taken out of the favourites drops out.
 */
public class CollectListPage extends Activity {

    /**
     * Refilled with clear and addAll, never reassigned, because the adapter and the item click
     * both read this instance.
     */
    private List<CollectData> collectList = new ArrayList<CollectData>();
    private CollectAdapter adapter;
    private TextView tvEmpty;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_list);
        listView = (ListView) findViewById(R.id.list);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        adapter = new CollectAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added, so the click position indexes collectList directly.
                CollectData data = collectList.get(position);
                Intent intent = new Intent(CollectListPage.this, NewsDetailActivity.class);
                // The id goes as a string extra, with the title and thumbnail alongside.
                intent.putExtra("aid", String.valueOf(data.getAid()));
                intent.putExtra("title", data.getTitle());
                intent.putExtra("litpic", data.getLitpic());
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing and adding keeps the list instance the adapter reads, so notifying it is
        // enough.
        collectList.clear();
        collectList.addAll(CollectDao.getInstance(this).getCollectList());
        adapter.notifyDataSetChanged();
        // With no favourites the empty hint takes the list's place, and the other way round.
        tvEmpty.setVisibility(collectList.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(collectList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private class CollectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return collectList.size();
        }

        @Override
        public Object getItem(int position) {
            return collectList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids change when the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is offered; ViewHolder.get then
                // fetches its children by id.
                convertView = View.inflate(CollectListPage.this, R.layout.news_raiders_list_item, null);
            }
            CollectData data = collectList.get(position);
            ((TextView) ViewHolder.get(convertView, R.id.tv_newsraiders_title)).setText(data.getTitle());
            ((TextView) ViewHolder.get(convertView, R.id.tv_newsraiders_desc)).setText(data.getPubdate());
            ImageView icon = ViewHolder.get(convertView, R.id.iv_icon);
            // The default picture is set first so a recycled row never keeps the previous
            // article's thumbnail while the new one loads, or when this article has none.
            icon.setImageResource(R.drawable.news_pic_default);
            if (data.getLitpic() != null && data.getLitpic().length() > 0) {
                MainApplication.IMAGE_CACHE.get(data.getLitpic(), icon);
            }
            return convertView;
        }
    }
}
