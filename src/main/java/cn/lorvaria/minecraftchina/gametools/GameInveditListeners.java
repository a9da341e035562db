package cn.lorvaria.minecraftchina.gametools;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

/*
 * Listeners of GameInveditActivity. The item picker answers 420 and the prefix picker 320; both
 * are read by GameInveditActivity.onActivityResult.
 */

/** Back: leaves without changing the slot. */
class InveditBackClickListener implements View.OnClickListener {
	private final GameInveditActivity activity;

	InveditBackClickListener(GameInveditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.back(v);
	}
}

/** Opens the item picker. */
class WeaponEditClickListener implements View.OnClickListener {
	private final GameInveditActivity activity;

	WeaponEditClickListener(GameInveditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Request code 1. The item picker answers with result 420.
		activity.startActivityForResult(new Intent(activity, GameItemPage.class), 1);
	}
}

/** Opens the prefix picker. */
class FameEditClickListener implements View.OnClickListener {
	private final GameInveditActivity activity;

	FameEditClickListener(GameInveditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Request code 2. The prefix picker answers with result 320.
		activity.startActivityForResult(new Intent(activity, GamefmPage.class), 2);
	}
}

/** Takes the typed count, then returns the edited slot. */
class SureClickListener implements View.OnClickListener {
	private final GameInveditActivity activity;

	SureClickListener(GameInveditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String text = activity.countEdit.getText().toString().trim();
		try {
			// Empty or non-numeric text goes to the same toast as a number that is too large.
			if (text.length() == 0 || !GameInveditActivity.isNumeric(text)) {
				throw new NumberFormatException(text);
			}
			// Short.parseShort throws above 32767, and the catch turns that into the range toast.
			activity.count = Short.parseShort(text);
		} catch (NumberFormatException e) {
			Toast.makeText(activity, "请输入0-32767的数量", Toast.LENGTH_SHORT).show();
			return;
		}
		// Reached only after count has been set from valid text.
		activity.save(v);
	}
}
