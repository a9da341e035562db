/*
 * Lists items from ItemData.instance.items and narrows them by a substring of their name. filter
 * rebuilds allItems from that shared map on every call and keeps the entries whose name contains
 * the keyword. It then installs a fresh ItemAdapter2 over the result. onCreate wires the list,
 * back, text-watcher and search listeners, each given this activity. It then calls filter("") so
 * the full list shows first.
 */
package cn.lorvaria.minecraftchina.gametools;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameItemPage extends Activity {

	private TextView titleView;
	private ImageView backButton;
	public static int pageIndex = 0;
	EditText searchEdit;
	private Button searchButton;
	private ListView listView;
	List<Map.Entry<Short, Item>> allItems;
	List<Map.Entry<Short, Item>> filteredItems = new ArrayList<Map.Entry<Short, Item>>();
	
	/**
	 * Matching uses String.contains, which is case-sensitive: an empty keyword matches every name,
	 * and a null keyword would throw. filteredItems is cleared first, so repeated calls never pile
	 * up duplicates.
	 */
	final void filter(String keyword) {
		this.filteredItems.clear();
		this.allItems = new ArrayList<Map.Entry<Short, Item>>();
		this.allItems.addAll(ItemData.instance.items.entrySet());
		for (int i = 0; i < this.allItems.size(); ++i) {
			Map.Entry<Short, Item> entry = this.allItems.get(i);
			if (entry.getValue().name.contains(keyword)) {
				filteredItems.add(entry);
			}
		}
		ItemAdapter2 itemAdapter = new ItemAdapter2(this.getApplicationContext(), filteredItems);
		listView.setAdapter(itemAdapter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gameitempage_1);
		titleView = (TextView)findViewById(R.id.tv_title);
		backButton = (ImageView) findViewById(R.id.btn_back);
		searchEdit = (EditText) findViewById(R.id.edit);
		searchButton = (Button) findViewById(R.id.searchbtn);
		listView = (ListView) findViewById(R.id.listview_comp);
		titleView.setText("物品列表");
		listView.setOnItemClickListener(new ItemClickListener(this));
		backButton.setOnClickListener(new ItemPageBackClickListener(this));
		searchEdit.addTextChangedListener(new SearchTextWatcher2(this));
		searchButton.setOnClickListener(new SearchClickListener2(this));
		filter("");
	}
}
