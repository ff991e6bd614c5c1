/*
 * Drives the sign-up activity under Robolectric through its four phase fragments, either directly
 * or from a Facebook, Google+ or LinkedIn test account, against the in-memory backend that
 * TestBackend starts once per JVM. Each test acts through a Screen wrapped around the activity
 * that setUp builds. It waits for network answers with TestBackend.waitFor, which idles the main
 * looper until a condition holds or 15 seconds pass. Results are checked on views, toasts, dialogs
 * and started intents, and on the backend itself through TestBackend.post. tearDown resets the
 * social SDKs' test state after each test, and restart runs tearDown then setUp to get a fresh
 * screen within one test.
 */
package com.dorvatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import com.dorvatra.activities.HomeActivity;
import com.dorvatra.activities.LoginActivity;
import com.dorvatra.activities.SignUpActivity;
import com.dorvatra.adapters.CitiesAutoCompleteAdapter;
import com.dorvatra.adapters.CountriesAutoCompleteAdapter;
import com.dorvatra.app.R;
import com.dorvatra.fragments.FirstPhaseFragment;
import com.dorvatra.fragments.ForthPhaseFragment;
import com.dorvatra.fragments.SecondPhaseFragment;
import com.dorvatra.fragments.ThirdPhaseFragment;
import com.dorvatra.model.City;
import com.dorvatra.model.Country;
import com.dorvatra.utils.PreferencesUtils;
import com.facebook.Session;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.linkedin.platform.LISessionManager;

