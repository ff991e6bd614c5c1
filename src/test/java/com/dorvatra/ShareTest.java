/*
 * Drives the share menu of company and offer details: SMS and mail are checked through the intent
 * handed to the app chooser, Facebook through a toast, and Twitter through a result dialog and the
 * tweets recorded in mTweets. logInToTwitter runs the Twitter login activity in place and feeds
 * its result back to the sharing activity. The account it signs into is a proxy built by twitter,
 * which either records each tweet text or throws. share must be called before chosen or
 * logInToTwitter, as both read the activity that sharing started.
 */
package com.dorvatra;

import static com.dorvatra.AppStartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.dorvatra.activities.BaseActivity;
import com.dorvatra.activities.CompaniesActivity;
import com.dorvatra.activities.ListOffersActivity;
import com.dorvatra.app.R;
import com.dorvatra.model.Offer;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.ppierson.t4jtwitterlogin.T4JTwitterLoginActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

/**
 * Job 15: the share menu of company and offer details, by Facebook, SMS, mail and Twitter.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * Texts posted through the proxy client, in order; JUnit creates a new instance for each test,
	 * so the list starts empty each time.
	 */
	private final List<String> mTweets = new ArrayList<String>();

	@Before
	public void logIn() throws Exception {
		TestBackend.start();
		TestBackend.logIn(RuntimeEnvironment.getApplication());
	}

	@After
	public void resetStandIns() {
		// Clears the static Facebook session, Twitter test account and Facebook post id, so one
		// test's setup cannot carry into the next.
		Session.setActiveSession(null);
		T4JTwitterLoginActivity.setTestAccount(null);
		WebDialog.setTestPostId(null);
	}

	@Test
	public void companyIsSharedByFacebookSmsMailAndTwitter() {
		CompaniesActivity activity = Robolectric.buildActivity(CompaniesActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.grid_companies);
		TestBackend.waitFor(() -> grid.getAdapter() != null && grid.getVisibility() == View.VISIBLE);
		// Opens the first company's details; the wait then ends when its progress bar is gone,
		// meaning the details have loaded.
		grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
		shadowOf(Looper.getMainLooper()).idle();
		TestBackend.waitFor(() -> activity.findViewById(R.id.progress_bar_company_details).getVisibility() == View.GONE);
		String message = "Découvrez l'entreprise Atlas Logiciels sur DorvaTra !";

		share(activity, R.id.layout_menu_sms);
		// Choosing a share item closes the sliding menu.
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		assertEquals(message, chosen(activity).getStringExtra("sms_body"));

		share(activity, R.id.layout_menu_mail);
		Intent mail = chosen(activity);
		assertEquals("Atlas Logiciels", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Découvrez l'entreprise Atlas Logiciels sur DorvaTra."));

		// With a post id set, the Facebook share succeeds and its toast reports that id.
		WebDialog.setTestPostId("1234_5678");
		share(activity, R.id.layout_menu_facebook);
		assertEquals("Posted story, id: 1234_5678", ShadowToast.getTextOfLatestToast());

		// twitter(false) records tweets; after the login result comes back, the app posts the
		// message once and shows the success dialog.
		T4JTwitterLoginActivity.setTestAccount(twitter(false));
		share(activity, R.id.layout_menu_twitter);
		logInToTwitter(activity);
		assertEquals("L'entreprise a été partagée sur Twitter.", dialogBody());
		assertEquals(List.of(message), mTweets);
	}

	@Test
	public void offerIsSharedWithItsCompanyAndLaterTweetsNeedNoLogin() {
		ListOffersActivity activity = Robolectric.buildActivity(ListOffersActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.list_offers);
		TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		Offer offer = (Offer) list.getAdapter().getItem(0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The offer's message is built from its title and its company's title.
		String message = "Offre d'emploi : " + offer.getTitle() + " chez " + offer.getCompany().getTitle()
				+ ", à découvrir sur DorvaTra !";

		share(activity, R.id.layout_menu_sms);
		assertEquals(message, chosen(activity).getStringExtra("sms_body"));

		T4JTwitterLoginActivity.setTestAccount(twitter(false));
		share(activity, R.id.layout_menu_twitter);
		logInToTwitter(activity);
		assertEquals("L'offre a été partagée sur Twitter.", dialogBody());

		// The token is stored now: the next tweet goes out at once.
		share(activity, R.id.layout_menu_twitter);
		// No login activity is started for the second tweet; the wait covers the post running off
		// the main looper.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		TestBackend.waitFor(() -> mTweets.size() == 2);
		assertEquals(List.of(message, message), mTweets);
	}

	@Test
	public void cancelledAndFailedSharesTellTheUser() {
		ListOffersActivity activity = Robolectric.buildActivity(ListOffersActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.list_offers);
		TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		// No post id is set here, since the teardown cleared it, so the Facebook share reports a
		// cancellation.
		share(activity, R.id.layout_menu_facebook);
		assertEquals("Publish cancelled", ShadowToast.getTextOfLatestToast());

		// No Twitter account: the login is cancelled and nothing is tweeted or shown.
		share(activity, R.id.layout_menu_twitter);
		logInToTwitter(activity);
		// No dialog at all, so neither a success nor a failure message was shown.
		assertNull(ShadowDialog.getLatestDialog());

		// twitter(true) throws on posting, which the app reports in its failure dialog.
		T4JTwitterLoginActivity.setTestAccount(twitter(true));
		share(activity, R.id.layout_menu_twitter);
		logInToTwitter(activity);
		assertEquals("Le partage sur Twitter a échoué.", dialogBody());
	}

	/** Taps the header's share button, then an item of the share menu. */
	private static void share(BaseActivity activity, int item) {
		activity.findViewById(R.id.btn_right_menu).performClick();
		// Idling runs the menu's opening before its item is looked up and tapped.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSlidingMenu().isSecondaryMenuShowing());
		activity.getRightMenuFragment().getView().findViewById(item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent handed to the app chooser that was started last. */
	private static Intent chosen(Activity activity) {
		// Robolectric's getNextStartedActivityForResult removes the intent from the queue, so each
		// call reads the next started activity; the chooser wraps the real intent in EXTRA_INTENT.
		return shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Runs the Twitter login screen that was started and hands its result back. */
	private static void logInToTwitter(Activity activity) {
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		// The login screen is built from the very intent the app started, and its result code and
		// intent are delivered back through receiveResult.
		T4JTwitterLoginActivity screen = Robolectric.buildActivity(T4JTwitterLoginActivity.class, login.intent).setup().get();
		shadowOf(activity).receiveResult(login.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// Lets the work posted after the result, such as the tweet and its dialog, run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String dialogBody() {
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// Takes the second text in the dialog's view tree as its body.
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(1);
	}

	/** A signed-in twitter4j client that records its tweets, or fails to post them. */
	private Twitter twitter(boolean failing) {
		return (Twitter) Proxy.newProxyInstance(Twitter.class.getClassLoader(), new Class<?>[] {Twitter.class},
				(proxy, method, args) -> {
					// A fixed access token lets the login complete; every other method is treated
					// as posting a tweet, whose text is the first argument.
					if (method.getName().equals("getOAuthAccessToken")) {
						return new AccessToken("42-token", "secret");
					}
					if (failing) {
						throw new TwitterException("over capacity");
					}
					mTweets.add((String) args[0]);
					return null;
				});
	}
}
