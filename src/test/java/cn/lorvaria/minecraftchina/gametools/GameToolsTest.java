/*
 * Tests the save inventory editor under Robolectric on a .player file built byte by byte in a temp
 * file. openSave lists that file on GameMainPage by adding it to playerList and running
 * ShowPlayersRunnable itself, then taps the row and waits for Data_LoadOk. Tests read rows through
 * the adapter and read the file back to check edits. The editor and the item and prefix pickers
 * are each built from the intent the previous screen started, and each result is handed back with
 * receiveResult, so start, pick and deliver follow the app's own order.
 */
package cn.lorvaria.minecraftchina.gametools;

import static cn.lorvaria.minecraftchina.TestSupport.waitFor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.R;
import cn.lorvaria.minecraftchina.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 14: the save inventory editor, on a .player file the test makes. */
@RunWith(RobolectricTestRunner.class)
public class GameToolsTest {
	@ClassRule
	public static final ExternalResource SERVER = TestSupport.stubServer(); // GameMainPage's update check goes here

	/** 300 bytes; slots from offset 82: 0 iron pickaxe, 1 torches x99, 2 an id not in Items.txt, 3 a Deadly sword. */
	static File makeSave() throws Exception {
		byte[] b = new byte[300];
		put(b, 0, 1, 1, 0);
		put(b, 1, 8, 99, 0);
		put(b, 2, 9999, 1, 0);
		put(b, 3, 4, 1, 20);
		// createTempFile puts random characters between the two parts, so the name starts with
		// Hero and ends with the player suffix.
		File f = File.createTempFile("Hero", "_000000000000.player");
		Files.write(f.toPath(), b);
		return f;
	}

	/**
	 * Each slot is 5 bytes at 82 + slot*5: the id as two little-endian bytes, the count the same
	 * way, then the prefix byte. For example, slot 1 with torches x99 writes 8, 0, 99, 0, 0 at
	 * offsets 87 to 91.
	 */
	static void put(byte[] b, int slot, int id, int count, int prefix) {
		int at = 82 + slot * 5;
		b[at] = (byte) id;
		b[at + 1] = (byte) (id >> 8);
		b[at + 2] = (byte) count;
		b[at + 3] = (byte) (count >> 8);
		b[at + 4] = (byte) prefix;
	}

	/**
	 * Each row view is itself the TextView, taken fresh from the adapter, so no layout pass is
	 * needed.
	 */
	static String row(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
	}

	static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static GameMainPage openSave(File save) throws Exception {
		final GameMainPage page = Robolectric.buildActivity(GameMainPage.class).setup().get();
		waitFor(() -> page.txtEmpty.getText().length() > 0); // its own scan has run (no game here)
		page.playerList.add(new PlayerArchive(save, "Hero"));
		// Run directly on the test thread, so the added archive is listed at once.
		new ShowPlayersRunnable(page).run();
		assertEquals("Hero", row(page.listView, 0));
		clickRow(page.listView, 0);
		waitFor(() -> page.Data_LoadOk);
		return page;
	}

	@Test
	public void mainPageSaysWhenTheGameIsMissing() throws Exception {
		final GameMainPage page = Robolectric.buildActivity(GameMainPage.class).setup().get();
		waitFor(() -> page.txtEmpty.getText().length() > 0);
		// With no game installed, the scan leaves this message in the empty view.
		assertEquals("\u6cf0\u62c9\u745e\u4e9a\u6ca1\u6709\u5b89\u88c5,\u8bf7\u5148\u4e0b\u8f7d\u5b89\u88c5",
				page.txtEmpty.getText().toString());
	}

	@Test
	public void openingASaveListsItsSlots() throws Exception {
		GameMainPage page = openSave(makeSave());
		assertEquals(39, page.currentItemList.size()); // the unknown id's slot is left out
		// Rows follow the file's slots with the unknown id dropped, so list row 2 is file slot 3,
		// whose prefix 20 shows as Deadly, and row 3 is an all-zero slot.
		assertEquals("铁镐 x1  None", row(page.listView, 0));
		assertEquals("火把 x99  None", row(page.listView, 1));
		assertEquals("铁阔剑 x1  Deadly", row(page.listView, 2));
		assertEquals("空 x0  None", row(page.listView, 3));
	}

