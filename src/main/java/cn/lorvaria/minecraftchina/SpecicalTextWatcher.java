/*
 * Restarts SpecicalRaiderPage's search on every text change. It stores the trimmed, URL-encoded
 * text as the page keyword, empties items, resets the page counter to 1 and calls search.
 */
package cn.lorvaria.minecraftchina;

import android.text.Editable;
import android.text.TextWatcher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Search as you type on SpecicalRaiderPage: the trimmed text, URL-encoded, restarts the grid at
 * page 1 (as TongYongListPage does).
 */
class SpecicalTextWatcher implements TextWatcher {
	private final SpecicalRaiderPage page;

	SpecicalTextWatcher(SpecicalRaiderPage page) {
		this.page = page;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		page.keyword = page.searchInput.getText().toString().trim();
		try {
			// If encoding fails, the trimmed raw text stays as the keyword.
			page.keyword = URLEncoder.encode(page.keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		page.items.clear();
		page.page = 1;
		// adapter can still be null before the grid task has run even once.
		if (page.adapter != null) {
			page.adapter.notifyDataSetChanged();
		}
		// Marked as loading before search so the scroll listener does not request another page in
		// the meantime.
		page.isLoading = true;
		page.search(page.keyword);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
