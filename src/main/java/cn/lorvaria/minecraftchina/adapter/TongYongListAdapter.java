/*
 * Binds NewsRaiders to grid tiles from tongyong_grid_item, each showing the title and the litpic
 * image. A default picture is used when litpic is null or empty. RaiderGridAdapter and
 * TongYongList2Adapter reuse this binding unchanged.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.MainApplication;
import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.data.NewsRaiders;

import java.util.List;

/**
 * Grid tiles (picture and title) of articles; getItem gives the NewsRaiders.
 */
public class TongYongListAdapter extends BaseAdapter {
    private Activity context;
    private List<NewsRaiders> list;

    public TongYongListAdapter(Activity context, List<NewsRaiders> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list yields zero tiles instead of an exception.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.tongyong_grid_item, null);
        }
        NewsRaiders item = list.get(position);
        // Both child views are looked up once per tile through ViewHolder's tag cache.
        ImageView pic = ViewHolder.get(convertView, R.id.iv_icon);
        TextView name = ViewHolder.get(convertView, R.id.tv_name);
        name.setText(item.getTitle());
        // Reset before the optional load, so a reused tile never shows the previous article's
        // picture.
        pic.setImageResource(R.drawable.news_pic_default);
        if (item.getLitpic() != null && item.getLitpic().length() > 0) {
            MainApplication.IMAGE_CACHE.get(item.getLitpic(), pic);
        }
        return convertView;
    }
}
