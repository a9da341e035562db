package cn.lorvaria.minecraftchina.adapter;

import android.app.Activity;

import cn.lorvaria.minecraftchina.data.NewsRaiders;

import java.util.List;

/**
 * Grid tiles of SpecicalRaiderPage: the same picture-and-title tiles as TongYongListAdapter, used
 * by its twin TongYongListPage.
 */
public class RaiderGridAdapter extends TongYongListAdapter {

    /**
     * Adds nothing; every behaviour comes from TongYongListAdapter.
     */
    public RaiderGridAdapter(Activity context, List<NewsRaiders> list) {
        super(context, list);
    }
}
