/*
 * Shares a fixed text: a plain-text ACTION_SEND with a subject and a message, wrapped by
 * Intent.createChooser so the user picks the target app each time.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/** Share button of TerraariaComDetails: the same fixed text as HCBDetailActivity's share. */
class DetailsShareListener implements View.OnClickListener {
	private final Activity activity;

	DetailsShareListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT,
				"我在示例网站（site.example）发现了我的世界中文版攻略，觉得很好，推荐一下！http://android.site.example/soft/1153029.html");
		activity.startActivity(Intent.createChooser(intent, "我的世界中文版攻略"));
	}
}
