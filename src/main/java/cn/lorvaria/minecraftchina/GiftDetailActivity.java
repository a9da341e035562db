/*
 * Shows one gift card, picked by the "aid" int extra, and lets the user claim it. onCreate finds
 * every view, hides the header, method and content sections, wires the four action buttons and the
 * back button to listener objects holding this activity, then starts GiftDetailLoadThread. The
 * static helpers take the activity as a parameter and share its fields: card holds the loaded
 * data, ready guards against overlapping claims, destroyed blocks dialogs after teardown, and
 * prefs supplies the login state that requestCard checks.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.minecraftchina.api.ResultCallback;
import cn.lorvaria.minecraftchina.model.GiftCard;
import cn.lorvaria.minecraftchina.usemanager.LoginActivity;
import cn.lorvaria.minecraftchina.util.ActivityStats;
import cn.lorvaria.minecraftchina.util.BitmapUtil;
import cn.lorvaria.minecraftchina.util.MainThreadHandler;

import com.umeng.analytics.MobclickAgent;

/**
 * 礼包详情Activity
 */
public class GiftDetailActivity extends Activity {

	private int screenHeight;
	private ImageView backButton;
	/**
	 * showCardDetail makes at most one of these four visible, chosen by the card's status.
	 */
	Button getCardButton, amoyCardButton, overTimeCardButton,
			waitOpenCardButton;
	ProgressBar progressBar;
	private TextView titleView;
	TextView cardTitleView, proportionView, companyView, useTimeView,
			useTimeToView;
	ImageView iconView;
	private LinearLayout scrollMainLayout;
	LinearLayout methodLayout, contentLayout;
	RelativeLayout headerLayout;
	/**
	 * Holds the card-number dialog so onDestroy can dismiss it.
	 */
	Dialog dialog;
	/**
	 * Private "minecraftchina" preferences; a uid of -1, or no uid at all, means nobody is logged
	 * in.
	 */
	SharedPreferences prefs;

	GiftCard card;
	Handler handler;
	/**
	 * Set in onDestroy and checked by showCardNumberDialog, because showing a Dialog on a
	 * destroyed activity fails.
	 */
	boolean destroyed = false;
	/**
	 * True while no claim is in flight: requestCard clears it before starting a claim thread, and
	 * resetReady sets it back.
	 */
	boolean ready = true;
	final ResultCallback detailCallback = new GiftDetailFirstCallback(this);
	final ResultCallback getCardCallback = new GiftDetailSecondCallback(this);
	final ResultCallback amoyCardCallback = new GiftDetailThirdCallback(this);
	private Bundle extras;
	int uid, aid;
	int screenWidth;

