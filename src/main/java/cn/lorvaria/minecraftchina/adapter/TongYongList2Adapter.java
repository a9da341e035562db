package cn.lorvaria.minecraftchina.adapter;

import android.app.Activity;

import cn.lorvaria.minecraftchina.data.NewsRaiders;

import java.util.List;

/**
 * The same picture-and-title grid tiles as TongYongListAdapter, under the name the card and recipe
 * grids use.
 */
public class TongYongList2Adapter extends TongYongListAdapter {

    /**
     * Adds nothing; every behaviour comes from TongYongListAdapter.
     */
    public TongYongList2Adapter(Activity context, List<NewsRaiders> list) {
        super(context, list);
    }
}
