/*
 * Reuses the resource download list of ResManagerDownListCz, overriding its two hooks so rows come
 * from the skin adapter and the detail page class is ResManagerDetailPngPage.
 */
package cn.lorvaria.minecraftchina;

import android.widget.BaseAdapter;

import cn.lorvaria.minecraftchina.adapter.ResManagerAdapterPng;
import cn.lorvaria.minecraftchina.data.NewsRaiders;

import java.util.List;

/**
 * 皮肤资源列表: the skin counterpart of ResManagerDownListCz.
 */
public class ResManagerDownListPNG extends ResManagerDownListCz {

    @Override
    protected BaseAdapter createAdapter(List<NewsRaiders> list, int typeKey) {
        // typeKey is passed through as received; the trailing argument is always 0 here.
        return new ResManagerAdapterPng(this, list, typeKey, 0);
    }

    @Override
    protected Class<?> getDetailPage(int typeKey) {
        return ResManagerDetailPngPage.class;
    }
}
