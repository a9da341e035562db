/*
 * Event handlers and background tasks of the save editor screen, all working on GameMainPage's
 * fields. PlayerLoadRunnable lists the saves, and a tap on a save calls openSave. LoadSaveRunnable
 * copies the save as root into player.tmp and reads it together with the item table. It then hands
 * both to LoadSaveDoneRunnable on the main thread, which shows the slots. A tap on a slot starts
 * GameInveditActivity with request 56, and SaveResultRunnable writes the edited 5-byte slot into
 * data_bytes and copies the file back. Reading, slot lookup and writing all use the same start
 * offset, beginPos + begin_Num.
 */
package cn.lorvaria.minecraftchina.gametools;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.minecraftchina.AboutActivity;
import cn.lorvaria.minecraftchina.MainApplication;
import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.SearchPage;
import cn.lorvaria.minecraftchina.data.GGData;
import cn.lorvaria.minecraftchina.util.DownloadServices;
import cn.lorvaria.minecraftchina.util.MessageHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/*
 * Listeners and tasks of GameMainPage. The save is another app's private file, so it is read and
 * written back through the root shell (eu.chainfire.libsuperuser.d), by way of a copy in this
 * app's files folder.
 */

/** Side menu opened or closed: the offset list is put away while the menu is open. */
class MenuStateListener implements com.special.ResideMenu.p {
	private final GameMainPage page;

	MenuStateListener(GameMainPage page) {
		this.page = page;
	}

	@Override
	public void a() {
		page.offsetListLayout.setVisibility(View.GONE);
	}

	@Override
	public void b() {
	}
}

class MenuButtonListener implements View.OnClickListener {
	private final GameMainPage page;

	MenuButtonListener(GameMainPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.resideMenu.d();
	}
}

/**
 * A tap on the list: while it shows the saves, opens the tapped save; once it shows the loaded
 * inventory, edits the tapped slot (request 56).
 */
class PlayerItemClickListener implements AdapterView.OnItemClickListener {
	private final GameMainPage page;

	PlayerItemClickListener(GameMainPage page) {
		this.page = page;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list's current adapter tells which mode it is in. Once LoadSaveDoneRunnable has set
		// itemAdapter on it, the rows are slots; before that, they are saves.
		if (page.itemAdapter != null && parent.getAdapter() == page.itemAdapter) {
			// currentItemList is the list itemAdapter shows, so the row position indexes it
			// directly.
			ItemSlot slot = page.currentItemList.get(position);
			Intent intent = new Intent(page, GameInveditActivity.class);
			intent.putExtra("ID", slot.item.id);
			intent.putExtra("CNT", slot.count);
			// The prefix is sent as its ordinal, which is the byte stored in the save, and also by
			// name for display.
			intent.putExtra("BUF", (byte) slot.prefix.ordinal());
			intent.putExtra("buff", slot.prefix.name());
			intent.putExtra("name", slot.item.name);
			// The whole save buffer and the save's path travel with the request. POS is the slot
			// index 0-39, not the row position, because rows skip unknown items.
			intent.putExtra("INV", page.data_bytes);
			intent.putExtra("ABSINV", page.selectedSavefile.file.getAbsolutePath());
			intent.putExtra("POS", slotIndex(page, position));
			page.startActivityForResult(intent, 56);
		} else {
			// In saves mode the choice is kept in a static field. The position indexes playerList
			// because ShowPlayersRunnable builds the adapter over that same list.
			GameMainPage.selectedSaveNumber = position;
			page.selectedSavefile = page.playerList.get(position);
			page.openSave(page.selectedSavefile);
		}
	}

