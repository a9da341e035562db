/*
 * Overrides only the two factory hooks of ResManagerDownListCz. Rows use ResManageAdatper with a
 * last argument of 0, and taps open ResManagerDetailPage whatever the typeKey.
 */
package cn.lorvaria.minecraftchina;

import android.widget.BaseAdapter;

import cn.lorvaria.minecraftchina.adapter.ResManageAdatper;
import cn.lorvaria.minecraftchina.data.NewsRaiders;

import java.util.List;

/**
 * 地图资源列表: the map counterpart of ResManagerDownListCz.
 */
public class ResManagerDownList extends ResManagerDownListCz {

    @Override
    protected BaseAdapter createAdapter(List<NewsRaiders> list, int typeKey) {
        return new ResManageAdatper(this, list, typeKey, 0);
    }

    @Override
    protected Class<?> getDetailPage(int typeKey) {
        return ResManagerDetailPage.class;
    }
}
