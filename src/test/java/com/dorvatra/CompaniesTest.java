/*
 * Drives the companies screen under Robolectric against the test backend. Each test logs in, opens
 * the grid and waits for its adapter. It then scrolls, taps, searches or presses back, and checks
 * the grid, the details fragment, its map and the offers list. The grid holds ten companies on its
 * first page, and scrolling to the last row loads two more, for twelve. The helpers share
 * mActivity and mGrid, which the @Before method sets. They idle the main looper so that queued UI
 * work runs before the assertions read views.
 */
package com.dorvatra;

import static com.dorvatra.AppStartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatra.activities.CompaniesActivity;
import com.dorvatra.app.R;
import com.dorvatra.fragments.CompanyDetailsFragment;
import com.dorvatra.model.Company;
import com.dorvatra.view.CustomMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Jobs 12 to 14: the company grid, paged with its offer-count badges; the company search of the
 * right menu; a company's details with its map and its offers.
 */
@RunWith(RobolectricTestRunner.class)
public class CompaniesTest {

	/**
	 * Session token from the login in setUp. Tests reuse it to ask the backend directly for the
	 * numbers the screen should show.
	 */
	private String mToken;
	private CompaniesActivity mActivity;
	/**
	 * Grid used by every helper. A test that navigates away and comes back must re-read it,
	 * because the views may be new.
	 */
	private GridView mGrid;

	/**
	 * The backend starts and the login stores a token before the activity is built, so the screen
	 * opens already connected. The wait holds until the first page has arrived and the grid is
	 * visible.
	 */
	@Before
	public void openGrid() throws Exception {
		TestBackend.start();
		mToken = TestBackend.logIn(RuntimeEnvironment.getApplication());
		mActivity = Robolectric.buildActivity(CompaniesActivity.class).setup().get();
		mGrid = mActivity.findViewById(R.id.grid_companies);
		TestBackend.waitFor(() -> mGrid.getAdapter() != null && mGrid.getVisibility() == View.VISIBLE);
	}