	/**
	 * The slot (0-39) of a list row. initagain leaves out slots whose item is not in the item
	 * table, so the rows are the listed slots in order.
	 */
	static int slotIndex(GameMainPage page, int position) {
		// shown counts the listed rows seen so far. It starts at -1 so that the first listed slot
		// makes it 0.
		int shown = -1;
		for (int j = 0; j < 40; j++) {
			// Each slot is 5 bytes: a 2-byte id, a 2-byte count and 1 prefix byte, matching
			// SaveResultRunnable's layout. Since select sets beginPos + begin_Num to the chosen
			// offset, with offset 82 slot 3 starts at 82 + 15 = 97.
			int at = GameMainPage.beginPos + page.begin_Num + j * 5;
			// The last byte of a slot is at at + 4, so the scan stops at the first slot that does
			// not fit whole in the buffer.
			if (at + 4 >= page.data_bytes.length) {
				break;
			}
			// Little-endian 16-bit id: the low byte is masked to 0-255 and the high byte shifted
			// up, and the cast keeps the low 16 bits. Bytes 0x2A and 0x01 give 0x012A = 298.
			short id = (short) ((page.data_bytes[at] & 0xFF) | (page.data_bytes[at + 1] << 8));
			// Thanks to &&, the pre-increment runs only for ids found in the item table, so the
			// count matches the rows built from listed slots.
			if (page.data_itemDB.items.get(id) != null && ++shown == position) {
				return j;
			}
		}
		// -1 means the row lies past the scanned slots. SaveResultRunnable writes nothing for a
		// POS below 0.
		return -1;
	}
}

/**
 * Chooses where the inventory starts: offset 70 + index of the offset list (txt70..txt98; 82, the
 * default, is highlighted), then reads the loaded save again from there.
 */
class SlotClickListener implements View.OnClickListener {
	final GameMainPage page;
	final int index;

	SlotClickListener(GameMainPage page, int index) {
		this.page = page;
		this.index = index;
	}

	/**
	 * Used by both the offset list and the typed offset. It sets begin_Num so that beginPos +
	 * begin_Num equals the offset, highlights the matching entry, and rereads the slots only if a
	 * save is loaded and shown.
	 */
	static void select(GameMainPage page, int offset) {
		page.begin_Num = offset - GameMainPage.beginPos;
		TextView[] slots = { page.slot_0, page.slot_1, page.slot_2, page.slot_3, page.slot_4,
				page.slot_5, page.slot_6, page.slot_7, page.slot_8, page.slot_9, page.slot_10,
				page.slot_11, page.slot_12, page.slot_13, page.slot_14, page.slot_15, page.slot_16,
				page.slot_17, page.slot_18, page.slot_19, page.slot_20, page.slot_21, page.slot_22,
				page.slot_23, page.slot_24, page.slot_25, page.slot_26, page.slot_27, page.slot_28 };
		for (int k = 0; k < slots.length; k++) {
			// Entry k stands for offset 70 + k, so a typed offset outside 70-98 highlights no
			// entry. -14203026 is the highlight colour as an ARGB int.
			slots[k].setTextColor(70 + k == offset ? -14203026 : Color.WHITE);
		}
		// With nothing loaded, only the offset is stored, and the next read uses it.
		if (page.data_bytes != null && page.itemAdapter != null) {
			page.initagain();
		}
	}

	@Override
	public void onClick(View v) {
		// Slot12ClickListener, for example, passes index 12 and so selects offset 82.
		select(page, 70 + index);
		page.offsetListLayout.setVisibility(View.GONE);
	}
}

/**
 * Each subclass fixes one index from 0 to 28, giving one class per entry of the offset list.
 */
