/*
 * Reuses the resource download list of ResManagerDownListCz, overriding its two hooks so rows come
 * from the JS adapter and the detail page class is ResManagerDetailJsPage.
 */
package cn.lorvaria.minecraftchina;

import android.widget.BaseAdapter;

import cn.lorvaria.minecraftchina.adapter.ResManageAdatperJS;
import cn.lorvaria.minecraftchina.data.NewsRaiders;

import java.util.List;

/**
 * JS 插件资源列表: the JS counterpart of ResManagerDownListCz.
 */
public class ResManagerDownListJs extends ResManagerDownListCz {

    @Override
    protected BaseAdapter createAdapter(List<NewsRaiders> list, int typeKey) {
        // typeKey is passed through as received; the trailing argument is always 0 here.
        return new ResManageAdatperJS(this, list, typeKey, 0);
    }

    @Override
    protected Class<?> getDetailPage(int typeKey) {
        return ResManagerDetailJsPage.class;
    }
}
