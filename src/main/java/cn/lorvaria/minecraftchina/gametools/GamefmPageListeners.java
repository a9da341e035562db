/*
 * Wires the prefix picker's views to GamefmPage. Typing and the search button both call
 * filterItems with the whole text in the box. A tap sends the chosen prefix's index and name back
 * to the caller and closes the picker.
 */
package cn.lorvaria.minecraftchina.gametools;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

/*
 * Listeners of GamefmPage, the prefix picker.
 */

/** Returns the tapped prefix (result 320: byte "buf", "bufname"), read from the shown list. */
class EnchantItemClickListener implements AdapterView.OnItemClickListener {
	private final GamefmPage activity;

	EnchantItemClickListener(GamefmPage activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the row from the adapter rather than from a list on the activity, so the tapped
		// prefix stays correct after filtering. The adapter's rows must be SearchItem objects or
		// the cast fails.
		SearchItem item = (SearchItem) parent.getItemAtPosition(position);
		Intent data = new Intent();
		// Narrowed to a byte because the save stores the prefix in a single byte of the slot.
		data.putExtra("buf", (byte) item.getIndex());
		data.putExtra("bufname", item.getName());
		activity.setResult(320, data);
		activity.finish();
	}
}

class BackClickListener extends TypeClick {
	BackClickListener(GamefmPage activity) {
		super(activity);
	}
}

/** Filters the prefixes as the user types. */
class SearchTextWatcher implements TextWatcher {
	private final GamefmPage activity;

	SearchTextWatcher(GamefmPage activity) {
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
		// Filters on every edit, deletions included, with the whole current text.
		activity.filterItems(s.toString());
	}
}

class SearchButtonListener implements View.OnClickListener {
	private final GamefmPage activity;

	SearchButtonListener(GamefmPage activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.filterItems(activity.edit.getText().toString());
	}
}
