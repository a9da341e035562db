/*
 * Shows resource topics as rows of an icon and a title, and opens the matching resource list when
 * a row is tapped. The constructor sets the click listener on the given list view, so building the
 * adapter also wires up its clicks. restype picks the activity to open and the typeKey it
 * receives, and each started activity also gets the topic's aid and title.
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
import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.ResManagerDownList;
import cn.lorvaria.minecraftchina.ResManagerDownListCz;
import cn.lorvaria.minecraftchina.ResManagerDownListJs;
import cn.lorvaria.minecraftchina.ResManagerDownListPNG;
import cn.lorvaria.minecraftchina.data.NewsRaiders;
import cn.lorvaria.minecraftchina.view.DropDownListView;

import java.util.List;

public class ResSubjectAdapter extends BaseAdapter
{
    private Context context;
    private List<NewsRaiders> list;
    private int type;
    private int restype;
    public ResSubjectAdapter(Activity context, final List<NewsRaiders> list, final DropDownListView listView, int type,final int restype)
    {
        this.context = context;
        this.list = list;
        this.type = type;
        this.restype = restype;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // The list view reports id -1 for header and footer rows, so taps on them are
                // ignored.
                if (id != -1)
                {
                    NewsRaiders newsraiders = new NewsRaiders();
                    // When a header is present, click positions count it, so one is subtracted to
                    // index the data list.
                    if (listView.getHeaderViewsCount() == 0)
                    {
                        newsraiders = list.get(position);
                    } else
                    {
                        newsraiders = list.get(position - 1);
                    }
                    Intent intent = null;
                    // restype values 0, 1, 2 and 3 open the four list activities with typeKey 1,
                    // 3, 4 and 5 respectively.
                    switch (restype)
                    {
                        case 0:
                            intent = new Intent(ResSubjectAdapter.this.context,ResManagerDownList.class);
                            intent.putExtra("typeKey",1);

                            break;
                        case 1:
                            intent = new Intent(ResSubjectAdapter.this.context,ResManagerDownListCz.class);
                            intent.putExtra("typeKey",3);
                            break;
                        case 2:
                            intent = new Intent(ResSubjectAdapter.this.context,ResManagerDownListJs.class);
                            intent.putExtra("typeKey",4);
                            break;
                        case 3:
                            intent = new Intent(ResSubjectAdapter.this.context,ResManagerDownListPNG.class);
                            intent.putExtra("typeKey",5);
                            break;
                    }
                    // Every target gets intenttype 1, the topic's aid as an Integer typeid and its
                    // full title.
                    intent.putExtra("intenttype", 1);
                    intent.putExtra("typeid", Integer.valueOf(newsraiders.getAid()));
                    intent.putExtra("title",newsraiders.getTitle());
                    ResSubjectAdapter.this.context.startActivity(intent);
                }
            }
        });
    }
    @Override
    public int getCount()
    {
        if (list != null)
        {
            return list.size();
        } else
        {
            return 0;
        }
    }

    @Override
    public Object getItem(int i)
    {
        if (list != null)
        {
            return list.get(i);
        } else
        {
            return null;
        }
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        NewsRaiders newsraiders = list.get(i);
        // A new row is inflated on every call and convertView is not reused.
        View layout = View.inflate(context, R.layout.ressubject_list_item, null);
        TextView title = (TextView) ViewHolder.get(layout, R.id.tv_newsraiders_title);
        ImageView icon = (ImageView) ViewHolder.get(layout, R.id.iv_icon);
        // A type of 1 shows the full title; any other type shows the short title.
        if (type == 1)
        {
            title.setText(newsraiders.getTitle());
        } else
        {
            title.setText(newsraiders.getShortTitle());
        }
        if (newsraiders.getLitpic() != null)
        {
            MainApplication.IMAGE_CACHE.get(newsraiders.getLitpic(), icon);
        }
        return layout;
    }
}
