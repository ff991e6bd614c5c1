package com.dorvatra;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dorvatra.activities.MyProfileActivity;
import com.dorvatra.app.R;
import com.dorvatra.model.Candidate;
import com.dorvatra.utils.PreferencesUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 16, my profile: the three tabs show the stored profile, and saving each changes it on the
 * backend.
 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

	/**
	 * Preference key under which the app keeps the password that the infos tab shows and that
	 * saving rewrites.
	 */
	private static final String PREF_PASSWORD = "45_tgtejoerkzr,f\u00f9'";
	private static final String LINKEDIN = "https://www.linkedin.com/in/amina-benali";

	private String token;
	private String email;
	private Screen s;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		Context context = RuntimeEnvironment.getApplication();
		token = TestBackend.logIn(context);
		email = TestBackend.post("candidates/ws_get", "token", token).getJSONObject("data").getString("mail");
		// The infos tab shows this value as its last field, so every "... secret12" expectation
		// below depends on it.
		PreferencesUtils.writeString(context, TestBackend.PREFS, PREF_PASSWORD, "secret12");
		// Two city parameters, so the cities tab starts with two checked entries and a later save
		// has two existing city ids to keep or reuse.
		TestBackend.post("candidates/ws_set_params", "token", token, "params", "[{\"type\":\"contract_type\",\"value\":\"CDI\"},"
				+ "{\"type\":\"function\",\"value\":\"Développeur\"},{\"type\":\"qualification\",\"value\":\"Bac+3\"},"
				+ "{\"type\":\"experience\",\"value\":\"1-3\"},{\"type\":\"cv_linkedin\",\"value\":\"" + LINKEDIN + "\"},"
				+ "{\"type\":\"city\",\"value\":\"Casablanca\"},{\"type\":\"city\",\"value\":\"Rabat\"}]");
		s = new Screen(Robolectric.buildActivity(MyProfileActivity.class).setup().windowFocusChanged(true).get());
		// The email shows only once the profile has loaded, so no assertion runs against an empty
		// screen.
		TestBackend.waitFor(() -> email.equals(s.text(R.id.txt_email)));
	}

	@Test
	public void tabsShowTheStoredProfileAndSavingChangesIt() throws Exception {
		assertEquals("Amina Benali Maroc Casablanca secret12", infos());

		// CV: the stored choices; saved under the same parameter ids (as the cities below)
		String ids = Screen.params(token, true).replaceAll("=[^#]*#", "#");
		tab(R.id.radio_btn_cv);
		assertEquals("[CDI, Développeur, Bac+3, 1-3]", s.checkedCv().toString());
		assertEquals(LINKEDIN, s.text(R.id.txt_cv_linkedin));
		s.choose(R.id.txt_type_contrat, R.id.radio_group_type_contrat, "CDD");
		s.choose(R.id.txt_nb_years_experience, R.id.radio_group_nb_years_experience, "3-5");
		s.click(R.id.btn_validate_and_continue);
		// Saving is asynchronous; wait until the backend has the new contract before reading the
		// whole list.
		TestBackend.waitFor(() -> Screen.params(token, false).contains("contract_type=CDD"));
		assertEquals("[city=Casablanca, city=Rabat, contract_type=CDD, cv_linkedin=" + LINKEDIN
				+ ", experience=3-5, function=Développeur, qualification=Bac+3]", Screen.params(token, false));
		assertEquals(ids, Screen.params(token, true).replaceAll("=[^#]*#", "#"));

		// cities: the country's cities from the backend, the stored ones checked
		tab(R.id.radio_btn_cities);
		assertEquals("[Casablanca, Rabat]", s.cities(true).toString());
		// Unchecking Rabat and checking Marrakech keeps two cities, so Marrakech must take over an
		// existing city id for the check at the end of this block to hold.
		s.clickCity("Rabat");
		s.clickCity("Marrakech");
		s.click(R.id.btn_validate_and_continue);
		TestBackend.waitFor(() -> Screen.params(token, false).contains("city=Marrakech"));
		assertEquals("[city=Casablanca, city=Marrakech, contract_type=CDD, cv_linkedin=" + LINKEDIN
				+ ", experience=3-5, function=Développeur, qualification=Bac+3]", Screen.params(token, false));
		assertEquals(ids, Screen.params(token, true).replaceAll("=[^#]*#", "#"));

		// infos: names, city and password
		tab(R.id.radio_btn_infos);
		assertEquals("Amina Benali Maroc Casablanca secret12", infos());
		s.type(R.id.txt_first_name, "Aminata");
		s.pick(R.id.autocomplete_country, "Mar");
		s.pick(R.id.autocomplete_city, "Rab");
		s.type(R.id.txt_password, "nouveau123");
		s.type(R.id.txt_password_confirmation, "nouveau123");
		s.click(R.id.btn_validate_and_continue);
		// Both must change: the backend accepts the new password, and the app has written it to
		// its preferences, which the infos tab shows.
		TestBackend.waitFor(() -> "Aminata Benali Rabat ok".equals(stored("nouveau123"))
				&& "nouveau123".equals(PreferencesUtils.readString(s.activity, TestBackend.PREFS, PREF_PASSWORD)));

		// back and forth: each tab shows what was saved since the screen opened
		tab(R.id.radio_btn_cv);
		assertEquals("[CDD, Développeur, Bac+3, 3-5]", s.checkedCv().toString());
		tab(R.id.radio_btn_infos);
		// The country is not part of what stored() reads, so only the screen shows that Maroc was
		// kept.
		assertEquals("Aminata Benali Maroc Rabat nouveau123", infos());

		// a new country, then the cities tab straight away: its cities, none checked
		s.pick(R.id.autocomplete_country, "Fra");
		s.pick(R.id.autocomplete_city, "Lyo");
		s.click(R.id.btn_validate_and_continue);
		TestBackend.waitFor(() -> "Aminata Benali Lyon ok".equals(stored("nouveau123")));
		tab(R.id.radio_btn_cities);
		assertEquals("[Paris, Lyon, Marseille, Toulouse]", s.cities(false).toString());
		// The stored cities belong to the old country, so none of the new country's cities is
		// checked.
		assertEquals("[]", s.cities(true).toString());
		s.clickCity("Lyon");
		s.click(R.id.btn_validate_and_continue);
		TestBackend.waitFor(() -> Screen.params(token, false).contains("city=Lyon"));
		// Saving replaces the whole city set with the checked ones, so Casablanca and Marrakech
		// are gone.
		assertEquals("[city=Lyon, contract_type=CDD, cv_linkedin=" + LINKEDIN
				+ ", experience=3-5, function=Développeur, qualification=Bac+3]", Screen.params(token, false));
	}

	@Test
	public void aCityLeftCheckedKeepsItsOwnParameter() throws Exception {
		// Casablanca unchecked: Rabat, still checked, is saved under its own parameter id
		String rabat = Screen.params(token, true).replaceAll(".*(city=Rabat#\\d+).*", "$1");
		tab(R.id.radio_btn_cities);
		s.clickCity("Casablanca");
		s.click(R.id.btn_validate_and_continue);
		TestBackend.waitFor(() -> !Screen.params(token, false).contains("city=Casablanca"));
		// The greedy ".*" takes the last city entry; with one city left, that is the one still
		// stored. Rabat must keep its own id rather than Casablanca's.
		assertEquals(rabat, Screen.params(token, true).replaceAll(".*(city=\\w+#\\d+).*", "$1"));
	}

	@Test
	public void wrongStoredPasswordShowsTheServersErrorAndKeepsThePassword() throws Exception {
		// The stored old password no longer matches the backend's, so the change is refused.
		PreferencesUtils.writeString(s.activity, TestBackend.PREFS, PREF_PASSWORD, "outdated1");
		s.type(R.id.txt_password, "nouveau123");
		s.type(R.id.txt_password_confirmation, "nouveau123");
		s.click(R.id.btn_validate_and_continue);
		TestBackend.waitFor(() -> "Error : L'ancien mot de passe est incorrect.".equals(ShadowToast.getTextOfLatestToast()));
		// Names unchanged, and the old password still logs in.
		assertEquals("Amina Benali Casablanca ok", stored("secret12"));
	}

	/**
	 * Opens a tab and waits until the activity, 1.5 s later, has read the profile again and filled
	 * the tab with it (for the cities tab, until its country's cities are listed).
	 */
	private void tab(int id) {
		MyProfileActivity activity = (MyProfileActivity) s.activity;
		// The activity builds a new Candidate when it re-reads the profile, so a change of
		// reference (not equals) means the reload is done.
		Candidate shown = activity.getUserProfile();
		s.click(id);
		TestBackend.waitFor(() -> activity.getUserProfile() != shown
				&& (id != R.id.radio_btn_cities || !s.cities(false).isEmpty()));
	}

	/** The backend's names and city of the account, and whether it logs in with the password. */
	private String stored(String password) {
		// Wraps the backend's checked exceptions so callers need no throws clause.
		try {
			JSONObject profile = TestBackend.post("candidates/ws_get", "token", token).getJSONObject("data");
			// Gives for example "Aminata Benali Rabat ok", where the last word is the login
			// status.
			return profile.getString("firstname") + " " + profile.getString("lastname") + " "
					+ profile.getJSONObject("city").getString("label") + " "
					+ TestBackend.post("candidates/ws_connect", "login", email, "password", password).getString("status");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The infos tab: names, country, city and the stored password. */
	private String infos() {
		// Same field order as the expected strings, for example "Amina Benali Maroc Casablanca
		// secret12".
		return s.text(R.id.txt_first_name) + " " + s.text(R.id.txt_last_name) + " " + s.text(R.id.autocomplete_country)
				+ " " + s.text(R.id.autocomplete_city) + " " + s.text(R.id.txt_password);
	}
}