class Slot0ClickListener extends SlotClickListener { Slot0ClickListener(GameMainPage p) { super(p, 0); } }
class Slot1ClickListener extends SlotClickListener { Slot1ClickListener(GameMainPage p) { super(p, 1); } }
class Slot2ClickListener extends SlotClickListener { Slot2ClickListener(GameMainPage p) { super(p, 2); } }
class Slot3ClickListener extends SlotClickListener { Slot3ClickListener(GameMainPage p) { super(p, 3); } }
class Slot4ClickListener extends SlotClickListener { Slot4ClickListener(GameMainPage p) { super(p, 4); } }
class Slot5ClickListener extends SlotClickListener { Slot5ClickListener(GameMainPage p) { super(p, 5); } }
class Slot6ClickListener extends SlotClickListener { Slot6ClickListener(GameMainPage p) { super(p, 6); } }
class Slot7ClickListener extends SlotClickListener { Slot7ClickListener(GameMainPage p) { super(p, 7); } }
class Slot8ClickListener extends SlotClickListener { Slot8ClickListener(GameMainPage p) { super(p, 8); } }
class Slot9ClickListener extends SlotClickListener { Slot9ClickListener(GameMainPage p) { super(p, 9); } }
class Slot10ClickListener extends SlotClickListener { Slot10ClickListener(GameMainPage p) { super(p, 10); } }
class Slot11ClickListener extends SlotClickListener { Slot11ClickListener(GameMainPage p) { super(p, 11); } }
class Slot12ClickListener extends SlotClickListener { Slot12ClickListener(GameMainPage p) { super(p, 12); } }
class Slot13ClickListener extends SlotClickListener { Slot13ClickListener(GameMainPage p) { super(p, 13); } }
class Slot14ClickListener extends SlotClickListener { Slot14ClickListener(GameMainPage p) { super(p, 14); } }
class Slot15ClickListener extends SlotClickListener { Slot15ClickListener(GameMainPage p) { super(p, 15); } }
class Slot16ClickListener extends SlotClickListener { Slot16ClickListener(GameMainPage p) { super(p, 16); } }
class Slot17ClickListener extends SlotClickListener { Slot17ClickListener(GameMainPage p) { super(p, 17); } }
class Slot18ClickListener extends SlotClickListener { Slot18ClickListener(GameMainPage p) { super(p, 18); } }
class Slot19ClickListener extends SlotClickListener { Slot19ClickListener(GameMainPage p) { super(p, 19); } }
class Slot20ClickListener extends SlotClickListener { Slot20ClickListener(GameMainPage p) { super(p, 20); } }
class Slot21ClickListener extends SlotClickListener { Slot21ClickListener(GameMainPage p) { super(p, 21); } }
class Slot22ClickListener extends SlotClickListener { Slot22ClickListener(GameMainPage p) { super(p, 22); } }
class Slot23ClickListener extends SlotClickListener { Slot23ClickListener(GameMainPage p) { super(p, 23); } }
class Slot24ClickListener extends SlotClickListener { Slot24ClickListener(GameMainPage p) { super(p, 24); } }
class Slot25ClickListener extends SlotClickListener { Slot25ClickListener(GameMainPage p) { super(p, 25); } }
class Slot26ClickListener extends SlotClickListener { Slot26ClickListener(GameMainPage p) { super(p, 26); } }
class Slot27ClickListener extends SlotClickListener { Slot27ClickListener(GameMainPage p) { super(p, 27); } }
class Slot28ClickListener extends SlotClickListener { Slot28ClickListener(GameMainPage p) { super(p, 28); } }

/** The typed start offset (cd_edit). */
class CgcdClickListener implements View.OnClickListener {
	private final GameMainPage page;

	CgcdClickListener(GameMainPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		String text = page.offsetEdit.getText().toString().trim();
		// At most four characters, so a numeric entry is below 10000.
		if (text.length() == 0 || text.length() > 4 || !GameInveditActivity.isNumeric(text)) {
			Toast.makeText(page, "请输入起始偏移", Toast.LENGTH_SHORT).show();
			return;
		}
		// Unlike the list entries, this leaves the offset list's visibility as it is.
		SlotClickListener.select(page, Integer.parseInt(text));
	}
}

class InstructionsClickListener implements View.OnClickListener {
	private final GameMainPage page;

	InstructionsClickListener(GameMainPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.startActivity(new Intent(page, GameDesActivity.class));
	}
}

class SearchClickListener implements View.OnClickListener {
	private final GameMainPage page;

	SearchClickListener(GameMainPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.startActivity(new Intent(page, SearchPage.class));
	}
}

/** Starts the game. */
class StartClickListener implements View.OnClickListener {
	private final GameMainPage page;

	StartClickListener(GameMainPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		// Returns null when the package is not installed or has no launcher activity, which leads
		// to the toast below.
		Intent intent = page.getPackageManager().getLaunchIntentForPackage(
				"com.and.games505.TerrariaPaid");
		if (intent == null) {
			Toast.makeText(page, "无法启动游戏", Toast.LENGTH_SHORT).show();
		} else {
			page.startActivity(intent);
		}
	}
}

class PrefClickListener implements View.OnClickListener {
	private final GameMainPage page;

	PrefClickListener(GameMainPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.startActivity(new Intent(page, AboutActivity.class));
	}
}

/** Shares the app. */
class ForumClickListener implements View.OnClickListener {
	private final GameMainPage page;

	ForumClickListener(GameMainPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		// Shares only the app name as plain text, through the system chooser.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, page.getString(R.string.app_name));
		page.startActivity(Intent.createChooser(intent, page.getString(R.string.app_name)));
	}
}

