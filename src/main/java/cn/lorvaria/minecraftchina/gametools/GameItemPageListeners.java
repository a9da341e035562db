/*
 * Wires the item picker's views to GameItemPage. Typing and the search button both call
 * activity.filter with the whole text in the box. A tap returns the chosen entry from
 * activity.filteredItems to the caller and closes the picker. The listeners read the activity's
 * fields directly, so they rely on filteredItems matching the rows the adapter shows.
 */
package cn.lorvaria.minecraftchina.gametools;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/*
 * Listeners of GameItemPage, the item picker.
 */

/** Returns the tapped item (result 420: short "ID", "name"). */
class ItemClickListener implements AdapterView.OnItemClickListener {
	private final GameItemPage activity;

	ItemClickListener(GameItemPage activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes filteredItems, so the right entry is found only while the shown
		// adapter is built over that same list after the last filter.
		Map.Entry<Short, Item> entry = activity.filteredItems.get(position);
		Intent data = new Intent();
		data.putExtra("ID", entry.getKey().shortValue());
		data.putExtra("name", entry.getValue().name);
		activity.setResult(420, data);
		activity.finish();
	}
}

class ItemPageBackClickListener extends TypeClick {
	ItemPageBackClickListener(GameItemPage activity) {
		super(activity);
	}
}

/** Filters the items as the user types. */
class SearchTextWatcher2 implements TextWatcher {
	private final GameItemPage activity;

	SearchTextWatcher2(GameItemPage activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Filters on every edit, deletions included, always with the whole current text rather
		// than only the changed part.
		activity.filter(s.toString());
	}
}

class SearchClickListener2 implements View.OnClickListener {
	private final GameItemPage activity;

	SearchClickListener2(GameItemPage activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Gives the same result as the last afterTextChanged call, unless the box has changed
		// since then.
		activity.filter(activity.searchEdit.getText().toString());
	}
}
