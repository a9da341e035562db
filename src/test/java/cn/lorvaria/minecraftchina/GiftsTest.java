/*
 * Robolectric tests for the gift list, the gift detail screen and the user's gift box, run against
 * a fresh server rule for each test. They read the activities' fields directly. Login state is
 * written into the "minecraftchina" shared preferences as a uid and a login time before an
 * activity starts, and claiming depends on how old that login time is. Helpers wait for
 * asynchronous results, such as the detail header or the code dialog, before asserting. Copy
 * checks read the system clipboard.
 */
package cn.lorvaria.minecraftchina;

import static cn.lorvaria.minecraftchina.TestSupport.cutNetwork;
import static cn.lorvaria.minecraftchina.TestSupport.pull;
import static cn.lorvaria.minecraftchina.TestSupport.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.usemanager.LoginActivity;
import cn.lorvaria.minecraftchina.view.DropDownListView;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 12: gift list, gift detail (claim, amoy, login rules) and the gift box, on gifts.json. */
@RunWith(RobolectricTestRunner.class)
public class GiftsTest {
	/**
	 * The 24L makes the product long. 31 * DAY is 2,678,400,000 ms, which exceeds the int maximum
	 * of 2,147,483,647, so int arithmetic would overflow.
	 */
	private static final long DAY = 24L * 3600 * 1000;
	/**
	 * This is a per-test rule, not a class rule, so a code claimed in one test (such as the single
	 * code of aid 802) is available again in the next test.
	 */
	@Rule
	public final ExternalResource server = TestSupport.stubServer();

	/**
	 * commit writes synchronously, so an activity set up right after this call already sees the
	 * login.
	 */
	static void login(int uid, long loginTime) {
		RuntimeEnvironment.getApplication().getSharedPreferences("minecraftchina", Context.MODE_PRIVATE)
				.edit().putInt("uid", uid).putLong("logintime", loginTime).commit();
	}

	static GiftDetailActivity detail(int aid) throws Exception {
		final GiftDetailActivity a = Robolectric.buildActivity(GiftDetailActivity.class,
				new Intent().putExtra("aid", aid)).setup().get();
		// The visible header marks a finished detail load. Each call builds a new activity.
		waitFor(() -> a.headerLayout.getVisibility() == View.VISIBLE);
		return a;
	}

