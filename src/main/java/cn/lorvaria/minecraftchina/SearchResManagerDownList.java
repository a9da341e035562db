/*
 * Reuses the ResManagerDownListCz list for search results, choosing the row adapter and the detail
 * page class from typeKey. One search screen can therefore serve several resource kinds.
 */
package cn.lorvaria.minecraftchina;

import android.widget.BaseAdapter;

import cn.lorvaria.minecraftchina.adapter.ResManageAdatper;
import cn.lorvaria.minecraftchina.adapter.ResManageAdatperJS;
import cn.lorvaria.minecraftchina.adapter.ResManageCzAdatper;
import cn.lorvaria.minecraftchina.adapter.ResManagerAdapterPng;
import cn.lorvaria.minecraftchina.data.NewsRaiders;

import java.util.List;

/**
 * 资源搜索结果: lists the resources of typeid matching the keyword "result", with the rows and
 * detail page of the searched list's typeKey (1 map, 3 存档, 4 JS, 5 skin).
 */
public class SearchResManagerDownList extends ResManagerDownListCz {

    @Override
    protected BaseAdapter createAdapter(List<NewsRaiders> list, int typeKey) {
        // Keys 1, 4 and 5 get their own adapters; any other key, 3 included, falls back to the
        // ResManageCzAdatper rows.
        switch (typeKey) {
            case 1:
                return new ResManageAdatper(this, list, typeKey, 0);
            case 4:
                return new ResManageAdatperJS(this, list, typeKey, 0);
            case 5:
                return new ResManagerAdapterPng(this, list, typeKey, 0);
            default:
                return new ResManageCzAdatper(this, list, typeKey, 0);
        }
    }

    @Override
    protected Class<?> getDetailPage(int typeKey) {
        // This switch matches createAdapter: each key maps to the detail page for its rows, so 4
        // gives ResManagerDetailJsPage. Any other key falls back to ResManagerDetailCzPage.
        switch (typeKey) {
            case 1:
                return ResManagerDetailPage.class;
            case 4:
                return ResManagerDetailJsPage.class;
            case 5:
                return ResManagerDetailPngPage.class;
            default:
                return ResManagerDetailCzPage.class;
        }
    }
}