	/**
	 * Inflates the dialog view first, then builds the dialog only if the activity is still alive;
	 * otherwise it just shows a toast. String.valueOf turns a null name or number into the text
	 * "null" rather than throwing.
	 */
	static void showCardNumberDialog(GiftDetailActivity activity,
			String cardNumber, String cardName) {
		View view = activity.getLayoutInflater().inflate(
				R.layout.copy_gift_number, null);
		TextView nameView = (TextView) view
				.findViewById(R.id.copy_number_name_tv);
		TextView numberView = (TextView) view
				.findViewById(R.id.copy_number_value_tv);
		Button copyButton = (Button) view.findViewById(R.id.copy_number_btn);
		ImageView closeView = (ImageView) view
				.findViewById(R.id.number_close_img);
		if (!activity.destroyed) {
			activity.dialog = new Dialog(activity, R.style.dialog);
			activity.dialog.setContentView(view);
			// Not cancelable, so back presses and outside taps leave it open; closing goes through
			// the close view's listener.
			activity.dialog.setCancelable(false);
			Window window = activity.dialog.getWindow();
			WindowManager.LayoutParams attributes = window.getAttributes();
			// Integer math: a 1080 px wide screen gives 1080 * 9 / 10 = 972 px.
			attributes.width = activity.screenWidth * 9 / 10;
			window.setAttributes(attributes);
			window.setGravity(Gravity.CENTER);
			activity.dialog.show();
			nameView.setText(String.valueOf(cardName));
			numberView.setText(String.valueOf(cardNumber));
			copyButton.setOnClickListener(new GiftDetailCopyClickListener(
					activity, cardNumber));
			closeView.setOnClickListener(new GiftDetailDialogCloseClickListener(
					activity));
		} else {
			Toast.makeText(activity.getApplicationContext(),
					"\u793c\u5305\u5df2\u7ecf\u5b58\u5165\u60a8\u7684\u5b58\u53f7\u7bb1\u4e2d",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fills the views from activity.card, so card must be set before this is called, and it
	 * touches views, so it must run on the main thread.
	 */
	static void showCardDetail(GiftDetailActivity activity) {
		Bitmap bitmap = BitmapFactory.decodeResource(
				activity.iconView.getResources(), R.drawable.icon);
		activity.iconView.setImageBitmap(BitmapUtil.toRoundCorner(bitmap));
		activity.cardTitleView.setText(activity.card.getTitle());
		// The proportion gets a percent sign appended; a proportion of 80 shows as "80%".
		activity.proportionView.setText(activity.card.getProportion() + "%");
		activity.companyView.setText(activity.card.getCompany());
		activity.useTimeView.setText(activity.card.getStartTime());
		activity.useTimeToView.setText(activity.card.getEndTime());
		// Status picks the button: -3 shows overTimeCardButton, -2 amoyCardButton, -1
		// waitOpenCardButton and 0 getCardButton; any other value changes none.
		switch (activity.card.getStatus()) {
		case -3:
			activity.overTimeCardButton.setVisibility(View.VISIBLE);
			break;
		case -2:
			activity.amoyCardButton.setVisibility(View.VISIBLE);
			break;
		case -1:
			activity.waitOpenCardButton.setVisibility(View.VISIBLE);
			break;
		case 0:
			activity.getCardButton.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		WebView contentView = (WebView) activity
				.findViewById(R.id.card_content_wv);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The WebView is first set to wrap its content height, then the card's HTML loads with a
		// null base URL and UTF-8 encoding.
		contentView.loadDataWithBaseURL(null, activity.card.getContent(),
				"text/html", "utf-8", null);
		WebView usageView = (WebView) activity.findViewById(R.id.card_way_wv);
		usageView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		usageView.loadDataWithBaseURL(null, activity.card.getUsage(),
				"text/html", "utf-8", null);
	}

	static void resetReady(GiftDetailActivity activity) {
		activity.ready = true;
	}

	/**
	 * Reads uid fresh from prefs on every call. A logged-in user whose login is still inside the
	 * window starts at most one claim thread at a time; anyone else is sent to LoginActivity with
	 * FLAG_ACTIVITY_CLEAR_TOP.
	 */
	static void requestCard(GiftDetailActivity activity) {
		activity.uid = activity.prefs.getInt("uid", -1);
		if (-1 == activity.uid) {
			Toast.makeText(activity.getApplicationContext(),
					"\u8bf7\u767b\u5f55", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		} else {
			// A missing logintime defaults to 0, so the elapsed time is the whole epoch offset and
			// the session counts as expired; the limit 2592000000 ms is 30 * 86400000.
			long loginTime = activity.prefs.getLong("logintime", 0L);
			// 登录状态有效期为30天
			if (System.currentTimeMillis() - loginTime <= 2592000000L) {
				Toast.makeText(activity.getApplicationContext(),
						"\u6b63\u5728\u4ece\u5e93\u4e2d\u63d0\u53d6\u5361\u53f7\u8bf7\u7a0d\u7b49",
						Toast.LENGTH_LONG).show();
				// The info toast above shows even while a claim is already running; only the
				// thread start is guarded. The button is made unclickable before the thread
				// starts, so later taps on it no longer fire.
				if (activity.ready) {
					activity.ready = false;
					activity.getCardButton.setClickable(false);
					new GiftDetailGetCardThread(activity).start();
				} else {
					Toast.makeText(activity.getApplicationContext(),
							"\u6b63\u5728\u5904\u7406\u8bf7\u7a0d\u7b49",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(activity.getApplicationContext(),
						"\u9a8c\u8bc1\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u767b\u9646",
						Toast.LENGTH_SHORT).show();
				// uid is reset to -1 and committed synchronously before LoginActivity starts, so
				// the next requestCard takes the not-logged-in branch.
				SharedPreferences.Editor editor = activity.prefs.edit();
				editor.putInt("uid", -1);
				editor.commit();
				Intent intent = new Intent(activity, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * Starts a new GiftDetailAmoyCardThread on each call; the ready flag plays no part here.
	 */
	static void amoyCard(GiftDetailActivity activity) {
		new GiftDetailAmoyCardThread(activity).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_detail);
		// A Handler on the main looper lets results from the background threads be delivered on
		// the UI thread.
		this.handler = new MainThreadHandler(Looper.getMainLooper());
		this.prefs = getSharedPreferences("minecraftchina",
				android.content.Context.MODE_PRIVATE);
		this.destroyed = false;
		// getExtras() returns null when the intent carries no extras, and the next line then
		// throws; a bundle without the "aid" key gives aid 0.
		extras = getIntent().getExtras();
		this.aid = extras.getInt("aid");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels * 3 / 4;

		amoyCardButton = (Button) findViewById(R.id.amoy_card_btn);
		backButton = (ImageView) findViewById(R.id.btn_back);
		getCardButton = (Button) findViewById(R.id.get_card_btn);
		overTimeCardButton = (Button) findViewById(R.id.over_time_card_btn);
		waitOpenCardButton = (Button) findViewById(R.id.wait_open_card_btn);

		cardTitleView = (TextView) findViewById(R.id.card_title_tv);
		proportionView = (TextView) findViewById(R.id.card_proportion_value_tv);
		companyView = (TextView) findViewById(R.id.card_company_value_tv);
		useTimeView = (TextView) findViewById(R.id.gift_usetime_value_tv);
		useTimeToView = (TextView) findViewById(R.id.gift_usetime_value_to_tv);

		titleView = (TextView) findViewById(R.id.tv_title);
		progressBar = (ProgressBar) findViewById(R.id.gidt_detail_progress);
		iconView = (ImageView) findViewById(R.id.iv_gift_icon);

		// 用于控制礼包详情有无内容的根ScrollView view集合
		scrollMainLayout = (LinearLayout) findViewById(R.id.card_scrollview_main);

		// 获取码赔页面
		methodLayout = (LinearLayout) findViewById(R.id.card_scrollview_method);

		// 礼包详情页面
		contentLayout = (LinearLayout) findViewById(R.id.card_scrollview_content);

		headerLayout = (RelativeLayout) findViewById(R.id.card_scrollview_header);
		headerLayout.setVisibility(View.GONE);
		methodLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);

		backButton.setOnClickListener(new GiftDetailBackClickListener(this));
		getCardButton
				.setOnClickListener(new GiftDetailGetCardClickListener(this));
		amoyCardButton
				.setOnClickListener(new GiftDetailAmoyCardClickListener(this));
		overTimeCardButton
				.setOnClickListener(new GiftDetailOverTimeCardClickListener(
						this));
		waitOpenCardButton
				.setOnClickListener(new GiftDetailWaitOpenCardClickListener(
						this));

		new GiftDetailLoadThread(this).start();

		ActivityStats.getInstance();
		ActivityStats.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Flagged before the dialog is dismissed, so any later showCardNumberDialog call falls
		// into its toast branch.
		this.destroyed = true;
		if (this.dialog != null) {
			this.dialog.dismiss();
		}
		ActivityStats.getInstance();
		ActivityStats.removeActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GiftDetailActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GiftDetailActivity");
		MobclickAgent.onResume(this);
	}

}
