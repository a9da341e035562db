package cn.lorvaria.minecraftchina;

import android.content.Intent;
import android.view.View;

/**
 * Search button of PiFuZhanPage: opens the skin resource search (typeid 30698, typeKey 5, the skin list
 * of the 推荐/排行 tabs), where the keyword is typed.
 */
class PiFuZhanSearchListener implements View.OnClickListener {
	private final PiFuZhanPage page;

	PiFuZhanSearchListener(PiFuZhanPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(page, SearchResManagerDownList.class);
		// Both extras are fixed; the tab shown on PiFuZhanPage doesn't change them.
		intent.putExtra("typeid", 30698);
		intent.putExtra("typeKey", 5);
		page.startActivity(intent);
	}
}
