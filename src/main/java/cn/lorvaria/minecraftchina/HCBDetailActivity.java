/*
 * Shows a detail screen for one item whose id arrives in the launching Intent, along with a title
 * and image path that are used only when the item is bookmarked. onCreate reads those extras,
 * binds the views, wires the back, bookmark and share buttons, then queues a JSON request on the
 * app-wide Volley queue. NetAddress.getHCBDetail turns the response into an HCBDetailInfo, and
 * setData sends the view updates through a main-looper handler. Bookmark state lives in
 * CollectDao, keyed by the numeric id, and the bookmark icon reflects whether a record exists.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.minecraftchina.dao.CollectDao;
import cn.lorvaria.minecraftchina.data.CollectData;
import cn.lorvaria.minecraftchina.data.HCBDetailInfo;
import cn.lorvaria.minecraftchina.util.MessageHandler;
import cn.lorvaria.minecraftchina.util.NetAddress;
import cn.lorvaria.minecraftchina.util.StringUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.baidu.mobstat.StatService;

import org.json.JSONObject;

/**
 * 该类实现了获取物品数据的方法以及刷新UI的方法
 * 
 */
public class HCBDetailActivity extends Activity {
	private ImageView iv_back, iv_share, iv_collect;
	private ProgressBar progress;
	/**
	 * These come from Intent extras; id must parse as an integer, because every bookmark lookup
	 * calls Integer.valueOf(id), which throws NumberFormatException for null or non-numeric text.
	 */
	private String id, title, litpic;
	private ImageView icon;
	private TextView tv_name, tv_english_name, tv_ID, tv_quality, tv_wajue,
			tv_kanfa, tv_chuiji, tv_fangyu, tv_gongji, tv_baoji, tv_sudu,
			tv_jitui, tv_shangxian, tv_jianshao, tv_ydsd, tv_gjfw, tv_xhll,
			tv_shanghai, tv_nlbaoji, tv_nlsudu, tv_hdsd, tv_weizhi,
			tv_shuoming, tv_hecheng, tv_diaoluo, tv_npc, tv_tiaojian,
			tv_price;
	private RequestQueue mQueue;
	/**
	 * Built on the main looper, so view updates posted to it run on the UI thread.
	 */
	private Handler messageHandler;
	private CollectDao collectDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hcb_detail_activity);
		// Must exist before getHCBData runs, since the response path sends its work to this
		// handler.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		collectDao = CollectDao.getInstance(this);
		id = getIntent().getStringExtra("id");
		title = getIntent().getStringExtra("title");
		litpic = getIntent().getStringExtra("litpic");
		// Order matters: the views must be bound before initListen attaches listeners, and before
		// a response can write into them.
		findView();
		initListen();
		getHCBData();
	}

	private void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_collect = (ImageView) findViewById(R.id.iv_collect);
		icon = (ImageView) findViewById(R.id.icon);
		progress = (ProgressBar) findViewById(R.id.progress);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_english_name = (TextView) findViewById(R.id.tv_english_name);
		tv_ID = (TextView) findViewById(R.id.tv_ID);
		tv_quality = (TextView) findViewById(R.id.tv_quality);
		tv_wajue = (TextView) findViewById(R.id.tv_wajue);
		tv_kanfa = (TextView) findViewById(R.id.tv_kanfa);
		tv_chuiji = (TextView) findViewById(R.id.tv_chuiji);
		tv_fangyu = (TextView) findViewById(R.id.tv_fangyu);
		tv_gongji = (TextView) findViewById(R.id.tv_gongji);
		tv_baoji = (TextView) findViewById(R.id.tv_baoji);
		tv_sudu = (TextView) findViewById(R.id.tv_sudu);
		tv_jitui = (TextView) findViewById(R.id.tv_jitui);
		tv_shangxian = (TextView) findViewById(R.id.tv_shangxian);
		tv_jianshao = (TextView) findViewById(R.id.tv_jianshao);
		tv_ydsd = (TextView) findViewById(R.id.tv_ydsd);
		tv_gjfw = (TextView) findViewById(R.id.tv_gjfw);
		tv_xhll = (TextView) findViewById(R.id.tv_xhll);
		tv_shanghai = (TextView) findViewById(R.id.tv_shanghai);
		tv_nlbaoji = (TextView) findViewById(R.id.tv_nlbaoji);
		tv_nlsudu = (TextView) findViewById(R.id.tv_nlsudu);
		tv_hdsd = (TextView) findViewById(R.id.tv_hdsd);
		tv_weizhi = (TextView) findViewById(R.id.tv_weizhi);
		tv_shuoming = (TextView) findViewById(R.id.tv_shuoming);
		tv_hecheng = (TextView) findViewById(R.id.tv_hecheng);
		tv_diaoluo = (TextView) findViewById(R.id.tv_diaoluo);
		tv_npc = (TextView) findViewById(R.id.tv_npc);
		tv_tiaojian = (TextView) findViewById(R.id.tv_tiaojian);
		tv_price = (TextView) findViewById(R.id.tv_price);
	}

	private void initListen() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HCBDetailActivity.this.finish();
			}
		});
		// A non-empty query result means the item is already bookmarked, so the icon starts in the
		// filled state.
		if (collectDao.queryCollectData(Integer.valueOf(id)).size() != 0) {
			iv_collect.setImageResource(R.drawable.widget_bar_collected);
		} else {
			iv_collect.setImageResource(R.drawable.widget_bar_collect);
		}

		/*
		 * 收藏按钮的点击事件
		 */
		iv_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The DAO is queried again on each click instead of caching a flag, so the toggle
				// follows what is actually stored: an existing record is deleted, otherwise a new
				// one is saved.
				if (collectDao.queryCollectData(Integer.valueOf(id)).size() != 0) {
					collectDao.delete(Integer.valueOf(id));
					Toast.makeText(getApplicationContext(), "取消收藏",
							Toast.LENGTH_SHORT).show();
					iv_collect.setImageResource(R.drawable.widget_bar_collect);
				} else {
					// Only aid, title, litpic and the current date string carry data; the other
					// text fields are stored empty, and the record is saved with collect type 1.
					CollectData data = new CollectData();
					data.setAid(Integer.valueOf(id));
					data.setTitle(title);
					data.setShortTitle("");
					data.setDesc("");
					data.setPubdate(StringUtils.getStringDate());
					data.setLitpic(litpic);
					data.setArcurl("");
					data.setCollecttype(1);
					collectDao.saveCollectData(data);
					Toast.makeText(getApplicationContext(), "收藏成功",
							Toast.LENGTH_SHORT).show();
					iv_collect
							.setImageResource(R.drawable.widget_bar_collected);
				}

			}
		});

		/*
		 * 分享按钮的点击事件
		 */
		iv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Sends fixed plain text through the system chooser; nothing about the current
				// item is included.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				intent.putExtra(Intent.EXTRA_TEXT,
						"我在示例网站（site.example）发现了我的世界中文版攻略，觉得很好，推荐一下！http://android.site.example/soft/1153029.html");
				startActivity(Intent.createChooser(intent, "我的世界中文版攻略"));

			}
		});

	}

	/**
	 * 该方法实现了通过websevices调用json数据，并且解析数据，然后刷新ui
	 */
	private void getHCBData() {
		// The id is appended to the query string as given, without encoding.
		String url = "http://db.site.example/index.php?g=terraria&m=api&a=equipinfo&id="
				+ id;
		mQueue.add(new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Parsing happens in the response callback, and setData then defers the
						// view writes to the handler; the error callback does nothing, so the
						// progress bar stays visible on failure.
						setData(NetAddress.getHCBDetail(response));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			// Volley adds timeout × multiplier on each retry, so with 2000 ms and multiplier 1.0
			// the timeouts double: 2000, 4000, 8000 ms and so on, for up to 10 retries.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		});

	}

	/**
	 * 该方法实现了将获取的json数据解析后，刷新UI的方法，其中包含handler发送消息在特定线程中刷新UI
	 */
	private void setData(final HCBDetailInfo data) {
		// The view updates are wrapped as a HandlerMission in msg.obj and sent to messageHandler
		// rather than applied directly in this call.
		Message msg = Message.obtain();
		msg.obj = new MessageHandler.HandlerMission() {
			@Override
			public void exec() {
				// The spinner is hidden as soon as data arrives, before any field is filled.
				progress.setVisibility(View.GONE);
				// A null icon path skips the image cache, leaving the layout's default image in
				// place.
				if (data.getIcon() != null) {
					MainApplication.IMAGE_CACHE
							.get(data.getIcon(), icon);
				}
				tv_name.setText(data.getName());
				tv_english_name.setText(data.getEnname());
				tv_ID.setText(data.getOid());
				tv_quality.setText(data.getQuality());
				// Each field below follows one rule: an exactly empty string shows "--", anything
				// else is shown as is. For example, dig "" gives "--" and dig "55" gives "55". The
				// getters must not return null, or equals throws.
				if (data.getDig().equals("")) {
					tv_wajue.setText("--");
				} else {
					tv_wajue.setText(data.getDig());
				}
				if (data.getFell().equals("")) {
					tv_kanfa.setText("--");
				} else {
					tv_kanfa.setText(data.getFell());
				}
				if (data.getHammer().equals("")) {
					tv_chuiji.setText("--");
				} else {
					tv_chuiji.setText(data.getHammer());
				}
				if (data.getDefense().equals("")) {
					tv_fangyu.setText("--");
				} else {
					tv_fangyu.setText(data.getDefense());
				}
				if (data.getAttack().equals("")) {
					tv_gongji.setText("--");
				} else {
					tv_gongji.setText(data.getAttack());
				}
				if (data.getCrit().equals("")) {
					tv_baoji.setText("--");
				} else {
					tv_baoji.setText(data.getCrit());
				}
				if (data.getSpeed().equals("")) {
					tv_sudu.setText("--");
				} else {
					tv_sudu.setText(data.getSpeed());
				}
				if (data.getRepel().equals("")) {
					tv_jitui.setText("--");
				} else {
					tv_jitui.setText(data.getRepel());
				}
				if (data.getMagicCap().equals("")) {
					tv_shangxian.setText("--");
				} else {
					tv_shangxian.setText(data.getMagicCap());
				}
				if (data.getManacost().equals("")) {
					tv_jianshao.setText("--");
				} else {
					tv_jianshao.setText(data.getManacost());
				}
				if (data.getMovingSpeed().equals("")) {
					tv_ydsd.setText("--");
				} else {
					tv_ydsd.setText(data.getMovingSpeed());
				}
				if (data.getToolRange().equals("")) {
					tv_gjfw.setText("--");
				} else {
					tv_gjfw.setText(data.getToolRange());
				}
				// Only mana is trimmed before the test, so "  " shows "--" here, while the same
				// value in another field would be shown as blanks. When the trimmed value is not
				// empty, the untrimmed value is displayed.
				if (data.getMana().trim().equals("")) {
					tv_xhll.setText("--");
				} else {
					tv_xhll.setText(data.getMana());
				}
				if (data.getXDamage().equals("")) {
					tv_shanghai.setText("--");
				} else {
					tv_shanghai.setText(data.getXDamage());
				}
				if (data.getXCrit().equals("")) {
					tv_nlbaoji.setText("--");
				} else {
					tv_nlbaoji.setText(data.getXCrit());
				}
				if (data.getXSpeed().equals("")) {
					tv_nlsudu.setText("--");
				} else {
					tv_nlsudu.setText(data.getXSpeed());
				}
				// This field always shows the fixed text, whatever the response contains.
				tv_weizhi.setText("未知");
				if (data.getWaving().equals("")) {
					tv_hdsd.setText("--");
				} else {
					tv_hdsd.setText(data.getWaving());
				}
				if (data.getWaving().equals("")) {
					tv_hdsd.setText("--");
				} else {
					tv_hdsd.setText(data.getWaving());
				}
				if (data.getExplain().equals("")) {
					tv_shuoming.setText("--");
				} else {
					tv_shuoming.setText(data.getExplain());
				}
				if (data.getComposeData().equals("")) {
					tv_hecheng.setText("--");
				} else {
					tv_hecheng.setText(data.getComposeData());
				}
				if (data.getDrop().equals("")) {
					tv_diaoluo.setText("--");
				} else {
					tv_diaoluo.setText(data.getDrop());
				}
				if (data.getNpc().equals("")) {
					tv_npc.setText("--");
				} else {
					tv_npc.setText(data.getNpc());
				}
				if (data.getBuyTerm().equals("")) {
					tv_tiaojian.setText("--");
				} else {
					tv_tiaojian.setText(data.getBuyTerm());
				}
				if (data.getPrice().equals("")) {
					tv_price.setText("--");
				} else {
					tv_price.setText(data.getPrice());
				}
			}
		};
		messageHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume so the statistics library can measure time spent on
		// this screen.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