	@Test
	public void editingASlotPatchesItsFiveBytesInTheFile() throws Exception {
		final File save = makeSave();
		final byte[] before = Files.readAllBytes(save.toPath());
		final GameMainPage page = openSave(save);
		clickRow(page.listView, 2); // the sword, slot 3 in the file
		final Intent edit = shadowOf(page).getNextStartedActivityForResult().intent;
		// POS is the file slot, 3, and not the list row, 2, because the dropped slot shifts the
		// rows.
		assertEquals(3, edit.getIntExtra("POS", -1));
		GameInveditActivity editor = Robolectric.buildActivity(GameInveditActivity.class, edit).setup().get();
		assertEquals("铁阔剑", ((TextView) editor.findViewById(R.id.wped)).getText().toString());

		editor.findViewById(R.id.wpxg).performClick();
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		GameItemPage items = Robolectric.buildActivity(GameItemPage.class, pick).setup().get();
		((EditText) items.findViewById(R.id.edit)).setText("火把");
		clickRow((ListView) items.findViewById(R.id.listview_comp), 0);
		shadowOf(editor).receiveResult(pick, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());

		editor.findViewById(R.id.fmxg).performClick();
		pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		GamefmPage prefixes = Robolectric.buildActivity(GamefmPage.class, pick).setup().get();
		((EditText) prefixes.findViewById(R.id.edit)).setText("Legend");
		// The item picker was filtered by setting its text alone; this prefix list is searched
		// with its button before row 0 is taken.
		prefixes.findViewById(R.id.searchbtn).performClick();
		clickRow((ListView) prefixes.findViewById(R.id.listview_comp), 0);
		shadowOf(editor).receiveResult(pick, shadowOf(prefixes).getResultCode(), shadowOf(prefixes).getResultIntent());
		assertEquals("Legendary", ((TextView) editor.findViewById(R.id.fmed)).getText().toString());

		editor.countEdit.setText("250");
		editor.findViewById(R.id.sure).performClick();
		// The editor's code 69 and result intent are passed on to the main page, which then writes
		// the slot and lists it again.
		assertEquals(69, shadowOf(editor).getResultCode());
		shadowOf(page).receiveResult(edit, 69, shadowOf(editor).getResultIntent());
		waitFor(() -> "火把 x250  Legendary".equals(row(page.listView, 2))); // shown again once written

		byte[] after = Files.readAllBytes(save.toPath());
		// Slot 3 spans offsets 97 to 101 (82 + 3*5): torch id 8 and count 250, both little-endian,
		// then 81 as the Legendary prefix byte.
		assertArrayEquals(new byte[] { 8, 0, (byte) 250, 0, 81 }, Arrays.copyOfRange(after, 97, 102));
		// With that window zeroed in both copies, any other changed byte fails the comparison.
		Arrays.fill(before, 97, 102, (byte) 0);
		Arrays.fill(after, 97, 102, (byte) 0);
		assertArrayEquals(before, after); // nothing else changed
	}

	@Test
	public void offsetListRereadsTheSlotsFromTheChosenStart() throws Exception {
		GameMainPage page = openSave(makeSave());
		page.findViewById(R.id.showlist).performClick();
		assertEquals(View.VISIBLE, page.offsetListLayout.getVisibility());
		page.slot_17.performClick(); // txt87: slots start 5 bytes later
		assertEquals(5, page.begin_Num);
		// The chosen offset takes a highlight colour and the previous one goes back to white.
		assertEquals(-14203026, page.slot_17.getCurrentTextColor());
		assertEquals(Color.WHITE, page.slot_12.getCurrentTextColor());
		assertEquals(View.GONE, page.offsetListLayout.getVisibility());
		// Reading from offset 87 makes file slot 1, the torches, the first row.
		assertEquals("火把 x99  None", row(page.listView, 0));
	}

	@Test
	public void itemSearchAndPrefixPickReturnWhatIsShown() throws Exception {
		File table = File.createTempFile("Items", ".txt");
		// A three-line table of id=name pairs. The ItemData built on it is not kept, and the item
		// page below is expected to search this table.
		Files.write(table.toPath(), "19=金锭\n20=铜锭\n8=火把\n".getBytes("UTF-8"));
		new ItemData(table);
		GameItemPage items = Robolectric.buildActivity(GameItemPage.class).setup().get();
		ListView list = (ListView) items.findViewById(R.id.listview_comp);
		((EditText) items.findViewById(R.id.edit)).setText("锭");
		// Only the two names that hold 锭 match, and setting the text is enough to filter.
		assertEquals(2, list.getAdapter().getCount());
		clickRow(list, 1);
		assertEquals(420, shadowOf(items).getResultCode());
		// The ID extra is a short, so both the expected value and the default are cast to short.
		assertEquals((short) 20, shadowOf(items).getResultIntent().getShortExtra("ID", (short) 0));
		assertEquals("铜锭", shadowOf(items).getResultIntent().getStringExtra("name"));

		GamefmPage prefixes = Robolectric.buildActivity(GamefmPage.class).setup().get();
		list = (ListView) prefixes.findViewById(R.id.listview_comp);
		((EditText) prefixes.findViewById(R.id.edit)).setText("Deadly");
		clickRow(list, 1);
		assertEquals(320, shadowOf(prefixes).getResultCode());
		assertEquals((byte) 43, shadowOf(prefixes).getResultIntent().getByteExtra("buf", (byte) 0));
		assertEquals("Deadly2", shadowOf(prefixes).getResultIntent().getStringExtra("bufname"));
	}

	@Test
	public void menuInstructionsAndDoubleBack() throws Exception {
		GameMainPage page = Robolectric.buildActivity(GameMainPage.class).setup().get();
		page.findViewById(R.id.shuoming).performClick();
		Intent des = shadowOf(page).getNextStartedActivity();
		assertEquals(GameDesActivity.class.getName(), des.getComponent().getClassName());
		GameDesActivity desPage = Robolectric.buildActivity(GameDesActivity.class, des).setup().get();
		desPage.findViewById(R.id.btn_back).performClick();
		assertTrue(desPage.isFinishing());

		page.findViewById(R.id.showlist).performClick();
		page.findViewById(R.id.title_bar_left_menu).performClick(); // opening the menu puts the list away
		assertEquals(View.GONE, page.offsetListLayout.getVisibility());
		ArrayList<View> home = new ArrayList<View>();
		page.getWindow().getDecorView().findViewsWithText(home, "主页", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(home.get(0).isShown());
		home.get(0).performClick();
		// The menu closes through an animation, so 300 ms of looper time pass before it is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertFalse(home.get(0).isShown());

		// The first back press only shows the toast and sets backPressed; idling 2600 ms then
		// shows the flag clears by itself within that time.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(page.getString(R.string.back_exit_tips), ShadowToast.getTextOfLatestToast());
		assertTrue(page.backPressed);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		assertFalse(page.backPressed);
	}
}