	static String clip() {
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Reads the text of the first item of the primary clip. This fails with a
		// NullPointerException if nothing has been copied yet.
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	static String dialogNumber(GiftDetailActivity a) throws Exception {
		// Waits until the activity has created the dialog and shown it, then reads the code from
		// the dialog.
		waitFor(() -> a.dialog != null && a.dialog.isShowing());
		return ((TextView) a.dialog.findViewById(R.id.copy_number_value_tv)).getText().toString();
	}

	@Test
	public void giftListPagesByFooterAndOpensDetail() throws Exception {
		final GiftPage page = Robolectric.buildActivity(GiftPage.class).setup().get();
		waitFor(() -> page.giftList.getVisibility() == View.VISIBLE);
		assertEquals(5, page.gifts.size()); // page=1&pageSize=5 of the 7 "Cos大乱斗" gifts
		// One footer stays while more pages remain.
		assertEquals(1, page.giftList.getFooterViewsCount());
		page.giftLoadMoreView.findViewById(R.id.gift_load_more).performClick();
		// Both conditions must hold: 5 + 2 = 7 gifts loaded, and the footer removed because no
		// page is left.
		waitFor(() -> page.gifts.size() == 7 && page.giftList.getFooterViewsCount() == 0);

		// The row is built straight from the adapter. Clicking it must start the detail screen for
		// that gift's aid, 801.
		View row = page.giftList.getAdapter().getView(0, null, page.giftList);
		assertEquals("Cos大乱斗新手礼包", ((TextView) row.findViewById(R.id.gift_item_title)).getText().toString());
		row.performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(GiftDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(801, next.getIntExtra("aid", 0));
	}

	@Test
	public void brokenNetworkViewRefreshLoadsTheList() throws Exception {
		Runnable back = cutNetwork();
		final GiftPage page = Robolectric.buildActivity(GiftPage.class).setup().get();
		// Offline, the broken-network view is attached under contentLayout.
		waitFor(() -> page.brokenNetView != null && page.brokenNetView.getParent() == page.contentLayout);
		// The network is restored before the refresh, so the refresh can succeed.
		back.run();
		page.brokenNetRefresh.performClick();
		waitFor(() -> page.giftList.getVisibility() == View.VISIBLE);
		// A successful load detaches the broken-network view again.
		assertNull(page.brokenNetView.getParent());
		assertFalse(page.gifts.isEmpty());
	}

	@Test
	public void detailShowsOneButtonByStatus() throws Exception {
		// buttons and aids are index-aligned: aid i must show only button i. For example, 803
		// (status -2) shows amoy_card_btn alone.
		int[] buttons = { R.id.get_card_btn, R.id.amoy_card_btn, R.id.wait_open_card_btn, R.id.over_time_card_btn };
		int[] aids = { 801, 803, 804, 805 }; // status 0, -2, -1, -3
		for (int i = 0; i < aids.length; i++) {
			GiftDetailActivity a = detail(aids[i]);
			for (int j = 0; j < buttons.length; j++) {
				assertEquals(i == j ? View.VISIBLE : View.GONE, a.findViewById(buttons[j]).getVisibility());
			}
		}
		GiftDetailActivity a = detail(801);
		assertEquals("Cos大乱斗新手礼包", a.cardTitleView.getText().toString());
		assertEquals("80%", a.proportionView.getText().toString());
	}

	@Test
	public void claimShowsTheCodeWhichCanBeCopied() throws Exception {
		// A login 29 days old is inside the 30-day limit, so the claim goes ahead.
		login(1001, System.currentTimeMillis() - 29 * DAY);
		GiftDetailActivity a = detail(801);
		a.getCardButton.performClick();
		assertEquals("COS801A1", dialogNumber(a));
		a.dialog.findViewById(R.id.copy_number_btn).performClick();
		assertEquals("COS801A1", clip());
		// Copying the code also dismisses the dialog.
		assertFalse(a.dialog.isShowing());
	}

	@Test
	public void claimNeedsALoginYoungerThan30Days() throws Exception {
		// With no login stored, a claim goes to LoginActivity.
		GiftDetailActivity a = detail(801);
		a.getCardButton.performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// A login 31 days old is too old. The claim must go to login, reset the stored uid to -1
		// and open no dialog.
		login(1001, System.currentTimeMillis() - 31 * DAY);
		a = detail(801);
		a.getCardButton.performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(-1, a.prefs.getInt("uid", 0));
		assertNull(a.dialog);
	}

	@Test
	public void aCodeIsHandedOutOnce() throws Exception {
		login(1001, System.currentTimeMillis());
		final GiftDetailActivity a = detail(802); // its pool holds one code
		a.getCardButton.performClick();
		assertEquals("COS802B1", dialogNumber(a));
		// The dialog is closed with its close image before the second claim on the same activity.
		a.dialog.findViewById(R.id.number_close_img).performClick();
		a.getCardButton.performClick();
		waitFor(() -> "礼包已领完".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.dialog.isShowing());
		// After the failed second claim, no dialog is showing and the activity's ready flag is
		// true.
		assertTrue(a.ready);
	}

	@Test
	public void amoyShowsCodesOthersClaimed() throws Exception {
		GiftDetailActivity a = detail(803);
		a.amoyCardButton.performClick();
		// The amoy dialog lists the codes one per line.
		assertEquals("COS803T1\nCOS803T2\nCOS803T3", dialogNumber(a));
	}

	@Test
	public void giftBoxRefreshMoreCopyAndDelete() throws Exception {
		login(1001, System.currentTimeMillis());
		MyGiftActivity a = Robolectric.buildActivity(MyGiftActivity.class).setup().get();
		final DropDownListView list = (DropDownListView) a.findViewById(R.id.mycard_gift_list_view);
		final HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		waitFor(() -> adapter.getWrappedAdapter().getCount() == 5); // page 1 of the user's 6 codes
		// A one-element array so the anonymous observer can change the count.
		final int[] changes = { 0 };
		// Counts change notifications, so the test can wait for a refresh that leaves the row
		// count unchanged at 5.
		adapter.registerDataSetObserver(new android.database.DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		// Reflection reads the private listener field so the test can fire the pull-to-refresh
		// callback directly. Renaming that field breaks this test.
		Field f = DropDownListView.class.getDeclaredField("onDropDownListener");
		f.setAccessible(true);
		((DropDownListView.OnDropDownListener) f.get(list)).onDropDown();
		waitFor(() -> changes[0] > 0);
		assertEquals(5, adapter.getWrappedAdapter().getCount()); // page 1 again, not appended

		// The last position of the header-wrapped adapter is the footer.
		adapter.getView(adapter.getCount() - 1, null, list).performClick(); // the "more" footer
		waitFor(() -> adapter.getWrappedAdapter().getCount() == 6);

		clickRow(list, 1);
		// Entry 0 of the row's item dialog copies the code. Entry 1 asks to delete it and is
		// confirmed with the positive button.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("COS801X1", clip());

		clickRow(list, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deleting drops the list from 6 to 5 rows and shows the success toast.
		waitFor(() -> adapter.getWrappedAdapter().getCount() == 5
				&& "礼包卡号删除成功".equals(ShadowToast.getTextOfLatestToast()));
		changes[0] = 0;
		((DropDownListView.OnDropDownListener) f.get(list)).onDropDown(); // the server lost it too
		waitFor(() -> changes[0] > 0);
		// After the refresh, position 1 holds another code, so the deleted one is gone on the
		// server as well.
		assertEquals("COS806X1", ((cn.lorvaria.minecraftchina.data.GiftData) adapter.getItem(1)).getCardNo());
	}

	@Test
	public void giftBoxEndsItsLoadingWhenTheNetworkFails() throws Exception {
		login(1001, System.currentTimeMillis());
		MyGiftActivity a = Robolectric.buildActivity(MyGiftActivity.class).setup().get();
		DropDownListView list = (DropDownListView) a.findViewById(R.id.mycard_gift_list_view);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		waitFor(() -> adapter.getWrappedAdapter().getCount() == 5);
		// The network is cut only after page 1 has loaded.
		Runnable back = cutNetwork();
		TextView more = (TextView) adapter.getView(adapter.getCount() - 1, null, list);
		more.performClick();
		// The footer text going back to "更多" shows that the failed load ended its loading state.
		waitFor(() -> "更多".equals(more.getText().toString()));
		assertEquals("获取礼包失败", ShadowToast.getTextOfLatestToast());
		// A pull while offline must also fail without clearing the rows loaded before.
		pull(list);
		back.run();
		assertEquals(5, adapter.getWrappedAdapter().getCount());
	}

	static void clickRow(ListView list, int position) {
		// Builds the row view from the adapter and clicks it with id 0.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}
}