class ShowListClickListener implements View.OnClickListener {
	private final GameMainPage page;

	ShowListClickListener(GameMainPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.offsetListLayout.setVisibility(View.VISIBLE);
	}
}

class CloseListClickListener implements View.OnClickListener {
	private final GameMainPage page;

	CloseListClickListener(GameMainPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.offsetListLayout.setVisibility(View.GONE);
	}
}

/**
 * The large ad: the banner ad the app loaded at start (MainApplication.lorvariaAdBanner), or none.
 */
class AdvertRequestRunnable implements Runnable {
	private final GameMainPage page;

	AdvertRequestRunnable(GameMainPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		// Makes no network request; it reads an ad that was already loaded into a static field,
		// then moves to the main thread to touch views.
		GGData ad = MainApplication.lorvariaAdBanner;
		page.runOnUiThread(new AdvertShowTask(page, ad == null ? null : new Object[] { ad.getAid(), ad }, false));
	}
}

/** The small ad: the app's second home ad (MainApplication.lorvariaAdone), or none. */
class SmallAdvertRequestRunnable implements Runnable {
	private final GameMainPage page;

	SmallAdvertRequestRunnable(GameMainPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		GGData ad = MainApplication.lorvariaAdone;
		page.runOnUiThread(new AdvertShowTask(page, ad == null ? null : new Object[] { ad.getAid(), ad }, true));
	}
}

class AdvertShowTask implements Runnable {
	private final GameMainPage page;
	/**
	 * Either null or an Object[] holding the ad's aid and the ad itself, as the two request
	 * runnables build it.
	 */
	private final Object result;
	private final boolean small;

	AdvertShowTask(GameMainPage page, Object result, boolean small) {
		this.page = page;
		this.result = result;
		this.small = small;
	}

	@Override
	public void run() {
		// small chooses which of the two ad views receives the result.
		if (small) {
			page.showSmallAdvert(result);
		} else {
			page.showAdvert(result);
		}
	}
}

class AdvertImageTask implements MessageHandler.HandlerMission {
	private final GameMainPage page;
	private final ImageView view;
	private final RelativeLayout layout;
	private final Button button;

	AdvertImageTask(GameMainPage page, ImageView view, RelativeLayout layout, Button button) {
		this.page = page;
		this.view = view;
		this.layout = layout;
		this.button = button;
	}

	@Override
	public void exec() {
		// The image comes from the shared image cache. page.adInfo must be set before this runs,
		// since it is read without a null check.
		MainApplication.IMAGE_CACHE.get(page.adInfo.getLitpic(), view);
		button.setVisibility(View.VISIBLE);
		layout.setVisibility(View.VISIBLE);
	}
}

class SmallAdvertImageTask implements MessageHandler.HandlerMission {
	private final GameMainPage page;
	private final ImageView view;
	private final RelativeLayout layout;

	SmallAdvertImageTask(GameMainPage page, ImageView view, RelativeLayout layout) {
		this.page = page;
		this.view = view;
		this.layout = layout;
	}

	@Override
	public void exec() {
		// As above, page.smallAdInfo must be non-null here.
		MainApplication.IMAGE_CACHE.get(page.smallAdInfo.getLitpic(), view);
		layout.setVisibility(View.VISIBLE);
	}
}

/** Puts the large ad away after eight seconds. */
class AdvertTimer extends CountDownTimer {
	private final RelativeLayout layout;

	AdvertTimer(GameMainPage page, RelativeLayout layout) {
		// Eight seconds in total with one-second ticks. onTick does nothing, so only the finish
		// has an effect.
		super(8000L, 1000L);
		this.layout = layout;
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

	@Override
	public void onFinish() {
		layout.setVisibility(View.GONE);
	}
}

class AdvertCloseListener implements View.OnClickListener {
	private final GameMainPage page;
	private final RelativeLayout layout;

	AdvertCloseListener(GameMainPage page, RelativeLayout layout) {
		this.page = page;
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		// Cancels the timer so that its finish does not fire after the user has already closed the
		// ad.
		if (page.adTimer != null) {
			page.adTimer.cancel();
		}
		layout.setVisibility(View.GONE);
	}
}

class SmallAdvertCloseListener implements View.OnClickListener {
	private final RelativeLayout layout;

