/*
 * Runs the home screen against the test backend. setUp logs in, opens home and waits until the job
 * of the day's title shows. The tests tap the company of the week and the job of the day, then
 * check which fragment fills the container. They press back to finish the activity. They also
 * toggle the job card's favourite box and check that the backend sees the change only once the
 * undo snack bar closes without undo.
 */
package com.dorvatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvatra.activities.HomeActivity;
import com.dorvatra.app.R;
import com.dorvatra.fragments.CompanyDetailsFragment;
import com.dorvatra.fragments.OfferDetailsFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 2, home: the company of the week and the job of the day open their details; the job card's
 * favourite box sends its change once its undo snack bar hides by itself, and nothing on undo.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private String token;
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		token = TestBackend.logIn(RuntimeEnvironment.getApplication());
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The job card's title, as the card shows it, marks the home data as loaded.
		TestBackend.waitFor(() -> AppStartTest.texts(home.getWindow().getDecorView()).contains("DÉVELOPPEUR MOBILE BANCAIRE"));
	}

	@Test
	public void spotlightCardsOpenTheirDetails() {
		home.findViewById(R.id.include_layout_company_of_week).performClick();
		// The company name is compared ignoring case.
		TestBackend.waitFor(() -> current() instanceof CompanyDetailsFragment
				&& "Sahel Télécom".equalsIgnoreCase(text(R.id.txt_company_name)));

		home.onBackPressed();
		TestBackend.waitFor(() -> AppStartTest.texts(home.getWindow().getDecorView()).contains("DÉVELOPPEUR MOBILE BANCAIRE"));
		home.findViewById(R.id.include_layout_job_of_day).performClick();
		// The offer details count as loaded once the apply button shows its label.
		TestBackend.waitFor(() -> current() instanceof OfferDetailsFragment
				&& home.getString(R.string.apply).equals(text(R.id.btn_candidature)));
		assertEquals("Développeur mobile bancaire", text(R.id.txt_offer_name));
	}

	@Test
	public void backOnHomeClosesIt() {
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void jobFavouriteIsSentOnlyWhenTheSnackBarHidesWithoutUndo() throws Exception {
		CheckBox box = (CheckBox) home.findViewById(R.id.include_layout_job_of_day).findViewById(R.id.checkbox_favorite);
		box.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The undo view is found by its text in the whole window.
		View undo = OffersTest.viewWithText(home.getWindow().getDecorView(), "Annuler");
		assertTrue(AppStartTest.texts(home.getWindow().getDecorView())
				.contains("L'offre Développeur mobile bancaire est ajoutée comme favoris"));
		// After undo and four idle seconds, the box is unchecked and no favourite request was
		// sent.
		undo.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(box.isChecked());
		assertEquals(0, OffersTest.posts("offers/ws_set_favorite"));

		// Left to time out, the second click stores offer 7, the job of the day here, as a
		// favourite.
		box.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		TestBackend.waitFor(() -> OffersTest.status(token, 7, "favorite") == 1);
		assertTrue(box.isChecked());

		// The details show the stored favourite from the offer's status, with no snack bar.
		home.findViewById(R.id.include_layout_job_of_day).performClick();
		// The same apply-label wait shows the offer details have loaded.
		TestBackend.waitFor(() -> home.getString(R.string.apply).equals(text(R.id.btn_candidature)));
		assertTrue(((CheckBox) home.findViewById(R.id.checkbox_favorite)).isChecked());
		assertFalse(AppStartTest.texts(home.getWindow().getDecorView()).contains("Offre ajoutée aux favoris"));
	}

	private Fragment current() {
		// The fragment currently placed in the activity's container.
		return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private String text(int id) {
		View view = home.findViewById(id);
		// Returns null while the view is not in the hierarchy, so the waits can poll before the
		// details exist.
		return view == null ? null : ((TextView) view).getText().toString();
	}
}
