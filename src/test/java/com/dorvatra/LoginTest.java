/*
 * Covers login, password reset and the end of a session the backend rejects, each test against the
 * test backend started in setUp. The login tests type into fields, then click or press Done. They
 * read the started intent, the stored preferences and the latest toast. Invalid fields are
 * detected through the animations recorded on the field views. assertSessionEnds stores a token
 * the backend never issued and opens a screen. It then checks that login starts with a cleared
 * task and that the stored session is gone.
 */
package com.dorvatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dorvatra.activities.CompaniesActivity;
import com.dorvatra.activities.FavoriteOffersActivity;
import com.dorvatra.activities.HomeActivity;
import com.dorvatra.activities.ListOffersActivity;
import com.dorvatra.activities.LoginActivity;
import com.dorvatra.activities.MyProfileActivity;
import com.dorvatra.activities.PasswordForgottenActivity;
import com.dorvatra.app.R;
import com.dorvatra.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 4, 5 and 18: login, password reset, and the end of a session the backend no longer knows.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Preference key under which the password is stored, used as it stands.
	 */
	private static final String PREF_PASSWORD = "45_tgtejoerkzr,f\u00f9'";

	@Before
	public void setUp() {
		TestBackend.start();
	}

	// <-- Job 4: login -->

	@Test
	public void validAccountReachesHomeWithTheTokenStored() throws Exception {
		String email = TestBackend.newAccount();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The spaces around the email must be trimmed, because the account's stored mail equals
		// the bare email.
		type(login, R.id.txt_login, " " + email + " ");
		type(login, R.id.txt_password, "secret12");
		click(login, R.id.btn_validate);
		TestBackend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

		Intent home = shadowOf(login).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		String token = PreferencesUtils.readString(login, TestBackend.PREFS, TestBackend.PREF_TOKEN);
		assertTrue(PreferencesUtils.readBoolean(login, TestBackend.PREFS, TestBackend.PREF_IS_CONNECTED));
		assertEquals("secret12", PreferencesUtils.readString(login, TestBackend.PREFS, PREF_PASSWORD));
		assertEquals(email, TestBackend.post("candidates/ws_get", "token", token).getJSONObject("data").getString("mail"));
		// No log line may contain the token.
		assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(token)));
		// Home built from the started intent shows the logged-in menu, with its logout item.
		HomeActivity homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		assertNotNull(homeScreen.getLeftMenuFrag().getView().findViewById(R.id.layout_menu_logout));
	}

	@Test
	public void badFieldsShakeAndServerErrorsAreShown() throws Exception {
		String email = TestBackend.newAccount();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The shake is checked on each field's parent, so those views are what shaken inspects.
		View emailField = (View) login.findViewById(R.id.txt_login).getParent();
		View passwordField = (View) login.findViewById(R.id.txt_password).getParent();

		// The address is refused before any request. Only the email field shakes.
		type(login, R.id.txt_login, "candidate@mail");
		type(login, R.id.txt_password, "secret12");
		click(login, R.id.btn_validate);
		assertTrue(shaken(emailField));
		assertFalse(shaken(passwordField));

		type(login, R.id.txt_login, email);
		// An empty password shakes only the password field, and no toast appears.
		type(login, R.id.txt_password, "");
		click(login, R.id.btn_validate);
		assertFalse(shaken(emailField));
		assertTrue(shaken(passwordField));
		assertNull(ShadowToast.getLatestToast());

		// The keyboard's Done key sends like the button.
		type(login, R.id.txt_password, "wrong-password");
		done(login, R.id.txt_password);
		// A wrong password shows the server's message, opens nothing and stores no token.
		TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Mot de passe incorrect.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(PreferencesUtils.readString(login, TestBackend.PREFS, TestBackend.PREF_TOKEN));

		click(login, R.id.layout_password_forgotten);
		assertEquals(PasswordForgottenActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	// <-- Job 5: password reset -->

	@Test
	public void knownEmailGetsTheResetToastAndTheScreenCloses() throws Exception {
		String email = TestBackend.newAccount();
		PasswordForgottenActivity reset = Robolectric.buildActivity(PasswordForgottenActivity.class).setup().get();
		type(reset, R.id.txt_email, email);
		click(reset, R.id.btn_validate);
		TestBackend.waitFor(reset::isFinishing);
		assertEquals(reset.getString(R.string.message_password_forgotten_email_sent_successfully),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resetRefusesEmptyBadAndUnknownEmails() throws Exception {
		PasswordForgottenActivity reset = Robolectric.buildActivity(PasswordForgottenActivity.class).setup().get();
		View field = reset.findViewById(R.id.txt_email);
		// An empty email and one without an at sign both shake and show the empty-fields toast.
		// The toast is reset each round, so each check sees its own.
		for (String email : new String[] { "", "no-at-sign.example" }) {
			ShadowToast.reset();
			type(reset, R.id.txt_email, email);
			click(reset, R.id.btn_validate);
			assertTrue(email, shaken(field));
			assertEquals(reset.getString(R.string.empty_fields), ShadowToast.getTextOfLatestToast());
		}

		ShadowToast.reset();
		// An unknown email reaches the backend, which answers with its message, and the screen
		// stays open.
		type(reset, R.id.txt_email, "nobody@mail.example");
		done(reset, R.id.txt_email);
		TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Aucun compte n'est associé à cette adresse email.", ShadowToast.getTextOfLatestToast());
		assertFalse(reset.isFinishing());
	}

	// <-- Job 18: session end -->

	@Test
	public void unknownTokenLogsOutAndOpensLogin() {
		assertSessionEnds(ListOffersActivity.class);
	}

	@Test
	public void unknownTokenOnOtherScreensEndsTheSessionToo() {
		assertSessionEnds(MyProfileActivity.class);
		assertSessionEnds(CompaniesActivity.class);
		assertSessionEnds(FavoriteOffersActivity.class);
	}

	private static void assertSessionEnds(Class<? extends Activity> screen) {
		Context context = RuntimeEnvironment.getApplication();
		// A token the backend never gave, with the connected flag set, makes the screen's first
		// request fail.
		PreferencesUtils.writeString(context, TestBackend.PREFS, TestBackend.PREF_TOKEN, "token-the-backend-never-gave");
		PreferencesUtils.writeBoolean(context, TestBackend.PREFS, TestBackend.PREF_IS_CONNECTED, true);
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		TestBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getSimpleName(), LoginActivity.class.getName(), login.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TASK drops the screens below, so back cannot return into the ended
		// session.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertNull(PreferencesUtils.readString(context, TestBackend.PREFS, TestBackend.PREF_TOKEN));
		assertFalse(PreferencesUtils.readBoolean(context, TestBackend.PREFS, TestBackend.PREF_IS_CONNECTED));
	}

	/** True when the view was shaken since the last call. */
	private static boolean shaken(View view) {
		boolean shaken = !shadowOf(view).getAnimations().isEmpty();
		// Clearing the recorded animations is what makes the next call report only new shakes.
		shadowOf(view).clearAnimations();
		return shaken;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void done(Activity activity, int id) {
		((EditText) activity.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The Done action is handled on the main looper, and idling lets it start the request.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity activity, int id) {
		// Fails when the view has no click listener.
		assertTrue(activity.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