	SmallAdvertCloseListener(GameMainPage page, RelativeLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.setVisibility(View.GONE);
	}
}

/** A tapped ad downloads the app it shows, as the home page's ads do. */
class AdvertClickListener implements View.OnClickListener {
	private final GameMainPage page;
	private final RelativeLayout layout;

	AdvertClickListener(GameMainPage page, RelativeLayout layout) {
		this.page = page;
		this.layout = layout;
	}

	/**
	 * Starts DownloadServices as an explicit service of this app's own package, passing the ad in
	 * the "addata" extra.
	 */
	static void download(GameMainPage page, GGData ad) {
		Intent service = new Intent(page, DownloadServices.class);
		service.setAction("download.DownloadServices");
		service.setPackage(page.getPackageName());
		service.putExtra("addata", ad);
		page.startService(service);
	}

	@Override
	public void onClick(View v) {
		// Does nothing until an ad has been set, and hides the ad once the download has started.
		if (page.adInfo != null) {
			download(page, page.adInfo);
			layout.setVisibility(View.GONE);
		}
	}
}

class SmallAdvertClickListener implements View.OnClickListener {
	private final GameMainPage page;
	private final RelativeLayout layout;

	SmallAdvertClickListener(GameMainPage page, RelativeLayout layout) {
		this.page = page;
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		if (page.smallAdInfo != null) {
			AdvertClickListener.download(page, page.smallAdInfo);
			layout.setVisibility(View.GONE);
		}
	}
}

/** Scans for saves on the main thread: getPlayers shows its result in views. */
class PlayerLoadRunnable implements Runnable {
	private final GameMainPage page;

	PlayerLoadRunnable(GameMainPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		// Only moves to the main thread, because getPlayers updates views.
		page.runOnUiThread(new RefreshPlayersRunnable(page));
	}
}

class RefreshPlayersRunnable implements Runnable {
	private final GameMainPage page;

	RefreshPlayersRunnable(GameMainPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		page.getPlayers();
	}
}

/** Lists the saves found. */
class ShowPlayersRunnable implements Runnable {
	private final GameMainPage page;

	ShowPlayersRunnable(GameMainPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		// Clears the empty-list message. The ArrayAdapter shows each PlayerArchive by its
		// toString.
		page.txtEmpty.setText("");
		page.listView.setAdapter(new ArrayAdapter<PlayerArchive>(page,
				android.R.layout.simple_list_item_1, page.playerList));
	}
}

class OpenSaveStartRunnable implements Runnable {
	private final GameMainPage page;

	OpenSaveStartRunnable(GameMainPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		// Cleared here and set again only by LoadSaveDoneRunnable after a good read.
		page.Data_LoadOk = false;
		page.offsetListLayout.setVisibility(View.GONE);
	}
}

/** Copies the save out through the root shell, reads it and the item table. */
class LoadSaveRunnable implements Runnable {
	private final GameMainPage page;
	private final File imageFile;
	private final PlayerArchive archive;
	private final ProgressDialog dialog;

	LoadSaveRunnable(GameMainPage page, File imageFile, PlayerArchive archive, ProgressDialog dialog) {
		this.page = page;
		this.imageFile = imageFile;
		this.archive = archive;
		this.dialog = dialog;
	}

	/**
	 * Appends "&& echo ok", so "ok" appears only if every part of the command exited with success.
	 * A null output also counts as failure.
	 */
	static boolean shell(String command) {
		List<String> out = eu.chainfire.libsuperuser.d.a(command + " && echo ok");
		return out != null && out.contains("ok");
	}

	@Override
	public void run() {
		File copy = new File(page.getFilesDir(), "player.tmp");
		byte[] bytes = null;
		ItemData items = null;
		try {
			// chmod 666 lets this app's own process, not only root, open the copy that the root
			// shell wrote.
			if (shell("cat '" + archive.file.getAbsolutePath() + "' > '" + copy.getAbsolutePath()
					+ "' && chmod 666 '" + copy.getAbsolutePath() + "'")) {
				InputStream in = new FileInputStream(copy);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				// Reads the whole copy into memory in 4096-byte chunks.
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
				in.close();
				bytes = out.toByteArray();
				// The item table and the image are read only after a successful copy, so if the
				// copy fails both stay null and bytes stays null.
				items = new ItemData(new File(page.getFilesDir(), "Items.txt"));
				// decodeFile returns null rather than throwing when the image cannot be decoded.
				page.uwotBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
			}
		} catch (IOException e) {
			// Any read error drops the bytes, so the done step shows the failure toast.
			bytes = null;
		}
		// The result is always posted, even after a failure, so the progress dialog is dismissed
		// on every path.
		page.runOnUiThread(new LoadSaveDoneRunnable(page, bytes, items, dialog));
	}
}

/** Shows the loaded inventory. */
class LoadSaveDoneRunnable implements Runnable {
	private final GameMainPage page;
	private final byte[] bytes;
	private final ItemData items;
	private final ProgressDialog dialog;