import java.awt.image.BufferedImage;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 6 and 7: sign-up in four phases, direct or from a social account.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	private SignUpActivity activity;
	private Screen s;

	@Before
	public void setUp() {
		// The backend starts only on the first call and is then shared by every test in the JVM,
		// so the accounts made here persist across tests; that is why the emails carry
		// System.nanoTime().
		TestBackend.start();
		// setup() takes the activity through create, start and resume and makes it visible; window
		// focus is then given before any click is made.
		activity = Robolectric.buildActivity(SignUpActivity.class).setup().windowFocusChanged(true).get();
		s = new Screen(activity);
	}

	@After
	public void tearDown() {
		// The Facebook, LinkedIn and Google+ accounts are set through static calls, so they
		// outlive the activity. Without this reset, a later test's social button would sign in
		// with this test's account.
		Session.setActiveSession(null);
		Session.setTestAccount(null, null);
		LISessionManager.getInstance(activity).clearSession();
		LISessionManager.setTestAccount(null, null);
		Plus.setTestAccount(null, null);
	}

	@Test
	public void directSignUpWithCvPictureThenLogsIn() throws Exception {
		// A new address on each run, since the shared backend refuses an email that has already
		// signed up (email_taken).
		String email = "yasmine." + System.nanoTime() + "@mail.example";
		s.click(R.id.btn_sign_up);
		fillSecondPhase(email, "secret123", "secret123", "Mar", "Rab");
		s.click(R.id.btn_validate_and_continue);
		// Phase two posts the sign-up; once the answer arrives the third phase shows and the token
		// is already in the preferences.
		TestBackend.waitFor(() -> s.current() instanceof ThirdPhaseFragment);
		String token = PreferencesUtils.readString(activity, TestBackend.PREFS, TestBackend.PREF_TOKEN);
		// The session token must never appear in any log line Robolectric has captured so far.
		assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(token)));

		// CV: a picture from the gallery, then the four choices; until the picture is read, the
		// LinkedIn link is still asked for
		s.click(R.id.txt_cv_library);
		// The gallery entry starts an ACTION_GET_CONTENT intent, which is taken here instead of
		// being answered by a real picker.
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		Uri picture = Uri.parse("content://gallery/my-cv.png");
		// The picture's stream is a pipe with a 65536-byte buffer (1 << 16), registered for the
		// URI before the result is delivered. Nothing is written yet, so the app cannot finish
		// reading until the PNG is written below.
		PipedOutputStream png = new PipedOutputStream();
		shadowOf(activity.getContentResolver()).registerInputStream(picture, new PipedInputStream(png, 1 << 16));
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
		// Kept so its private flags can still be read by reflection once phase four has replaced
		// it as the current fragment.
		Object third = s.current();
		// With all four CV choices set, the only error left on the next validation is the missing
		// LinkedIn link.
		s.chooseCv("CDI", "Chef de projet", "Bac+5", "3-5");
		s.click(R.id.btn_validate_and_continue);
		assertEquals("Veuillez saisir le lien de votre profil LinkedIn.", s.text(R.id.txt_error_cv_linkedin));
		// Writing and then closing the pipe is what lets the app's read end; the 40x60
		// TYPE_INT_RGB image is all black.
		ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "png", png);
		png.close();
		// the picture is scaled and saved off the main thread; a user takes longer than that
		TestBackend.waitFor(() -> Boolean.TRUE.equals(field(third, "mIsCVPhotoEntered")));
		s.click(R.id.btn_validate_and_continue);
		// the parameters and the upload each answer their own listener; phase 4 is open once the upload is done
		TestBackend.waitFor(() -> Boolean.TRUE.equals(field(third, "mIsCVUploadStarted"))
				&& Boolean.TRUE.equals(field(third, "mIsCVUploadFinished")) && s.current() instanceof ForthPhaseFragment);
		assertTrue(s.current() instanceof ForthPhaseFragment);

		// cities of the chosen country, then the success dialog and home
		assertEquals("[Casablanca, Rabat, Marrakech]", AppStartTest.texts(activity.findViewById(R.id.layout_cities)).toString());
		s.clickCity("Casablanca");
		s.clickCity("Marrakech");
		s.click(R.id.btn_validate_and_continue);
		TestBackend.waitFor(() -> successDialog() != null);
		// The OK button of the success dialog is what opens the home screen.
		successDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// cv_file holds a name the backend builds from the account id and a running file counter,
		// so it differs between runs and is masked before comparing. cv_linkedin is sent empty
		// because the CV came from a picture.
		assertEquals("[city=Casablanca, city=Marrakech, contract_type=CDI, cv_file=*, cv_linkedin=, experience=3-5, "
				+ "function=Chef de projet, qualification=Bac+5]", Screen.params(token, false).replaceAll("cv_file=[^,]*", "cv_file=*"));
		// The profile is read straight from the backend with the token, apart from the app, to
		// confirm that the names and the city from phase two were stored.
		JSONObject profile = TestBackend.post("candidates/ws_get", "token", token).getJSONObject("data");
		assertEquals("Yasmine Alaoui Rabat", profile.getString("firstname") + " " + profile.getString("lastname")
				+ " " + profile.getJSONObject("city").getString("label"));

		// the new account logs in
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Screen loginScreen = new Screen(login);
		loginScreen.type(R.id.txt_login, email);
		loginScreen.type(R.id.txt_password, "secret123");
		loginScreen.click(R.id.btn_validate);
		// peek leaves the intent in place, so the next line can still take it with
		// getNextStartedActivity.
		TestBackend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(PreferencesUtils.readBoolean(login, TestBackend.PREFS, TestBackend.PREF_IS_CONNECTED));
	}

	@Test
	public void secondPhaseChecksEachFieldThenShowsTheServersError() throws Exception {
		s.click(R.id.btn_sign_up);
		// Validating the empty form shows all seven required-field messages at once and sends
		// nothing.
		s.click(R.id.btn_validate_and_continue);
		assertEquals("[Veuillez saisir votre email., Veuillez saisir un mot de passe., Veuillez confirmer le mot de passe., "
				+ "Veuillez saisir votre prénom., Veuillez saisir votre nom., Veuillez choisir votre pays., "
				+ "Veuillez choisir votre ville.]", errors().toString());
		// the form scrolls to the first wrong field on the next layout pass, and on no later one (as
		// the keyboard's): it stays where the user scrolls
		ScrollView form = (ScrollView) activity.findViewById(R.id.scroll_view_second_phase);
		// This first layout pass is the one that scrolls to the first wrong field; idleFor runs
		// the posted work and moves the clock 100 ms.
		form.requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		form.scrollTo(0, 250);
		form.requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(250, form.getScrollY());

		// a bad email, a short password, a confirmation that differs, a country and city typed
		// but not picked from the lists
		s.type(R.id.txt_email, "yasmine.mail.example");
		s.type(R.id.txt_password, "short12");
		s.type(R.id.txt_password_confirmation, "short13");
		s.type(R.id.txt_first_name, "Yasmine");
		s.type(R.id.txt_last_name, "Alaoui");
		s.type(R.id.autocomplete_country, "Maroc");
		s.type(R.id.autocomplete_city, "Rabat");
		s.click(R.id.btn_validate_and_continue);
		// Only format errors are shown at this point; the typed-but-unpicked country and city give
		// no message yet.
		assertEquals("[Adresse email invalide., Le mot de passe doit contenir au moins 8 caractères., "
				+ "Les mots de passe ne correspondent pas.]", errors().toString());
		s.type(R.id.txt_email, "yasmine." + System.nanoTime() + "@mail.example");
		s.type(R.id.txt_password, "secret123");
		s.type(R.id.txt_password_confirmation, "secret123");
		s.click(R.id.btn_validate_and_continue);
		// All visible messages are gone, yet the unpicked country and city still keep the form
		// from being sent. After a second of clock the phase is unchanged and no token is stored.
		assertEquals("[]", errors().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(s.current() instanceof SecondPhaseFragment);
		assertNull(PreferencesUtils.readString(activity, TestBackend.PREFS, TestBackend.PREF_TOKEN));

		// a city, then another country: the city is to be chosen again
		fillSecondPhase("yasmine." + System.nanoTime() + "@mail.example", "secret123", "secret123", "Mar", "Rab");
		// Picking France after Rabat drops the chosen city, so only the city message comes back.
		s.pick(R.id.autocomplete_country, "Fra");
		s.click(R.id.btn_validate_and_continue);
		assertEquals("[Veuillez choisir votre ville.]", errors().toString());

		// an email already signed up: the server's message, and the form stays
		fillSecondPhase(TestBackend.newAccount(), "secret123", "secret123", "Mar", "Rab");
		s.click(R.id.btn_validate_and_continue);
		TestBackend.waitFor(() -> "Cette adresse email est déjà utilisée.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(s.current() instanceof SecondPhaseFragment);
	}

	@Test
	public void suggestionsKeepTheCountrysCitiesAndFilterTheItemsSet() {
		s.click(R.id.btn_sign_up);
		s.pick(R.id.autocomplete_country, "Mar");
		s.pick(R.id.autocomplete_city, "Rab");
		// the same country picked again still offers all its cities
		s.pick(R.id.autocomplete_country, "Mar");
		s.pick(R.id.autocomplete_city, "Cas");
		assertEquals("Casablanca", s.text(R.id.autocomplete_city));

		// the items set on an adapter are the ones its filter offers
		((CountriesAutoCompleteAdapter) adapter(R.id.autocomplete_country)).setItems(
				new ArrayList<Country>(List.of(new Country(90, "Sénégal"), new Country(91, "Suisse"))));
		// Suisse exists only among the items set by hand, so picking it shows that the filter
		// reads them rather than an earlier list.
		s.pick(R.id.autocomplete_country, "Sui");
		((CitiesAutoCompleteAdapter) adapter(R.id.autocomplete_city)).setItems(
				new ArrayList<City>(List.of(new City(92, "Genève"), new City(93, "Lausanne"))));
		s.pick(R.id.autocomplete_city, "Lau");
		assertEquals("Suisse Lausanne", s.text(R.id.autocomplete_country) + " " + s.text(R.id.autocomplete_city));
	}

	@Test
	public void cvNeedsEveryChoiceAndTakesTheLinkedInLinkThenAtMostThreeCities() throws Exception {
		s.click(R.id.btn_sign_up);
		fillSecondPhase("yasmine." + System.nanoTime() + "@mail.example", "secret123", "secret123", "Fra", "Lyo");
		s.click(R.id.btn_validate_and_continue);
		TestBackend.waitFor(() -> s.current() instanceof ThirdPhaseFragment);
		String token = PreferencesUtils.readString(activity, TestBackend.PREFS, TestBackend.PREF_TOKEN);

		// Validating with nothing chosen shows the LinkedIn message and makes each of the four
		// choice errors visible.
		s.click(R.id.btn_validate_and_continue);
		assertEquals("Veuillez saisir le lien de votre profil LinkedIn.", s.text(R.id.txt_error_cv_linkedin));
		for (int id : new int[] { R.id.txt_error_type_contrat, R.id.txt_error_type_fonction,
				R.id.txt_error_qualification_level, R.id.txt_error_nb_years_of_experience }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}

		// a failed LinkedIn sign-in says so; the link comes from signing in to LinkedIn
		s.click(R.id.txt_cv_linkedin);
		// No LinkedIn test account is set yet, so this authorize result fails and a toast reports
		// it.
		answer(LISessionManager.AUTHORIZE_ACTION, Activity.RESULT_OK);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("linkedin sign in failed"));
		String url = "https://www.linkedin.com/in/yasmine-alaoui";
		// With the account set before the second tap, that sign-in succeeds, and its
		// publicProfileUrl is what fills the link field.
		LISessionManager.setTestAccount("li-token", new JSONObject().put("firstName", "Yasmine")
				.put("lastName", "Alaoui").put("emailAddress", "yasmine@linkedin.example").put("publicProfileUrl", url));
		s.click(R.id.txt_cv_linkedin);
		// Answered by hand with the same steps as answer, then waitFor idles until the link shows.
		Intent linkedIn = shadowOf(activity).getNextStartedActivity();
		assertEquals(LISessionManager.AUTHORIZE_ACTION, linkedIn.getAction());
		shadowOf(activity).receiveResult(linkedIn, Activity.RESULT_OK, new Intent());
		TestBackend.waitFor(() -> url.equals(s.text(R.id.txt_cv_linkedin)));
		s.chooseCv("Stage", "Développeur", "Bac+3", "0-1");
		s.click(R.id.btn_validate_and_continue);
		TestBackend.waitFor(() -> s.current() instanceof ForthPhaseFragment);

		// no city: nothing is sent; a fourth city is refused
		s.click(R.id.btn_validate_and_continue);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// With no city chosen, nothing is sent: after a second of clock the stored parameters
		// still hold no city entry.
		assertFalse(Screen.params(token, false).contains("city="));
		s.clickCity("Paris");
		s.clickCity("Lyon");
		s.clickCity("Marseille");
		s.clickCity("Toulouse");
		// The fourth tap is refused with this toast, and Toulouse is left unselected.
		assertEquals("Vous pouvez choisir au plus 3 villes.", ShadowToast.getTextOfLatestToast());
		assertEquals("[Paris, Lyon, Marseille]", s.cities(true).toString());
		// Unselecting Lyon frees a place, so Toulouse is then accepted, and Paris, Marseille and
		// Toulouse are the three sent.
		s.clickCity("Lyon");
		s.clickCity("Toulouse");
		s.click(R.id.btn_validate_and_continue);
		TestBackend.waitFor(() -> successDialog() != null);
		// Lyon is absent because the backend drops any city parameter that is not part of the
		// latest selection.
		assertEquals("[city=Marseille, city=Paris, city=Toulouse, contract_type=Stage, cv_linkedin=" + url
				+ ", experience=0-1, function=Développeur, qualification=Bac+3]", Screen.params(token, false));
	}

	@Test
	public void socialButtonsLeadToTheSecondPhaseFilledWithTheAccount() throws Exception {
		// Facebook
		Session.setTestAccount("fb-token", new JSONObject().put("first_name", "Karim").put("last_name", "Haddad")
				.put("email", "karim@facebook.example"));
		s.click(R.id.btn_facebook);
		answer(Session.LOGIN_ACTION, Activity.RESULT_OK);
		TestBackend.waitFor(() -> s.current() instanceof SecondPhaseFragment);
		assertEquals("karim@facebook.example Karim Haddad", secondPhaseNames());

		// another Facebook account on the same device: its own names
		restart();
		Session.setTestAccount("fb-token-2", new JSONObject().put("first_name", "Leila").put("last_name", "Amrani")
				.put("email", "leila@facebook.example"));
		s.click(R.id.btn_facebook);
		answer(Session.LOGIN_ACTION, Activity.RESULT_OK);
		TestBackend.waitFor(() -> s.current() instanceof SecondPhaseFragment);
		assertEquals("leila@facebook.example Leila Amrani", secondPhaseNames());

		// Google+: the account chooser, then the connection
		restart();
		s.click(R.id.btn_google_plus);
		// The Google+ account is set only after the tap, just before the sign-in result is
		// answered; the person's given and family names fill the form.
		Plus.setTestAccount("nadia@gmail.example", new Person("g1", "Nadia Sefrioui", "Nadia", "Sefrioui", null));
		answer(ConnectionResult.SIGN_IN_ACTION, Activity.RESULT_OK);
		TestBackend.waitFor(() -> s.current() instanceof SecondPhaseFragment);
		assertEquals("nadia@gmail.example Nadia Sefrioui", secondPhaseNames());

		// LinkedIn
		restart();
		LISessionManager.setTestAccount("li-token", new JSONObject().put("firstName", "Omar").put("lastName", "Tazi")
				.put("emailAddress", "omar@linkedin.example"));
		s.click(R.id.btn_linkedin);
		answer(LISessionManager.AUTHORIZE_ACTION, Activity.RESULT_OK);
		TestBackend.waitFor(() -> s.current() instanceof SecondPhaseFragment);
		assertEquals("omar@linkedin.example Omar Tazi", secondPhaseNames());
	}

	@Test
	public void socialSignInWithoutAnAccountStaysOnTheFirstPhase() throws Exception {
		// tearDown has cleared every test account, so each provider's sign-in ends without one.
		s.click(R.id.btn_facebook);
		answer(Session.LOGIN_ACTION, Activity.RESULT_OK);
		s.click(R.id.btn_google_plus);
		// The Google+ chooser is cancelled here rather than answered with OK.
		answer(ConnectionResult.SIGN_IN_ACTION, Activity.RESULT_CANCELED);
		s.click(R.id.btn_linkedin);
		answer(LISessionManager.AUTHORIZE_ACTION, Activity.RESULT_OK);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("linkedin sign in failed"));
		// None of the three attempts leaves the first phase.
		assertTrue(s.current() instanceof FirstPhaseFragment);
	}

	// <-- Helpers -->

	/** A fresh sign-up screen, the sign-in services' state reset. */
	private void restart() {
		// The order matters: tearDown still uses the old activity for the LinkedIn session manager
		// before setUp replaces it. The backend and its accounts are kept.
		tearDown();
		setUp();
	}

	/** Answers the sign-in screen the app started, by its action. */
	private void answer(String action, int resultCode) {
		// Takes the next started intent and fails at once if the app started anything other than
		// the expected sign-in action.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(action, started.getAction());
		shadowOf(activity).receiveResult(started, resultCode, new Intent());
		// Runs what the result posted on the main thread, so the caller sees the app's reaction
		// without stepping the looper itself.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String secondPhaseNames() {
		return s.text(R.id.txt_email) + " " + s.text(R.id.txt_first_name) + " " + s.text(R.id.txt_last_name);
	}

	private void fillSecondPhase(String email, String password, String confirmation, String country, String city) {
		// The names are always Yasmine Alaoui. Country and city are prefixes given to s.pick; for
		// example "Mar" and "Rab" end up stored as Rabat in the direct sign-up test.
		s.type(R.id.txt_email, email);
		s.type(R.id.txt_password, password);
		s.type(R.id.txt_password_confirmation, confirmation);
		s.type(R.id.txt_first_name, "Yasmine");
		s.type(R.id.txt_last_name, "Alaoui");
		s.pick(R.id.autocomplete_country, country);
		s.pick(R.id.autocomplete_city, city);
	}

	/** The error messages the second phase shows. */
	private List<String> errors() {
		List<String> errors = new ArrayList<String>();
		// The seven error views are read in form order, so the expected lists follow the form from
		// email down to city.
		for (int id : new int[] { R.id.txt_error_email, R.id.txt_error_password, R.id.txt_error_password_confirmation,
				R.id.txt_error_first_name, R.id.txt_error_last_name, R.id.txt_error_country, R.id.txt_error_city }) {
			errors.addAll(AppStartTest.texts(activity.findViewById(id)));
		}
		return errors;
	}

	private ListAdapter adapter(int id) {
		return ((AutoCompleteTextView) activity.findViewById(id)).getAdapter();
	}

	/** The sign-up's success dialog, once shown. */
	private static Dialog successDialog() {
		// Only the latest dialog is checked. It counts as the success dialog only while it is
		// showing and holds an R.id.btn_ok view; any other case gives null, so waitFor keeps
		// idling.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_ok) != null ? dialog : null;
	}

	private static Object field(Object object, String name) {
		try {
			// getDeclaredField looks only at the object's own class, not its superclasses.
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(object);
		} catch (ReflectiveOperationException e) {
			// A missing field becomes an IllegalStateException, which ends a surrounding waitFor
			// at once instead of letting it time out.
			throw new IllegalStateException(e);
		}
	}
}
