package com.dorvatra;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Checkable;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvatra.app.R;
import com.dorvatra.model.City;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * Test helper for the account screens (sign-up phases, my profile): what a user does on them (tap,
 * type, pick from a list, choose in a choice list) and what they show.
 */
final class Screen {

	final FragmentActivity activity;

	Screen(FragmentActivity activity) {
		this.activity = activity;
	}

	/** The phase or tab in the fragment container. */
	Fragment current() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		// Idling the main looper runs the work the click posted before the caller checks the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the text directly with no idling, so nothing the text change posts has run yet.
	 */
	void type(int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Types the start of a name and taps the first suggestion. Robolectric's window counts as not
	 * visible, so the drop-down the filter would open is opened here.
	 */
	void pick(int id, String prefix) {
		AutoCompleteTextView field = (AutoCompleteTextView) activity.findViewById(id);
		TestBackend.waitFor(() -> field.getAdapter() != null);
		field.requestFocus();
		field.setText(prefix);
		// Filtering is asynchronous; until the first item starts with the prefix, the suggestions
		// are stale.
		TestBackend.waitFor(() -> field.getAdapter().getCount() > 0
				&& ((City) field.getAdapter().getItem(0)).getName().startsWith(prefix));
		field.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		// Selecting row 0, then completing, takes the first suggestion as a tap would.
		field.setListSelection(0);
		field.performCompletion();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a choice list by its title and checks the entry with the given tag. */
	void choose(int titleId, int groupId, String tag) {
		click(titleId);
		// Entries are found by their tag, which is also what checkedCv reports.
		activity.findViewById(groupId).findViewWithTag(tag).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The CV's four choices, the functions once loaded. */
	void chooseCv(String contract, String function, String qualification, String experience) {
		choose(R.id.txt_type_contrat, R.id.radio_group_type_contrat, contract);
		RadioGroup functions = (RadioGroup) activity.findViewById(R.id.radio_group_type_fonction);
		// The functions come from the backend; choosing one before they are listed would find no
		// entry.
		TestBackend.waitFor(() -> functions.getChildCount() > 0);
		choose(R.id.txt_type_fonction, R.id.radio_group_type_fonction, function);
		choose(R.id.txt_qualification_level, R.id.radio_group_qualification_level, qualification);
		choose(R.id.txt_nb_years_experience, R.id.radio_group_nb_years_experience, experience);
	}

	/** The tags of the checked CV choices, null for none. */
	List<String> checkedCv() {
		List<String> tags = new ArrayList<String>();
		for (int id : new int[] { R.id.radio_group_type_contrat, R.id.radio_group_type_fonction,
				R.id.radio_group_qualification_level, R.id.radio_group_nb_years_experience }) {
			RadioGroup group = (RadioGroup) activity.findViewById(id);
			// With nothing checked the id is View.NO_ID, whose lookup gives null, hence the null
			// entry.
			RadioButton checked = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
			tags.add(checked == null ? null : (String) checked.getTag());
		}
		return tags;
	}

	void clickCity(String name) {
		ViewGroup cities = (ViewGroup) activity.findViewById(R.id.layout_cities);
		for (int i = 0; i < cities.getChildCount(); i++) {
			View city = cities.getChildAt(i);
			// No break: every row with that name is clicked.
			if (name.equals(((TextView) city.findViewById(R.id.txt_city)).getText().toString())) {
				city.performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The names of the cities listed, or of the checked ones only. */
	List<String> cities(boolean checkedOnly) {
		List<String> names = new ArrayList<String>();
		ViewGroup cities = (ViewGroup) activity.findViewById(R.id.layout_cities);
		for (int i = 0; i < cities.getChildCount(); i++) {
			View city = cities.getChildAt(i);
			// Each city row is itself Checkable.
			if (!checkedOnly || ((Checkable) city).isChecked()) {
				names.add(((TextView) city.findViewById(R.id.txt_city)).getText().toString());
			}
		}
		return names;
	}

	/** The candidate's parameters on the backend, as type=value (with "#id" if asked), sorted. */
	static String params(String token, boolean withIds) {
		try {
			JSONArray params = TestBackend.post("candidates/ws_get", "token", token).getJSONObject("data").getJSONArray("params");
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < params.length(); i++) {
				// optString, so a parameter without a value does not throw.
				list.add(params.getJSONObject(i).getString("type") + "=" + params.getJSONObject(i).optString("value")
						+ (withIds ? "#" + params.getJSONObject(i).getInt("id") : ""));
			}
			// Sorted, so the backend's order does not matter, for example "[city=Casablanca,
			// city=Rabat, contract_type=CDI, ...]".
			Collections.sort(list);
			return list.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
