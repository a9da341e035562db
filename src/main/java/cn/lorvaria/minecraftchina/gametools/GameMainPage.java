/*
 * Main screen of the save editor. onCreate wires the slide-out menu, the buttons and the 29 slot
 * text views, then starts three worker threads: two advert runnables and the player load.
 * getPlayers uses the superuser library to list `.player` files in another app's files directory,
 * turns each path into a PlayerArchive, and selects the one at the static selectedSaveNumber.
 * openSave copies bundled assets and loads the chosen archive on a worker thread behind a modal
 * dialog. initagain then decodes 40 item records from data_bytes, starting at beginPos +
 * begin_Num, into currentItemList for itemAdapter. Results from child activities start either a
 * background save or a player-list refresh.
 */
package cn.lorvaria.minecraftchina.gametools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.minecraftchina.CraftController;
import cn.lorvaria.minecraftchina.MainApplication;
import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.data.GGData;
import cn.lorvaria.minecraftchina.net.AppRequestQueue;
import cn.lorvaria.minecraftchina.util.MainThreadHandler;
import cn.lorvaria.minecraftchina.util.UpdateManager;
import cn.lorvaria.minecraftchina.view.BadgeView;

import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class GameMainPage extends FragmentActivity implements
		View.OnClickListener {
	ListView listView;
	EditText offsetEdit;
	String dataStats;
	Bitmap uwotBitmap;
	
	/**
	 * Raw bytes of the opened save. If this is still null when initagain runs, every record
	 * throws, is caught and skipped, so the list ends up empty.
	 */
	byte[] data_bytes;
	ItemData data_itemDB;
	
	ItemAdapter itemAdapter;
	// 默认数据存档偏移
	static public int beginPos = 82;
	
	int smallad_id;
	private SharedPreferences preferences;
	private CraftController craftController;
	public static GameMainPage ins;
	ResideMenu resideMenu;
	private ResideMenuItem item_home;
	BadgeView bvtip;
	private ImageView imgsearch;
	private LinearLayout linStart;
	private LinearLayout linAbout;
	private LinearLayout linShare;
	GGData adInfo = null;
	GGData smallAdInfo = null;
	CountDownTimer adTimer;

	private Button menu;
	// 数据加载完成
	public Boolean Data_LoadOk = false;
	ArrayList<PlayerArchive> playerList = new ArrayList<PlayerArchive>();
	ArrayList<ItemSlot> currentItemList = new ArrayList<ItemSlot>();
	private GameMainPage self;
	ProgressDialog sav;
	int advert_id;

	/** Offset List */
	LinearLayout offsetListLayout;
	AppRequestQueue app;
	TextView slot_0;
	TextView slot_1;
	TextView slot_2;
	TextView slot_3;
	TextView slot_4;
	TextView slot_5;
	TextView slot_6;
	TextView slot_7;
	TextView slot_8;
	TextView slot_9;
	TextView slot_10;
	TextView slot_11;
	TextView slot_12;
	TextView slot_13;
	TextView slot_14;
	TextView slot_15;
	TextView slot_16;
	TextView slot_17;
	TextView slot_18;
	TextView slot_19;
	TextView slot_20;
	TextView slot_21;
	TextView slot_22;
	TextView slot_23;
	TextView slot_24;
	TextView slot_25;
	TextView slot_26;
	TextView slot_27;
	TextView slot_28;
	TextView txtEmpty;
	/**
	 * Extra offset added to beginPos in initagain. For example, 0 keeps the first record at byte
	 * 82.
	 */
	public int begin_Num = 0;
	/**
	 * Set by initagain when a looked-up item's id differs from the id stored in the save. It is
	 * reset to false at the start of each run.
	 */
	boolean IsBreak = false;
	private Button cgcd;
	
	Handler uiHandler;
	PlayerArchive selectedSavefile;
	/**
	 * Index into playerList that getPlayers selects. It is static, so it outlives this instance.
	 * An index past the end of the list makes getPlayers return without posting the list.
	 */
	public static int selectedSaveNumber = 0;
	public boolean isFinish = false;
	public static boolean isKindItem = true;
	private Boolean isChecked = false;
	private int ides = -1;
	boolean backPressed = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(ResideMenu.a);
	}

	// 菜单侦听器
	private com.special.ResideMenu.p locr = new MenuStateListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamemain);
		self = this;
		ins = this;
		// Handler on the main looper. showAdvert and showSmallAdvert send their image tasks to it
		// as message objects.
		uiHandler = new MainThreadHandler(Looper.getMainLooper());
		app = MainApplication.requestQueue;
		preferences = this.getSharedPreferences("minecraftchina",
				Context.MODE_PRIVATE);
		craftController = new CraftController(this);
		txtEmpty = (TextView) this.findViewById(R.id.empty);
		listView = (ListView) this.findViewById(R.id.bb_list);
		offsetEdit = (EditText) this.findViewById(R.id.cd_edit);
		cgcd = (Button) findViewById(R.id.cgcd_btn);
		cgcd.setOnClickListener(new CgcdClickListener(this));

		resideMenu = new ResideMenu(this);
		resideMenu.a();
		resideMenu.a(this);
		resideMenu.a(locr);
		resideMenu.c();
		resideMenu.e();

		item_home = new ResideMenuItem(this, "主页");
		item_home.setOnClickListener(this);
		resideMenu.addMenuItem(item_home);
		menu = (Button) findViewById(R.id.title_bar_left_menu);
		menu.setOnClickListener(new MenuButtonListener(this));
		listView.setOnItemClickListener(new PlayerItemClickListener(this));

		UpdateManager.getUpdateManager().checkAppUpdate(GameMainPage.this, false,
				getString(R.string.updateurl));
		linStart = (LinearLayout) this.findViewById(R.id.lin_start);
		linAbout = (LinearLayout) this.findViewById(R.id.lin_pref);
		linShare = (LinearLayout) this.findViewById(R.id.lin_forum);

		imgsearch = (ImageView) this.findViewById(R.id.btn_search);

		((Button) findViewById(R.id.shuoming))
				.setOnClickListener(new InstructionsClickListener(this));

		imgsearch.setOnClickListener(new SearchClickListener(this));

		linStart.setOnClickListener(new StartClickListener(this));

		linAbout.setOnClickListener(new PrefClickListener(this));

		linShare.setOnClickListener(new ForumClickListener(this));

		// These threads run alongside the rest of onCreate, so their results can arrive in any
		// order relative to each other.
		new Thread(new AdvertRequestRunnable(this)).start();
		new Thread(new SmallAdvertRequestRunnable(this)).start();

		((Button) findViewById(R.id.showlist))
				.setOnClickListener(new ShowListClickListener(this));

		offsetListLayout = (LinearLayout) findViewById(R.id.listlayout);

		((Button) findViewById(R.id.closeList))
				.setOnClickListener(new CloseListClickListener(this));

		slot_0 = (TextView) findViewById(R.id.txt70);
		slot_1 = (TextView) findViewById(R.id.txt71);
		slot_2 = (TextView) findViewById(R.id.txt72);
		slot_3 = (TextView) findViewById(R.id.txt73);
		slot_4 = (TextView) findViewById(R.id.txt74);
		slot_5 = (TextView) findViewById(R.id.txt75);
		slot_6 = (TextView) findViewById(R.id.txt76);
		slot_7 = (TextView) findViewById(R.id.txt77);
		slot_8 = (TextView) findViewById(R.id.txt78);
		slot_9 = (TextView) findViewById(R.id.txt79);
		slot_10 = (TextView) findViewById(R.id.txt80);
		slot_11 = (TextView) findViewById(R.id.txt81);
		slot_12 = (TextView) findViewById(R.id.txt82);
		slot_13 = (TextView) findViewById(R.id.txt83);
		slot_14 = (TextView) findViewById(R.id.txt84);
		slot_15 = (TextView) findViewById(R.id.txt85);
		slot_16 = (TextView) findViewById(R.id.txt86);
		slot_17 = (TextView) findViewById(R.id.txt87);
		slot_18 = (TextView) findViewById(R.id.txt88);
		slot_19 = (TextView) findViewById(R.id.txt89);
		slot_20 = (TextView) findViewById(R.id.txt90);
		slot_21 = (TextView) findViewById(R.id.txt91);
		slot_22 = (TextView) findViewById(R.id.txt92);
		slot_23 = (TextView) findViewById(R.id.txt93);
		slot_24 = (TextView) findViewById(R.id.txt94);
		slot_25 = (TextView) findViewById(R.id.txt95);
		slot_26 = (TextView) findViewById(R.id.txt96);
		slot_27 = (TextView) findViewById(R.id.txt97);
		slot_28 = (TextView) findViewById(R.id.txt98);

		slot_0.setTextColor(Color.WHITE);
		slot_1.setTextColor(Color.WHITE);
		slot_2.setTextColor(Color.WHITE);
		slot_3.setTextColor(Color.WHITE);
		slot_4.setTextColor(Color.WHITE);
		slot_5.setTextColor(Color.WHITE);
		slot_6.setTextColor(Color.WHITE);
		slot_7.setTextColor(Color.WHITE);
		slot_8.setTextColor(Color.WHITE);
		slot_9.setTextColor(Color.WHITE);
		slot_10.setTextColor(Color.WHITE);
		slot_11.setTextColor(Color.WHITE);
		// slot_12 alone gets a colour value other than white.
		slot_12.setTextColor(-14203026);
		slot_13.setTextColor(Color.WHITE);
		slot_14.setTextColor(Color.WHITE);
		slot_15.setTextColor(Color.WHITE);
		slot_16.setTextColor(Color.WHITE);
		slot_17.setTextColor(Color.WHITE);
		slot_18.setTextColor(Color.WHITE);
		slot_19.setTextColor(Color.WHITE);
		slot_20.setTextColor(Color.WHITE);
		slot_21.setTextColor(Color.WHITE);
		slot_22.setTextColor(Color.WHITE);
		slot_23.setTextColor(Color.WHITE);
		slot_24.setTextColor(Color.WHITE);
		slot_25.setTextColor(Color.WHITE);
		slot_26.setTextColor(Color.WHITE);
		slot_27.setTextColor(Color.WHITE);
		slot_28.setTextColor(Color.WHITE);
		slot_0.setOnClickListener(new Slot0ClickListener(this));
		slot_1.setOnClickListener(new Slot1ClickListener(this));
		slot_2.setOnClickListener(new Slot2ClickListener(this));
		slot_3.setOnClickListener(new Slot3ClickListener(this));
		slot_4.setOnClickListener(new Slot4ClickListener(this));
		slot_5.setOnClickListener(new Slot5ClickListener(this));
		slot_6.setOnClickListener(new Slot6ClickListener(this));
		slot_7.setOnClickListener(new Slot7ClickListener(this));
		slot_8.setOnClickListener(new Slot8ClickListener(this));
		slot_9.setOnClickListener(new Slot9ClickListener(this));
		slot_10.setOnClickListener(new Slot10ClickListener(this));
		slot_11.setOnClickListener(new Slot11ClickListener(this));
		slot_12.setOnClickListener(new Slot12ClickListener(this));
		slot_13.setOnClickListener(new Slot13ClickListener(this));
		slot_14.setOnClickListener(new Slot14ClickListener(this));
		slot_15.setOnClickListener(new Slot15ClickListener(this));
		slot_16.setOnClickListener(new Slot16ClickListener(this));
		slot_17.setOnClickListener(new Slot17ClickListener(this));
		slot_18.setOnClickListener(new Slot18ClickListener(this));
		slot_19.setOnClickListener(new Slot19ClickListener(this));
		slot_20.setOnClickListener(new Slot20ClickListener(this));
		slot_21.setOnClickListener(new Slot21ClickListener(this));
		slot_22.setOnClickListener(new Slot22ClickListener(this));
		slot_23.setOnClickListener(new Slot23ClickListener(this));
		slot_24.setOnClickListener(new Slot24ClickListener(this));
		slot_25.setOnClickListener(new Slot25ClickListener(this));
		slot_26.setOnClickListener(new Slot26ClickListener(this));
		slot_27.setOnClickListener(new Slot27ClickListener(this));
		slot_28.setOnClickListener(new Slot28ClickListener(this));

		loadPlayers();

	}

	/** 查找存档 */
	void getPlayers() {
		// Cleared first, so a rescan replaces the entries instead of appending to them.
		playerList.clear();
		File file = new File("/data/data/com.and.games505.TerrariaPaid/files/");
		// The scan runs only if the directory is visible. Otherwise the directory flags are logged
		// and txtEmpty gets the second message.
		if (file.exists() && file.isDirectory()) {
			Log.d("trace", "bad...");
			eu.chainfire.libsuperuser.a_2.a(false);
			// The command output is iterated as a list of full file paths.
			List<String> list = eu.chainfire.libsuperuser.d
					.a("ls /data/data/com.and.games505.TerrariaPaid/files/*.player");
			eu.chainfire.libsuperuser.a_2.a(true);
			for (String path : list) {
				try {
					// The display name is the text between the last slash and the final 18
					// characters. For example, a 35-character path whose last slash is at index 10
					// gives substring(11, 17), six characters. A path too short for that, or any
					// exception, gets the placeholder name.
					int nameStart = path.lastIndexOf("/") + 1;
					int nameEnd = path.length() - 18;
					if (nameStart >= nameEnd) {
						playerList.add(new PlayerArchive(new File(path), "* Unknown *"));
						continue;
					}
					playerList.add(new PlayerArchive(new File(path), path.substring(
							nameStart, nameEnd)));
				} catch (Throwable t) {
					playerList.add(new PlayerArchive(new File(path), "* Unknown *"));
				}
			}
			if (playerList.size() > 0) {
				try {
					// get throws when selectedSaveNumber is out of range. The throw is caught and
					// the method returns, showing no list and leaving txtEmpty unchanged.
					selectedSavefile = playerList.get(selectedSaveNumber);
					runOnUiThread(new ShowPlayersRunnable(this));
					return;
				} catch (Exception ex) {
					return;
				}
			}
			// Reached only when the directory exists but no save files were listed.
			txtEmpty.setText("\u65e0\u5b58\u6863\uff0c\u8bf7\u521b\u5efa");
			return;
		}
		Log.d("trace", "FAK");
		Log.d("trace", file.exists() + " " + file.canRead() + " "
				+ file.canWrite() + " " + file.setReadOnly());
		txtEmpty.setText("\u6cf0\u62c9\u745e\u4e9a\u6ca1\u6709\u5b89\u88c5,\u8bf7\u5148\u4e0b\u8f7d\u5b89\u88c5");
	}

	/** 打开存档 */
	void openSave(PlayerArchive archive) {
		runOnUiThread(new OpenSaveStartRunnable(this));
		File filesDir = getApplicationContext().getFilesDir();
		// copyAssetToFile skips files that already exist, so only the first open writes these
		// copies.
		copyAssetToFile(new File(filesDir, "Items.txt"), "Items.txt");
		File imageFile = new File(filesDir, "uwot.bmp");
		copyAssetToFile(imageFile, "uwot.bmp");
		// The modal, non-cancelable dialog is passed to the loader thread together with the image
		// file and the archive.
		ProgressDialog dialog = ProgressDialog.show(this,
				getString(R.string.javatrans_dialog_loader),
				getString(R.string.javatrans_werk), true);
		dialog.setCancelable(false);
		new Thread(new LoadSaveRunnable(this, imageFile, archive, dialog)).start();
	}

	/** 显示广告; result 为 {广告位 id, AdInfo} */
	void showAdvert(Object result) {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.adver_layout);
		ImageView view = (ImageView) findViewById(R.id.adver_img);
		Button button = (Button) findViewById(R.id.adver_close);
		button.setOnClickListener(new AdvertCloseListener(this, layout));
		// The close listener is set even when result is null. Only a non-null result stores the id
		// and GGData, queues the image task and starts adTimer.
		if (result != null) {
			// result must be an Object[] holding an Integer and a GGData. Any other shape throws
			// ClassCastException here.
			advert_id = (Integer) ((Object[]) result)[0];
			adInfo = (GGData) ((Object[]) result)[1];
			Message message = Message.obtain();
			message.obj = new AdvertImageTask(this, view, layout, button);
			uiHandler.sendMessage(message);
			adTimer = new AdvertTimer(this, layout).start();
		}
		view.setOnClickListener(new AdvertClickListener(this, layout));
	}

	/**
	 * Copies an asset into outFile in 1024-byte chunks, but only when outFile does not exist yet,
	 * so an existing copy is never refreshed. I/O errors are printed and otherwise ignored.
	 */
	final void copyAssetToFile(File outFile, String assetName) {
		if (!outFile.exists()) {
			try {
				InputStream in = getApplicationContext().getAssets().open(
						assetName);

				DataOutputStream out = new DataOutputStream(
						new FileOutputStream(outFile.getAbsoluteFile()));
				byte[] buffer = new byte[1024];
				int read;
				// read returns -1 at end of stream, so the > 0 test ends the loop there.
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);

				}

				out.close();
				in.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	final void loadPlayers() {
		new Thread(new PlayerLoadRunnable(this)).start();
	}

	/** 显示小广告; result 为 {广告位 id, AdInfo} */
	void showSmallAdvert(Object result) {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rel_little);
		ImageView view = (ImageView) findViewById(R.id.adver_little);
		((Button) findViewById(R.id.closetwo))
				.setOnClickListener(new SmallAdvertCloseListener(this, layout));
		// Same flow as showAdvert, except that no countdown timer is started.
		if (result != null) {
			smallad_id = (Integer) ((Object[]) result)[0];
			smallAdInfo = (GGData) ((Object[]) result)[1];
			Message message = Message.obtain();
			message.obj = new SmallAdvertImageTask(this, view, layout);
			uiHandler.sendMessage(message);
		}
		view.setOnClickListener(new SmallAdvertClickListener(this, layout));
	}

	/** 加载道具 */
	public final void initagain() {
		// Each of the 40 records is 5 bytes: a little-endian short item id, a little-endian short
		// count and one category byte. For j = 3 with beginPos 82 and begin_Num 0, bytes 97–98
		// give the id, 99–100 the count and 101 the category.
		IsBreak = false;
		currentItemList.clear();
		for (int j = 0; j < 40; j++) {
			try {
				// One 2-byte buffer serves both shorts. getShort(0) reads at an absolute index,
				// and clear() resets the position so the count bytes overwrite the id bytes.
				ByteBuffer buffer = ByteBuffer.allocate(2);
				buffer.order(ByteOrder.LITTLE_ENDIAN);
				buffer.put(data_bytes[j * 5 + 0 + beginPos + begin_Num]);
				buffer.put(data_bytes[j * 5 + 1 + beginPos + begin_Num]);
				short dataid = buffer.getShort(0);
				buffer.clear();
				buffer.put(data_bytes[j * 5 + 2 + beginPos + begin_Num]);
				buffer.put(data_bytes[j * 5 + 3 + beginPos + begin_Num]);
				short count = buffer.getShort(0);
				// Looked up by the raw id. If the lookup throws or yields null, the catch below
				// drops this slot, so currentItemList can hold fewer than 40 entries.
				Item item = data_itemDB.items.get(dataid);

				// A mismatch is only logged and flagged in IsBreak. The item is still added with
				// the stored count.
				if (item.id != dataid) {
					IsBreak = true;
					Log.e("disc",
							"loaded "
									+ String.format("%04X", dataid)
									+ ", got "
									+ String.format("%04X", item.id)
									+ ", plus iid is "
									+ String.format("%02X",
											data_bytes[j * 5 + 90
													+ begin_Num])
									+ String.format("%02X",
											data_bytes[j * 5 + 89
													+ begin_Num]));
				}
				// 添加列表
				currentItemList
						.add(new ItemSlot(this, item, count,
								ItemCategory.of(data_bytes[j * 5 + 4
										+ beginPos + begin_Num])));

			} catch (Exception ex) {

			}
		}

		// Outside the try, so itemAdapter must already be set or this call throws.
		itemAdapter.notifyDataSetChanged();

	}

	/**
	 * Each call creates a new BadgeView attached to menu and points bvtip at it.
	 */
	public final void showBadge(int count) {
		bvtip = new BadgeView(this, menu);
		bvtip.setText(String.valueOf(count));
		bvtip.setBadgePosition(BadgeView.POSITION_TOP_LEFT);
		bvtip.setBadgeBackgroundColor(Color.RED);
		bvtip.show();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch event is handed to resideMenu, and its result is returned.
		return resideMenu.dispatchTouchEvent(event);
	}

	// 保存结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 56 with result 69 starts a background save under a modal dialog. Request 56 with
		// any other result is ignored and not passed to super. Request 80 with result 80 refreshes
		// the player list on the UI thread.
		if (requestCode == 56) {
			if (resultCode == 69) {
				ProgressDialog dialog = ProgressDialog.show(self,
						getString(R.string.javatrans_dialog_save),
						getString(R.string.javatrans_werk), true);
				dialog.setCancelable(false);
				new Thread(new SaveResultRunnable(this, data, dialog)).start();

			}
		} else if (requestCode == 80) {
			if (resultCode == 80) {
				runOnUiThread(new RefreshPlayersRunnable(this));
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press shows a toast and schedules BackPressResetRunnable after 2500
			// ms. A press while backPressed is still true kills the process.
			if (!backPressed) {
				backPressed = true;
				Toast.makeText(this, getString(R.string.back_exit_tips),
						Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new BackPressResetRunnable(this), 2500L);
			} else {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
		// true is returned for every key, so no key event, back included, reaches the default
		// handling.
		return true;
	}

	@Override
	public void onClick(View view) {
		// Clicks on item_home arrive here, because the activity is its listener.
		resideMenu.b();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
