/*
 * Workers of GiftDetailActivity. Three threads call ApiRequest: the detail load, the claim with
 * aid and uid, and the 淘号 query. Their callbacks extend GiftDetailCallback, which wraps show() in
 * a HandlerMission sent through the activity's handler, so view changes happen there; an error
 * becomes an empty result and lands in the same show(). The click listeners start requests through
 * the activity's static helpers, toast for closed gifts, and copy or dismiss the number dialog.
 */
package cn.lorvaria.minecraftchina;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.lorvaria.minecraftchina.api.ApiRequest;
import cn.lorvaria.minecraftchina.api.ResultCallback;
import cn.lorvaria.minecraftchina.gametools.TypeClick;
import cn.lorvaria.minecraftchina.model.GiftCard;
import cn.lorvaria.minecraftchina.util.MessageHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * The threads, callbacks and listeners of GiftDetailActivity. The threads ask the assistant API
 * (a=view, a=linghao, a=taohao); each callback hands its result to the main thread.
 */

/** Loads the gift's detail. */
class GiftDetailLoadThread extends Thread {
	private final GiftDetailActivity activity;

	GiftDetailLoadThread(GiftDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The aid is sent as its decimal string; the answer goes to activity.detailCallback.
		new ApiRequest("view").post(new String[][] { { "aid", String.valueOf(activity.aid) } },
				activity.detailCallback, activity);
	}
}

/** Base of the three callbacks: runs show() on the main thread while the page is alive. */
abstract class GiftDetailCallback implements ResultCallback {
	final GiftDetailActivity activity;

	GiftDetailCallback(GiftDetailActivity activity) {
		this.activity = activity;
	}

	abstract void show(JSONObject result);

	@Override
	public void onResult(final JSONObject result) {
		// The result is captured in the mission so show() later runs with the same object.
		Message message = Message.obtain();
		message.obj = new MessageHandler.HandlerMission() {
			@Override
			public void exec() {
				show(result);
			}
		};
		activity.handler.sendMessage(message);
	}

	@Override
	public void onError(String message) {
		// An empty object has no title, no errcode (read as -1) and no data, so each show() takes
		// its failure branch and toasts its own default text.
		onResult(new JSONObject());
	}

	/** The server's message, or a plain one when there is none. */
	void toast(JSONObject result, String otherwise) {
		// optString gives the fallback when "msg" is absent, as it always is for the empty object
		// from onError.
		Toast.makeText(activity.getApplicationContext(), result.optString("msg", otherwise),
				Toast.LENGTH_SHORT).show();
	}
}

/** The detail: shows the card and reveals the sections. */
class GiftDetailFirstCallback extends GiftDetailCallback {
	GiftDetailFirstCallback(GiftDetailActivity activity) {
		super(activity);
	}

	@Override
	void show(JSONObject result) {
		// The spinner is hidden before the checks so it stops on failure too; a reply with no
		// title, or one arriving after the page was destroyed, only toasts.
		activity.progressBar.setVisibility(View.GONE);
		if (!result.has("title") || activity.destroyed) {
			toast(result, "礼包加载失败");
			return;
		}
		// Kept on the activity, where the claim and 淘号 dialogs later read its title.
		activity.card = new GiftCard(result);
		GiftDetailActivity.showCardDetail(activity);
		activity.headerLayout.setVisibility(View.VISIBLE);
		activity.methodLayout.setVisibility(View.VISIBLE);
		activity.contentLayout.setVisibility(View.VISIBLE);
	}
}

/** A claimed number: shown in the copy dialog; the button works again either way. */
class GiftDetailSecondCallback extends GiftDetailCallback {
	GiftDetailSecondCallback(GiftDetailActivity activity) {
		super(activity);
	}

	@Override
	void show(JSONObject result) {
		String number = result.optString("number");
		// Both must hold: errcode 0 with an empty number still counts as failure.
		if (result.optInt("errcode", -1) == 0 && number.length() > 0) {
			GiftDetailActivity.showCardNumberDialog(activity, number, activity.card.getTitle());
		} else {
			toast(result, "领号失败，请稍后再试");
		}
		// Readiness and the button come back on success and failure alike, so the user can claim
		// again.
		GiftDetailActivity.resetReady(activity);
		activity.getCardButton.setClickable(true);
	}
}

