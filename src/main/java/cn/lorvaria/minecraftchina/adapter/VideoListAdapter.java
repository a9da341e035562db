/*
 * Shows each string of a list as one numbered row inflated from video_list_item.
 */
package cn.lorvaria.minecraftchina.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.R;

import java.util.List;

/**
 * Rows of an article's video URLs; getItem gives the URL.
 */
public class VideoListAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;

    public VideoListAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
        // Labels count from 1: position 0 shows "视频1", two spaces, then the string.
        if (convertView == null) {
            // The layout's root must be a TextView, because the whole row is cast to one when
            // filled.
            convertView = View.inflate(context, R.layout.video_list_item, null);
        }
        ((TextView) convertView).setText("视频" + (position + 1) + "  " + list.get(position));
        return convertView;
    }
}
