/*
 * Shows the names of every ItemCategory constant in a ListView and narrows them as the user
 * searches. filterItems builds one SearchItem per constant, keeps those whose name contains the
 * keyword and installs a new ListItemAdapter. onCreate calls it with an empty keyword so that
 * every entry is shown at first.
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

public class GamefmPage extends Activity {
	private TextView tv_title;
	private ImageView btn_back;
	EditText edit;
	ListView listview_comp;
	private List<SearchItem> items = new ArrayList<SearchItem>();//Our items
	public static int page = 0;
	private Button btn_search;

	final void filterItems(String keyword){
		items.clear();
		// The index is the constant's position in values(), which matches its ordinal.
		for (int f = 0; f < ItemCategory.values().length; f++) {
			  SearchItem search = new SearchItem();
			  search.setName(ItemCategory.values()[f].name());
			  search.setIndex(f);
			  items.add(search);
		}
		List<SearchItem> list=new ArrayList<SearchItem>();
		  
		for(int a=0;a<items.size();a++){
		 SearchItem s = items.get(a);
		 
		 // contains is case-sensitive and is true for an empty keyword, so "" keeps every entry.
		 if(s.getName().contains(keyword)){
			
		  list.add(items.get(a));
		 }
		
		}
		ListItemAdapter adapter=new ListItemAdapter(getApplicationContext(),list);
		listview_comp.setAdapter(adapter);
		
		}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gameitempage_1);

		tv_title = (TextView) this.findViewById(R.id.tv_title);
		btn_back = (ImageView) this.findViewById(R.id.btn_back);
		edit = (EditText) findViewById(R.id.edit);
		btn_search = (Button) findViewById(R.id.searchbtn);

		listview_comp = (ListView) this.findViewById(R.id.listview_comp);
		tv_title.setText("附魔列表");
		listview_comp.setOnItemClickListener(new EnchantItemClickListener(this));
		btn_back.setOnClickListener(new BackClickListener(this));
		edit.addTextChangedListener(new SearchTextWatcher(this));
		btn_search.setOnClickListener(new SearchButtonListener(this));
		filterItems("");
	}

}
