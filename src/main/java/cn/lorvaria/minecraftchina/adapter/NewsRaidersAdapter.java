/*
 * Binds NewsRaiders articles to rows from news_raiders_list_item, and its constructor installs the
 * item click listener on the given DropDownListView. A tap maps the list position back to a data
 * index by subtracting the header views. It then starts NewsDetailActivity with the article's aid,
 * title and litpic. The type passed in picks the full title when it is 1 and the short title for
 * any other value.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.MainApplication;
import cn.lorvaria.minecraftchina.NewsDetailActivity;
import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.data.NewsRaiders;
import cn.lorvaria.minecraftchina.view.DropDownListView;

import java.util.List;

/**
 * Article rows of a DropDownListView; tapping one opens NewsDetailActivity.
 */
public class NewsRaidersAdapter extends BaseAdapter
{
    private Context context;
    private List<NewsRaiders> list;
    private int type;
    public NewsRaidersAdapter(Activity context, final List<NewsRaiders> list, final DropDownListView listView, int type)
    {
        this.context = context;
        this.list = list;
        this.type = type;
        // Installing the listener here means that building the adapter replaces any item click
        // listener the list view already had.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Header and footer rows report id -1 through the list's wrapping adapter, so taps
                // on them are ignored.
                if (id != -1)
                {
                    // Example: with one header view, tapping list position 3 opens list.get(2).
                    NewsRaiders newsraiders = list.get(position - listView.getHeaderViewsCount());
                    Intent intent = new Intent(NewsRaidersAdapter.this.context, NewsDetailActivity.class);
                    intent.putExtra("aid", newsraiders.getAid());
                    intent.putExtra("title", newsraiders.getTitle());
                    intent.putExtra("litpic", newsraiders.getLitpic());
                    NewsRaidersAdapter.this.context.startActivity(intent);
                }
            }
        });
    }
    @Override
    public int getCount()
    {
        // A null list counts as empty instead of throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        NewsRaiders newsraiders = list.get(position);
        if (view == null)
        {
            view = View.inflate(context, R.layout.news_raiders_list_item, null);
        }
        TextView title = (TextView) ViewHolder.get(view, R.id.tv_newsraiders_title);
        TextView desc = (TextView) ViewHolder.get(view, R.id.tv_newsraiders_desc);
        ImageView icon = (ImageView) ViewHolder.get(view, R.id.iv_icon);
        title.setText(type == 1 ? newsraiders.getTitle() : newsraiders.getShortTitle());
        desc.setText(newsraiders.getDesc());
        // The default picture goes in first, so a recycled row does not keep an old image when
        // litpic is empty or still loading.
        icon.setImageResource(R.drawable.news_pic_default);
        if (newsraiders.getLitpic() != null && newsraiders.getLitpic().length() > 0)
        {
            MainApplication.IMAGE_CACHE.get(newsraiders.getLitpic(), icon);
        }
        return view;
    }
}