	@Test
	public void gridPagesCompaniesWithBadgesAndOpensDetails() throws Exception {
		List<String> screen = texts(mActivity.getWindow().getDecorView());
		// Company 1's offer count comes from the backend, so the badge text is compared with live
		// data rather than a fixed number.
		int atlasOffers = TestBackend.post("companies/ws_get", "token", mToken, "company", "1")
				.getJSONObject("data").getInt("nb_offers");
		assertTrue(screen.toString(), screen.containsAll(List.of(String.valueOf(atlasOffers), "Atlas Logiciels", "Oasis Numérique")));
		// The first page holds ten companies.
		assertEquals(10, mGrid.getAdapter().getCount());
		// Child indexes equal adapter positions only while the grid sits at the top. Here index 0
		// is Atlas and index 5 is Oasis.
		View atlas = mGrid.getChildAt(0);
		View oasis = mGrid.getChildAt(5);
		// The two badges must differ. The check is on which drawable resource created each
		// background: orange for Atlas, gray for Oasis.
		assertEquals(R.drawable.circle_orange, shadowOf(atlas.findViewById(R.id.btn_badge_nb_offers).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.circle_gray, shadowOf(oasis.findViewById(R.id.btn_badge_nb_offers).getBackground()).getCreatedFromResId());

		// Selecting the last row starts the second page's load, which brings the count from ten to
		// twelve.
		scrollToBottom();
		TestBackend.waitFor(() -> mGrid.getAdapter().getCount() == 12);
		assertTrue(texts(mGrid).contains("Atlantique Assurances"));

		// Position 10 is the first company of the second page.
		tap(10);
		assertTrue(texts(mActivity.getWindow().getDecorView()).contains("Lumière Logiciels"));
	}

	@Test
	public void backFromDetailsKeepsTheLoadedPagesAndPosition() {
		scrollToBottom();
		TestBackend.waitFor(() -> mGrid.getAdapter().getCount() == 12);
		// first > 0 proves the grid really scrolled, so the position check after back is
		// meaningful.
		int first = mGrid.getFirstVisiblePosition();
		assertTrue(first > 0);
		tap(11);
		assertTrue(texts(mActivity.getWindow().getDecorView()).contains("Atlantique Assurances"));

		// Back pops the details. The grid, found again, must keep both pages and the same first
		// visible row instead of reloading page one.
		mActivity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = mActivity.findViewById(R.id.grid_companies);
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals(first, grid.getFirstVisiblePosition());
		assertTrue(texts(grid).contains("Atlantique Assurances"));
	}

	@Test
	public void loadMoreTriedOfflineRunsAgainOnceOnline() {
		// A load-more asked while offline must not be dropped. Back at the top and then at the
		// bottom again, online, the second page must still arrive.
		OffersTest.online(false);
		scrollToBottom();
		OffersTest.online(true);
		mGrid.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		scrollToBottom();
		TestBackend.waitFor(() -> mGrid.getAdapter().getCount() == 12);
	}

	@Test
	public void backWhileTheDetailsLoadGoesBackToTheGrid() {
		// Clicks without waiting for the details, then presses back while their request is still
		// running.
		mGrid.performItemClick(mGrid.getChildAt(0), 0, mGrid.getAdapter().getItemId(0));
		mActivity.getSupportFragmentManager().executePendingTransactions();
		mActivity.onBackPressed();
		// Waits until the fragment logs exactly one finish of that request. The late response then
		// lands after back, and the grid's search label must still show.
		TestBackend.waitFor(() -> logged(CompanyDetailsFragment.TAG, "onFinish() getCompanyDetails") == 1);
		assertTrue(texts(mActivity.getWindow().getDecorView()).contains("Rechercher une entreprise"));
	}

	@Test
	public void aCompanysOffersPageInTheCompanysMode() throws Exception {
		tap(1);
		mActivity.findViewById(R.id.btn_see_offers).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = mActivity.findViewById(R.id.list_offers);
		TestBackend.waitFor(() -> list.getAdapter() != null);
		// Selecting the last row of the company's offers pulls their next page. The second logged
		// finish marks that page, after which six offers are listed.
		list.setSelection(list.getAdapter().getCount() - 1);
		TestBackend.waitFor(() -> logged("ListOffersFragment", "onFinish() getListOffers") == 2);
		assertEquals(6, list.getAdapter().getCount());
	}

	@Test
	public void searchShowsTheHeldCompaniesWhoseTitleHasTheKeyword() {
		// Both pages are loaded first, so the search runs over all twelve held companies.
		scrollToBottom();
		TestBackend.waitFor(() -> mGrid.getAdapter().getCount() == 12);

		mActivity.findViewById(R.id.btn_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The search button opens the secondary sliding menu, and sending a search closes it
		// again.
		assertTrue(mActivity.getSlidingMenu().isSecondaryMenuShowing());
		// The upper-case keyword still matches the mixed-case titles, so matching ignores case.
		search("LOGICIELS");
		assertFalse(mActivity.getSlidingMenu().isSecondaryMenuShowing());
		assertEquals(List.of("Atlas Logiciels", "Lumière Logiciels"), titles());
	}

	@Test
	public void searchFindsOnlyLoadedPagesAndEmptyKeywordGivesBackPaging() {
		mActivity.findViewById(R.id.btn_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the first page is held: the second page's "Lumière Logiciels" is not found.
		search("logiciels");
		assertEquals(List.of("Atlas Logiciels"), titles());
		// A keyword that matches nothing empties the grid.
		search("nulle part");
		assertEquals(0, mGrid.getAdapter().getCount());

		// An empty keyword restores the ten companies of the first page, and scrolling pages
		// again.
		search("");
		assertEquals(10, mGrid.getAdapter().getCount());
		scrollToBottom();
		TestBackend.waitFor(() -> mGrid.getAdapter().getCount() == 12);
	}

	@Test
	public void detailsShowMapMarkerAndTheCompanysOffers() throws Exception {
		tap(1);
		List<String> screen = texts(mActivity.getWindow().getDecorView());
		assertTrue(screen.toString(), screen.containsAll(List.of("Banque Méridienne", "France - Paris",
				"Banque & Finance", "1800 salariés en CDI")));

		// Position 1 is Banque Méridienne. Its map must have exactly one marker and one camera
		// update.
		GoogleMap map = openMap("Banque Méridienne", 48.8698, 2.3311);
		assertEquals(1, map.getCameraUpdates().size());
		mActivity.findViewById(R.id.btn_close_map).performClick();
		// One second of clock time is idled so that delayed work behind the close button runs
		// before the layout is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, mActivity.findViewById(R.id.layout_map).getVisibility());

		mActivity.findViewById(R.id.btn_see_offers).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The expected offer count is the backend's own answer for company 2 in company mode.
		int offers = TestBackend.post("offers/ws_search", "token", mToken, "mode", "company", "data", "2")
				.getJSONArray("data").length();
		ListView list = mActivity.findViewById(R.id.list_offers);
		TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == offers);

		// The header's left button steps back here. The first press returns to the details, found
		// by their offers button text. The second press returns to the grid, found by its search
		// label.
		mActivity.findViewById(R.id.btn_left_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TestBackend.waitFor(() -> texts(mActivity.getWindow().getDecorView()).contains("Voir les offres"));
		mActivity.findViewById(R.id.btn_left_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TestBackend.waitFor(() -> texts(mActivity.getWindow().getDecorView()).contains("Rechercher une entreprise"));

		// a second company opened in the same screen: its own map and marker
		mGrid = mActivity.findViewById(R.id.grid_companies);
		// Position 0 is Atlas. Its map must again hold one marker only, with Atlas's coordinates,
		// not Banque Méridienne's.
		tap(0);
		openMap("Atlas Logiciels", 33.5731, -7.5898);
	}

	@Test
	public void aLocationWithoutACommaStillGivesTheCompany() throws Exception {
		// The location has no comma to split into latitude and longitude. The constructor must
		// still read the title and the order.
		Company company = new Company(new JSONObject("{\"id\":1,\"title\":\"Atlas Logiciels\",\"location\":\"33.5731\",\"order\":1}"));
		assertEquals("Atlas Logiciels 1", company.getTitle() + " " + company.getOrder());
	}

	/** Opens the details' map and checks that it holds the one marker of the company shown. */
	private GoogleMap openMap(String company, double latitude, double longitude) {
		mActivity.findViewById(R.id.btn_show_map).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The map fragment is looked up by the tag that the details fragment declares.
		GoogleMap map = ((CustomMapFragment) mActivity.getSupportFragmentManager()
				.findFragmentByTag(CompanyDetailsFragment.TAG_CUSTOM_MAP_FRAGMENT)).getMap();
		assertEquals(1, map.getMarkers().size());
		Marker marker = map.getMarkers().get(0);
		assertEquals(company, marker.getTitle());
		// Coordinates are compared within 1e-9 to allow for double rounding.
		assertEquals(latitude, marker.getPosition().latitude, 1e-9);
		assertEquals(longitude, marker.getPosition().longitude, 1e-9);
		// The address line of the map shows the company's name.
		assertEquals(company, ((TextView) mActivity.findViewById(R.id.txt_company_address)).getText().toString());
		return map;
	}

	private void scrollToBottom() {
		// Selecting the last adapter position puts the grid at its bottom, which the paging tests
		// rely on to start the next page. Idling runs the resulting UI work.
		mGrid.setSelection(mGrid.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a company of the grid and waits for its details. */
	private void tap(int position) {
		// getChildAt takes an index among the visible children, so the first visible position is
		// subtracted. For example, position 11 with first visible 6 taps child 5.
		mGrid.performItemClick(mGrid.getChildAt(position - mGrid.getFirstVisiblePosition()), position, mGrid.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
		// The details are ready once their progress bar is gone.
		TestBackend.waitFor(() -> mActivity.findViewById(R.id.progress_bar_company_details).getVisibility() == View.GONE);
	}

	private void search(String keyword) {
		// The keyword field and search button belong to the right menu fragment's view, not the
		// activity's layout.
		View menu = mActivity.getRightMenuFragment().getView();
		((EditText) menu.findViewById(R.id.txt_keyword)).setText(keyword);
		menu.findViewById(R.id.btn_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static long logged(String tag, String message) {
		// Counts only log lines of the tag whose message equals the text exactly.
		return ShadowLog.getLogsForTag(tag).stream().filter(item -> message.equals(item.msg)).count();
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < mGrid.getAdapter().getCount(); i++) {
			// Titles are collected in adapter order, so assertions also check the order of the
			// results.
			titles.add(((Company) mGrid.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}
}
