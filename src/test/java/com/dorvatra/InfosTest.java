/*
 * Taps each contact line of the infos screen and checks the intent it starts. The website and the
 * social page start view intents, the phone starts a call intent, and the suggestion mail starts a
 * chooser wrapping a send intent. A second test installs the social app's package, and the same
 * line then links through that app's own scheme.
 */
package com.dorvatra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.dorvatra.activities.InfosActivity;
import com.dorvatra.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 17, the infos screen: each contact starts its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class InfosTest {

	private InfosActivity infos;

	@Before
	public void setUp() {
		TestBackend.start();
		infos = Robolectric.buildActivity(InfosActivity.class).setup().get();
	}

	@Test
	public void eachContactStartsItsIntent() {
		Intent website = click(R.id.txt_website_contact);
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertEquals("http://www.dorvatra.example", website.getDataString());

		Intent call = click(R.id.txt_phone_contact);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+212600000000", call.getDataString());

		// The mail goes through a chooser, so the send intent is carried in the chooser's
		// EXTRA_INTENT.
		Intent chooser = click(R.id.txt_email_contact_suggestion);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "suggestions@dorvatra.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Suggestion", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		Intent facebook = click(R.id.txt_info_contact_suggestions);
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertEquals("https://www.facebook.com/100000000000000", facebook.getDataString());
	}

	@Test
	public void facebookPageOpensInTheFacebookAppWhenInstalled() {
		PackageInfo app = new PackageInfo();
		app.packageName = "com.facebook.katana";
		// A package with this name, installed in the shadow package manager, is enough for the
		// screen to choose the app link.
		shadowOf(infos.getPackageManager()).installPackage(app);

		Intent facebook = click(R.id.txt_info_contact_suggestions);
		assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/100000000000000", facebook.getDataString());
	}

	private Intent click(int id) {
		// performClick returns true only when the view has a click listener, so a line with no
		// handler fails here.
		assertTrue(infos.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity consumes the intent, so each click reads only its own.
		return shadowOf(infos).getNextStartedActivity();
	}
}