	LoadSaveDoneRunnable(GameMainPage page, byte[] bytes, ItemData items, ProgressDialog dialog) {
		this.page = page;
		this.bytes = bytes;
		this.items = items;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		// Dismissed first, so the dialog closes on both success and failure.
		dialog.dismiss();
		// An empty file counts as a failed read, and the previous data_bytes stays in place.
		if (bytes == null || bytes.length == 0) {
			Toast.makeText(page, "读取存档失败", Toast.LENGTH_SHORT).show();
			return;
		}
		page.data_bytes = bytes;
		page.data_itemDB = items;
		// The adapter is created once over currentItemList and reused by later loads.
		if (page.itemAdapter == null) {
			page.itemAdapter = new ItemAdapter(page, page.currentItemList);
		}
		page.listView.setAdapter(page.itemAdapter);
		page.initagain();
		// Set last, after the slots are shown.
		page.Data_LoadOk = true;
	}
}

/** Writes the edited slot (POS, ID, CNT, BUF) into the save and copies it back as root. */
class SaveResultRunnable implements Runnable {
	private final GameMainPage page;
	private final Intent data;
	private final ProgressDialog dialog;

	SaveResultRunnable(GameMainPage page, Intent data, ProgressDialog dialog) {
		this.page = page;
		this.data = data;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		// POS comes from slotIndex. -1 means no slot was found: nothing is written and the result
		// is a failure.
		int position = data.getIntExtra("POS", -1);
		boolean saved = false;
		if (position >= 0) {
			// Writes one slot in place at beginPos + begin_Num + 5 * POS: the id and count as
			// little-endian shorts, then the prefix byte. With offset 82, POS 2, ID 298, CNT 5 and
			// BUF 3, bytes 92-96 become 2A 01 05 00 03. begin_Num must still be the value used
			// when the slot was found. wrap throws IndexOutOfBoundsException if the five bytes run
			// past the buffer.
			ByteBuffer.wrap(page.data_bytes, GameMainPage.beginPos + page.begin_Num + position * 5, 5)
					.order(ByteOrder.LITTLE_ENDIAN)
					.putShort(data.getShortExtra("ID", (short) 0))
					.putShort(data.getShortExtra("CNT", (short) 0))
					.put(data.getByteExtra("BUF", (byte) 0));
			// The edited buffer replaces player.tmp, and the root shell then copies it over the
			// original save.
			File copy = new File(page.getFilesDir(), "player.tmp");
			try {
				FileOutputStream out = new FileOutputStream(copy);
				out.write(page.data_bytes);
				out.close();
				saved = LoadSaveRunnable.shell("cat '" + copy.getAbsolutePath() + "' > '"
						+ page.selectedSavefile.file.getAbsolutePath() + "'");
			} catch (IOException e) {
				saved = false;
			}
		}
		// Posted on every path so the dialog is dismissed.
		page.runOnUiThread(new SaveResultDoneRunnable(page, saved, dialog));
	}
}

class SaveResultDoneRunnable implements Runnable {
	private final GameMainPage page;
	private final boolean saved;
	private final ProgressDialog dialog;

	SaveResultDoneRunnable(GameMainPage page, boolean saved, ProgressDialog dialog) {
		this.page = page;
		this.saved = saved;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.dismiss();
		// Rebuilds the rows from data_bytes. The buffer already holds the edit even when the copy
		// back failed.
		page.initagain();
		Toast.makeText(page, saved ? "保存成功" : "保存失败", Toast.LENGTH_SHORT).show();
	}
}

class BackPressResetRunnable implements Runnable {
	private final GameMainPage page;

	BackPressResetRunnable(GameMainPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		page.backPressed = false;
	}
}
