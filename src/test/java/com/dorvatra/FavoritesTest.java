/*
 * Checks the favourite offers screen against the test backend. The list shows ten favourites a
 * page. A row's checkbox removes its offer only once the undo snack bar's time runs out. A load
 * tried offline runs again once online. An account with no favourites shows the empty view. Each
 * test logs in first. openTwelveFavourites stores its favourites through the backend before
 * building the activity, so the first load already sees them.
 */
package com.dorvatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dorvatra.activities.FavoriteOffersActivity;
import com.dorvatra.app.R;
import com.dorvatra.model.Offer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 11: the favourite offers, ten a page, and the favourite box on each row with its undo snack
 * bar.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	private String token;
	private FavoriteOffersActivity activity;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		token = TestBackend.logIn(RuntimeEnvironment.getApplication());
	}

	@Test
	public void favouritesPageAndARowsBoxRemovesItsOfferUnlessUndone() throws Exception {
		ListView list = openTwelveFavourites();
		assertEquals(10, list.getAdapter().getCount());
		// Row 9, the last of the first page, starts the load of the second page, which holds two
		// offers.
		list.setSelection(9);
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("Chef de projet monétique", ((Offer) list.getAdapter().getItem(10)).getTitle());

		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Row 0 shows offer 1, stored as a favourite, so its box starts checked.
		CheckBox box = (CheckBox) list.getChildAt(0).findViewById(R.id.checkbox_favorite);
		assertTrue(box.isChecked());
		box.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		assertTrue(AppStartTest.texts(decor).contains("Offre supprimée des favoris"));
		// Undo comes before the snack bar's time ends. After four idle seconds the box is checked
		// again, and no favourite request was ever sent.
		OffersTest.viewWithText(decor, "Annuler").performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(box.isChecked());
		assertEquals(0, OffersTest.posts("offers/ws_set_favorite"));

		// Left without undo, the four idle seconds let the change go out. Offer 1 stops being a
		// favourite, while offer 2 keeps its state.
		box.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		TestBackend.waitFor(() -> OffersTest.status(token, 1, "favorite") == 0);
		assertFalse(box.isChecked());
		assertEquals(1, OffersTest.status(token, 2, "favorite"));
		// scrolled away and back, the row shows the offer's new state
		list.setSelection(11);
		shadowOf(Looper.getMainLooper()).idle();
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Reads the box from the newly bound row view, not from the one clicked earlier.
		assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox_favorite)).isChecked());
	}

	@Test
	public void loadMoreTriedOfflineRunsAgainOnceOnline() throws Exception {
		ListView list = openTwelveFavourites();
		OffersTest.online(false);
		list.setSelection(9);
		// Only 100 ms are idled while offline, enough for the load to be tried and fail.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		OffersTest.online(true);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Scrolling back to row 9 once online must fetch the second page after all.
		list.setSelection(9);
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 12);
	}

	@Test
	public void noFavouritesShowTheEmptyResultView() {
		// No favourite is stored in this test, so the first load returns nothing.
		activity = Robolectric.buildActivity(FavoriteOffersActivity.class).setup().get();
		View empty = activity.findViewById(R.id.layout_empty_result_offers);
		TestBackend.waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.list_offers).getVisibility());
	}

	/** Twelve favourites stored, the screen opened on its first page. */
	private ListView openTwelveFavourites() throws Exception {
		for (int offer = 1; offer <= 12; offer++) {
			// Offers 1 to 12 are marked favourite with fav set to 1.
			TestBackend.post("offers/ws_set_favorite", "token", token, "offer", String.valueOf(offer), "fav", "1");
		}
		activity = Robolectric.buildActivity(FavoriteOffersActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list_offers);
		TestBackend.waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
		return list;
	}
}
