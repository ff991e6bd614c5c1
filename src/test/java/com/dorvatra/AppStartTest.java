/*
 * Robolectric tests of the app's start. The banner activity, fed by TestBackend, shows its close
 * button and then starts home, which must show the spotlight texts and is then printed and drawn
 * to a PNG. An offline start goes straight to home, and leaving the banner during its countdown
 * starts nothing. texts walks a view tree and collects the visible texts that the assertions
 * check.
 */
package com.dorvatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvatra.activities.AdBannerActivity;
import com.dorvatra.activities.HomeActivity;
import com.dorvatra.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 1, the start: the launcher shows the backend's banner with its close button, then home with
 * the spotlights. This is also the README's start command: it prints the texts home shows and
 * saves a screenshot (system property app.screenshot, target/home.png by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void launcherShowsBannerThenHomeWithSpotlights() throws Exception {
		// Started before the activity is built, because setup runs the activity's creation, start
		// and resume at once.
		TestBackend.start();
		AdBannerActivity banner = Robolectric.buildActivity(AdBannerActivity.class).setup().get();
		View close = banner.findViewById(R.id.btn_close_ad);
		// Waits until the close button is visible, which the test takes as the banner being shown.
		TestBackend.waitFor(() -> close.getVisibility() == View.VISIBLE);
		System.out.println("Banner screen: image and close button shown");

		// Runs the main looper's tasks due within the next five seconds; after that, the next
		// started activity must be home.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent next = shadowOf(banner).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

		// Home is built from the very intent the banner sent, so any extras it carries reach home.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, next).setup();
		HomeActivity home = controller.get();
		// Waits for one spotlight text to appear before all the texts are read and checked.
		TestBackend.waitFor(() -> texts(home.getWindow().getDecorView()).contains("SAHEL TÉLÉCOM"));
		List<String> texts = texts(home.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("DÉVELOPPEUR MOBILE BANCAIRE"));

		System.out.println("Home screen shows:");
		for (String text : texts) {
			System.out.println("  " + text);
		}
		View decor = home.getWindow().getDecorView();
		// Measured and laid out at exactly 480 by 800, so the drawing fills the bitmap of that
		// size.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// A relative path resolves against the working directory, and its folder must already
		// exist, since FileOutputStream does not create it.
		File file = new File(System.getProperty("app.screenshot", "target/home.png"));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot saved to " + file.getAbsolutePath());
	}

	@Test
	public void offlineStartOpensHomeAtOnce() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the banner must start home right away, without the looper
		// being idled.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		AdBannerActivity banner = Robolectric.buildActivity(AdBannerActivity.class).setup().get();
		Intent next = shadowOf(banner).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void leavingDuringTheCountdownOpensNoHome() {
		TestBackend.start();
		ActivityController<AdBannerActivity> controller = Robolectric.buildActivity(AdBannerActivity.class).setup();
		View close = controller.get().findViewById(R.id.btn_close_ad);
		TestBackend.waitFor(() -> close.getVisibility() == View.VISIBLE);
		// Back, then pause, stop and destroy, copy the user leaving; idling five seconds
		// afterwards shows that no delayed start of home is left to run.
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	/** The texts of the visible text views under a view, in layout order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Both INVISIBLE and GONE views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		// Empty texts are left out; a view's own text comes before its children's, depth-first in
		// child order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
