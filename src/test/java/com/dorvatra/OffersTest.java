/*
 * Drives the offers list activity under Robolectric against the test backend that setUp starts and
 * logs into, covering paging, the empty result view, the right menu's search and an offer's
 * details. Each test may first store search parameters with prefs, then opens the list with open
 * and waits on visible state through TestBackend.waitFor instead of fixed delays. Request counts
 * come from posts, which counts the app's log lines under the DorvaTraWS tag, so every count
 * assertion relies on the app logging each post there. The static helpers are package-visible so
 * other test classes can reuse them.
 */
package com.dorvatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatra.activities.ListOffersActivity;
import com.dorvatra.app.R;
import com.dorvatra.model.Offer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Jobs 8, 9 and 10: the offers list (prefs mode, ten a page, the next page at the last row, the
 * empty view), the right menu's search, and an offer's details (status, apply, favourite, back).
 */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

	/**
	 * Session token from logIn, needed by prefs and by status to act as the same candidate the app
	 * is logged in as.
	 */
	private String token;
	private ListOffersActivity activity;
	/**
	 * Set by open and read by the paging helpers; it is looked up again after returning from an
	 * offer's details.
	 */
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		token = TestBackend.logIn(RuntimeEnvironment.getApplication());
	}

	@Test
	public void prefsListPagesAtTheLastRowAndOpensAnOffer() throws Exception {
		// Only a CDI contract is stored, which gives a full first page of ten and one more offer
		// on the second page.
		prefs("{\"type\":\"contract_type\",\"value\":\"CDI\"}");
		open();
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("Développeur Java", title(0));
		// Selecting the last row loads the next page; with this data it holds a single offer, so
		// the list grows from 10 to 11 rows.
		scrollToEnd(11);
		assertEquals("Consultant en organisation", title(10));
		// Row 10 is now the last row, so selecting it posts a third search; leaving and coming
		// back must not post a fourth, hence the count stays 3.
		list.setSelection(10);
		TestBackend.waitFor(() -> posts("offers/ws_search") == 3);
		list.setSelection(0);
		// Lets the scroll handling posted to the main looper run before the next selection.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.setSelection(10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(3, posts("offers/ws_search"));

		tap(1);
		assertEquals("Chef de projet logiciel", ((TextView) activity.findViewById(R.id.txt_offer_name)).getText().toString());
	}

	@Test
	public void prefsMatchingNoOfferShowTheEmptyResultView() throws Exception {
		// No offer is a freelance job in Paris, so the first search is empty; open is not used
		// because it waits for the list to become visible, which never happens here.
		prefs("{\"type\":\"contract_type\",\"value\":\"Freelance\"}", "{\"type\":\"city\",\"value\":\"Paris\"}");
		activity = Robolectric.buildActivity(ListOffersActivity.class).setup().get();
		View empty = activity.findViewById(R.id.layout_empty_result_offers);
		TestBackend.waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertTrue(AppStartTest.texts(empty).contains(activity.getString(R.string.empty_result_offers)));
		assertEquals(View.GONE, activity.findViewById(R.id.list_offers).getVisibility());
	}

	@Test
	public void freeSearchFromTheRightMenuShowsItsResults() {
		open();
		View menu = openSearchMenu();
		// Each entry is found by its shown text, and find skips hidden views, so a section's title
		// must be tapped before its entries can be.
		viewWithText(menu, "Recherche libre").performClick();
		viewWithText(menu, "Pays").performClick();
		viewWithText(menu, "Maroc").performClick();
		viewWithText(menu, "Ville").performClick();
		viewWithText(menu, "Casablanca").performClick();
		viewWithText(menu, "Type de contrat").performClick();
		viewWithText(menu, "CDI").performClick();
		((TextView) menu.findViewById(R.id.txt_keyword)).setText("développeur");
		search(menu);
		// Keyword, country, city and contract together match a single offer.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Développeur Java", title(0));
		assertFalse(activity.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void searchResultsPageInTheirOwnModeAndMyProfileGoesBackToPrefs() throws Exception {
		prefs("{\"type\":\"contract_type\",\"value\":\"CDI\"}");
		open();
		View menu = openSearchMenu();
		// Only the free-search mode is chosen, with no filters, so every offer is returned.
		viewWithText(menu, "Recherche libre").performClick();
		search(menu);
		assertEquals("Stage développeur Android", title(2));
		// The free search pages on its own: two pages of ten bring the list to 20 rows.
		scrollToEnd(20);
		assertEquals("Stage ingénieur fibre optique", title(13));

		// The menu is reopened and switched back to profile mode; its search restarts at a first
		// page of ten.
		activity.findViewById(R.id.btn_right_menu).performClick();
		viewWithText(menu, "Selon mon profil").performClick();
		search(menu);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("Chef de projet logiciel", title(1));
	}

	@Test
	public void detailsApplyOnceFavouriteWithUndoAndBackToTheList() {
		open();
		scrollToEnd(20);
		// Row 11 is reachable only after the second page loaded; the status checks below address
		// that offer by the backend id 12.
		tap(11);
		Button apply = (Button) activity.findViewById(R.id.btn_candidature);
		assertEquals("Ingénieur réseau mobile", ((TextView) activity.findViewById(R.id.txt_offer_name)).getText().toString());
		apply.performClick();
		TestBackend.waitFor(() -> activity.getString(R.string.already_applied).equals(apply.getText().toString()));
		assertEquals(1, status(token, 12, "applied"));
		// A second tap on an already applied offer posts nothing, so ws_apply stays at one post.
		apply.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, posts("offers/ws_apply"));

		CheckBox box = (CheckBox) activity.findViewById(R.id.checkbox_favorite);
		// Idling shows the undo view; tapping its "Annuler" entry unchecks the box again.
		box.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		viewWithText(activity.getWindow().getDecorView(), "Annuler").performClick();
		assertFalse(box.isChecked());
		// Four seconds of looper time let the delayed favourite save run; the undone first tap
		// never reaches the backend, so ws_set_favorite is posted once.
		box.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		TestBackend.waitFor(() -> status(token, 12, "favorite") == 1);
		assertEquals(1, posts("offers/ws_set_favorite"));

		// Going back restores the same 20 rows at the same scroll position without a new search,
		// so ws_search stays at two.
		activity.findViewById(R.id.btn_left_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		list = (ListView) activity.findViewById(R.id.list_offers);
		assertEquals(20, list.getAdapter().getCount());
		assertEquals(11, list.getFirstVisiblePosition());
		assertEquals(2, posts("offers/ws_search"));

		tap(11);
		Button again = (Button) activity.findViewById(R.id.btn_candidature);
		TestBackend.waitFor(() -> activity.getString(R.string.already_applied).equals(again.getText().toString()));
		assertTrue(((CheckBox) activity.findViewById(R.id.checkbox_favorite)).isChecked());
	}

	@Test
	public void loadMoreTriedOfflineRunsAgainOnceOnline() {
		// Reaching row 9, the last of the first page, while offline posts nothing; once online,
		// going away and back to the end loads page two, for two searches in all.
		open();
		online(false);
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		online(true);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		scrollToEnd(20);
		assertEquals(2, posts("offers/ws_search"));
	}

	private void prefs(String... params) throws Exception {
		// The given JSON objects are joined into one JSON array, the form ws_set_params takes.
		TestBackend.post("candidates/ws_set_params", "token", token, "params", "[" + String.join(",", params) + "]");
	}

	private void open() {
		activity = Robolectric.buildActivity(ListOffersActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.list_offers);
		// The adapter is set and the list made visible only once the first page has come back.
		TestBackend.waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
	}

	private void scrollToEnd(int count) {
		// Selecting the last row is what triggers loading the next page; the wait then ends once
		// the adapter holds exactly count rows.
		list.setSelection(list.getAdapter().getCount() - 1);
		TestBackend.waitFor(() -> list.getAdapter().getCount() == count);
	}

	private String title(int position) {
		return ((Offer) list.getAdapter().getItem(position)).getTitle();
	}

	/** Taps the row and waits for the offer's status in its details. */
	private void tap(int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// A ListView only has children for its visible rows, so the row's view is found by
		// subtracting the first visible position from position.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
		// The apply button shows the verification text until the offer's status has loaded, so the
		// wait ends once its text changes.
		TestBackend.waitFor(() -> activity.findViewById(R.id.btn_candidature) != null
				&& !activity.getString(R.string.verification).equals(((Button) activity.findViewById(R.id.btn_candidature)).getText().toString()));
	}

	private View openSearchMenu() {
		activity.findViewById(R.id.btn_right_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View menu = activity.findViewById(R.id.menu_right_frame);
		assertTrue(activity.getSlidingMenu().isSecondaryMenuShowing());
		// Three country entries mean the backend's country list has been loaded into the menu.
		TestBackend.waitFor(() -> ((ViewGroup) menu.findViewById(R.id.radio_group_countries)).getChildCount() == 3);
		return menu;
	}

	private void search(View menu) {
		// A search sets a new adapter, so a changed reference shows its results have arrived.
		Object before = list.getAdapter();
		viewWithText(menu, "Rechercher").performClick();
		TestBackend.waitFor(() -> list.getAdapter() != before);
	}

	// <-- Helpers shared with the other offer tests -->

	/** The first visible view under root whose text is the given one; an assertion error if none. */
	static View viewWithText(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("no view shows " + text);
		}
		return view;
	}

	private static View find(View root, String text) {
		// A hidden view hides its whole subtree, so an entry of a closed section, or a duplicate
		// label elsewhere, is never matched.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		// Depth first in child order, so the first match in layout order wins.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View view = find(((ViewGroup) root).getChildAt(i), text);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	/** Connects or disconnects the device's network, as DorvaTraWS.isOnline reads it. */
	static void online(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Changes the state of the current active network info in place rather than replacing it.
		shadowOf(manager.getActiveNetworkInfo()).setConnectionStatus(online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/** How many times the app has posted the given action so far in this test. */
	static int posts(String action) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DorvaTraWS")) {
			// The logged message ends with the posted path, so "offers/ws_search" matches only
			// that action.
			if (item.msg.endsWith("/" + action)) {
				count++;
			}
		}
		return count;
	}

	/** The backend's "applied" or "favorite" flag of an offer for the candidate. */
	static int status(String token, int offer, String key) {
		try {
			return TestBackend.post("offers/ws_offer_status", "token", token, "offer", String.valueOf(offer))
					.getJSONObject("data").getInt(key);
		} catch (Exception e) {
			// Wraps checked exceptions so the method can be called inside waitFor's lambdas.
			throw new IllegalStateException(e);
		}
	}
}
