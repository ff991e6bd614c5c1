/*
 * Drives the left sliding menu shared by the screens, in both its forms. The logged-in test stores
 * a token and a password and opens the infos screen. It taps each item, then opens the logout
 * dialog twice. The no button keeps the session, and the yes button clears the token, password and
 * connected flag and opens login. The logged-out test marks the user connected without a token and
 * checks that the menu lacks logout and opens login, sign-up and infos. In assertOpens, a null
 * class means the item starts nothing.
 */
package com.dorvatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dorvatra.activities.BaseActivity;
import com.dorvatra.activities.CompaniesActivity;
import com.dorvatra.activities.FavoriteOffersActivity;
import com.dorvatra.activities.HomeActivity;
import com.dorvatra.activities.InfosActivity;
import com.dorvatra.activities.ListOffersActivity;
import com.dorvatra.activities.LoginActivity;
import com.dorvatra.activities.MyProfileActivity;
import com.dorvatra.activities.SignUpActivity;
import com.dorvatra.app.R;
import com.dorvatra.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 3, the left menu behind every screen: the logged-out and the logged-in menu, each item
 * opening its screen, and logout through its confirm dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private static final String PREF_PASSWORD = "45_tgtejoerkzr,f\u00f9'";

	@Before
	public void setUp() {
		TestBackend.start();
	}

	@Test
	public void loggedInMenuOpensEachScreenAndLogoutAsksThenEndsTheSession() throws Exception {
		String token = TestBackend.logIn(RuntimeEnvironment.getApplication());
		// The password is written so that logout can be seen clearing it.
		PreferencesUtils.writeString(RuntimeEnvironment.getApplication(), TestBackend.PREFS, PREF_PASSWORD, "secret12");
		InfosActivity infos = Robolectric.buildActivity(InfosActivity.class).setup().get();
		View menu = infos.getLeftMenuFrag().getView();
		// The logged-in menu has no login item.
		assertNull(menu.findViewById(R.id.layout_menu_login));

		assertOpens(infos, R.id.layout_menu_home, HomeActivity.class);
		assertOpens(infos, R.id.layout_menu_search, ListOffersActivity.class);
		assertOpens(infos, R.id.layout_menu_company, CompaniesActivity.class);
		assertOpens(infos, R.id.layout_menu_profile, MyProfileActivity.class);
		assertOpens(infos, R.id.layout_menu_favorite, FavoriteOffersActivity.class);
		// The info item on the infos screen itself starts nothing.
		assertOpens(infos, R.id.layout_menu_info, null);

		Dialog dialog = logoutDialog(infos);
		// The no button closes the dialog and leaves the token in place.
		click(dialog.findViewById(R.id.btn_no));
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(infos).getNextStartedActivity());
		assertEquals(token, PreferencesUtils.readString(infos, TestBackend.PREFS, TestBackend.PREF_TOKEN));

		// The yes button clears every session value and starts login.
		click(logoutDialog(infos).findViewById(R.id.btn_yes));
		Intent login = shadowOf(infos).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertNull(PreferencesUtils.readString(infos, TestBackend.PREFS, TestBackend.PREF_TOKEN));
		assertNull(PreferencesUtils.readString(infos, TestBackend.PREFS, PREF_PASSWORD));
		assertFalse(PreferencesUtils.readBoolean(infos, TestBackend.PREFS, TestBackend.PREF_IS_CONNECTED));
		LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		// Login built from that intent shows the logged-out menu, with its login item.
		assertNotNull(loginScreen.getLeftMenuFrag().getView().findViewById(R.id.layout_menu_login));
	}

	@Test
	public void loggedOutMenuOpensLoginSignUpAndInfos() {
		// Marked connected but with no token: the logged-out menu.
		PreferencesUtils.writeBoolean(RuntimeEnvironment.getApplication(), TestBackend.PREFS, TestBackend.PREF_IS_CONNECTED, true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View menu = home.getLeftMenuFrag().getView();
		assertNull(menu.findViewById(R.id.layout_menu_logout));

		// The home item on the home screen starts nothing.
		assertOpens(home, R.id.layout_menu_home, null);
		assertOpens(home, R.id.layout_menu_login, LoginActivity.class);
		assertOpens(home, R.id.layout_menu_signup, SignUpActivity.class);
		assertOpens(home, R.id.layout_menu_info, InfosActivity.class);
	}

	/** Opens the menu with the header button, taps the item, and checks the screen it opens. */
	private static void assertOpens(BaseActivity activity, int item, Class<?> screen) {
		// The header's left button opens the menu, and tapping any item closes it.
		click(activity.findViewById(R.id.btn_left_menu));
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		click(activity.getLeftMenuFrag().getView().findViewById(item));
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		// getNextStartedActivity consumes the intent, so each item's check sees only its own
		// start.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (screen == null) {
			assertNull(next);
		} else {
			assertNotNull("nothing opened for " + screen.getSimpleName(), next);
			assertEquals(screen.getName(), next.getComponent().getClassName());
		}
	}

	private static Dialog logoutDialog(BaseActivity activity) {
		click(activity.findViewById(R.id.btn_left_menu));
		click(activity.getLeftMenuFrag().getView().findViewById(R.id.layout_menu_logout));
		// The dialog is taken as the latest one shown after the logout item was tapped.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void click(View view) {
		assertTrue(view.performClick());
		// Idling runs the work the click queued before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