/** Numbers others claimed (淘号): shown together in the copy dialog. */
class GiftDetailThirdCallback extends GiftDetailCallback {
	GiftDetailThirdCallback(GiftDetailActivity activity) {
		super(activity);
	}

	@Override
	void show(JSONObject result) {
		StringBuilder numbers = new StringBuilder();
		JSONArray data = result.optJSONArray("data");
		// Rows whose numbers are A, empty and B give "A\nB"; a missing data array leaves the
		// builder empty and ends in the toast.
		for (int i = 0; data != null && i < data.length(); i++) {
			String number = data.optJSONObject(i).optString("number");
			if (number.length() > 0) {
				numbers.append(numbers.length() > 0 ? "\n" : "").append(number);
			}
		}
		if (numbers.length() > 0) {
			GiftDetailActivity.showCardNumberDialog(activity, numbers.toString(),
					activity.card.getTitle());
		} else {
			toast(result, "暂时没有可淘的号");
		}
	}
}

/** Claims a number for the logged-in user. */
class GiftDetailGetCardThread extends Thread {
	private final GiftDetailActivity activity;

	GiftDetailGetCardThread(GiftDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The aid and the user's uid are both sent as decimal strings.
		new ApiRequest("linghao").post(new String[][] { { "aid", String.valueOf(activity.aid) },
				{ "uid", String.valueOf(activity.uid) } }, activity.getCardCallback, activity);
	}
}

/** Asks for numbers already handed out (淘号). */
class GiftDetailAmoyCardThread extends Thread {
	private final GiftDetailActivity activity;

	GiftDetailAmoyCardThread(GiftDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// pageSize is fixed at "3".
		new ApiRequest("taohao").post(new String[][] { { "aid", String.valueOf(activity.aid) },
				{ "pageSize", "3" } }, activity.amoyCardCallback, activity);
	}
}

/**
 * Claim button: delegates to GiftDetailActivity.requestCard.
 */
class GiftDetailGetCardClickListener implements View.OnClickListener {
	private final GiftDetailActivity activity;

	GiftDetailGetCardClickListener(GiftDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		GiftDetailActivity.requestCard(activity);
	}
}

/**
 * 淘号 button: delegates to GiftDetailActivity.amoyCard.
 */
class GiftDetailAmoyCardClickListener implements View.OnClickListener {
	private final GiftDetailActivity activity;

	GiftDetailAmoyCardClickListener(GiftDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		GiftDetailActivity.amoyCard(activity);
	}
}

/**
 * Button of an expired gift: only says so.
 */
class GiftDetailOverTimeCardClickListener implements View.OnClickListener {
	private final GiftDetailActivity activity;

	GiftDetailOverTimeCardClickListener(GiftDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Toast.makeText(activity, "礼包已过期", Toast.LENGTH_SHORT).show();
	}
}

/**
 * Button of a gift not yet open: only says so.
 */
class GiftDetailWaitOpenCardClickListener implements View.OnClickListener {
	private final GiftDetailActivity activity;

	GiftDetailWaitOpenCardClickListener(GiftDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Toast.makeText(activity, "礼包尚未开放，请稍后再来", Toast.LENGTH_SHORT).show();
	}
}

/** Copies the number(s) of the dialog to the clipboard and closes it. */
class GiftDetailCopyClickListener implements View.OnClickListener {
	private final GiftDetailActivity activity;
	private final String number;

	GiftDetailCopyClickListener(GiftDetailActivity activity, String number) {
		this.activity = activity;
		this.number = number;
	}

	@Override
	public void onClick(View v) {
		ClipboardManager clip = (ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The whole text goes in, so a 淘号 dialog copies every line at once.
		clip.setPrimaryClip(ClipData.newPlainText("cardNo", number));
		Toast.makeText(activity, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
		activity.dialog.dismiss();
	}
}

/**
 * Closes the number dialog without copying.
 */
class GiftDetailDialogCloseClickListener implements View.OnClickListener {
	private final GiftDetailActivity activity;

	GiftDetailDialogCloseClickListener(GiftDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
	}
}

/**
 * Back button: all behaviour comes from TypeClick.
 */
class GiftDetailBackClickListener extends TypeClick {
	GiftDetailBackClickListener(GiftDetailActivity activity) {
		super(activity);
	}
}
