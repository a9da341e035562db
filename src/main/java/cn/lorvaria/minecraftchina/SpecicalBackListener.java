/*
 * Closes SpecicalRaiderPage from its back button, first hiding the soft keyboard tied to the
 * page's search input.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Back button of SpecicalRaiderPage: hides the keyboard and closes the page. */
class SpecicalBackListener implements View.OnClickListener {
	private final SpecicalRaiderPage page;

	SpecicalBackListener(SpecicalRaiderPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		// The search input's window token is used because that field is the one the keyboard types
		// into.
		InputMethodManager imm = (InputMethodManager) page.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(page.searchInput.getWindowToken(), 0);
		page.finish();
	}
}
