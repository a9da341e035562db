/*
 * Builds a plain list screen in code, with no layout file. It reads the rows for the "type"
 * argument from SqliteDao, shows only their names, and on a tap passes the matching row's id to
 * the details activity. The names are added in the same order as the rows, so one list position
 * indexes both lists.
 */
package cn.lorvaria.minecraftchina.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.lorvaria.minecraftchina.TerraariaComDetails;
import cn.lorvaria.minecraftchina.data.TrlyData;
import cn.lorvaria.minecraftchina.sqlite.SqliteDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of one type (argument "type") from the local table tp_terraria_hcb; a tap opens
 * TerraariaComDetails with the item's int "id".
 */
public class TerraariaItemFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		// The fragment must be given arguments holding "type", or this line fails. The query runs
		// again each time the view is rebuilt. The list is final so the click listener below can
		// index it.
		final List<TrlyData> items = SqliteDao.getInstance(getActivity()).getHcbDatas(getArguments().getInt("type"));
		List<String> names = new ArrayList<String>();
		for (TrlyData item : items) {
			names.add(item.getName());
		}
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), TerraariaComDetails.class);
				intent.putExtra("id", items.get(position).getId());
				startActivity(intent);
			}
		});
		return listView;
	}
}
