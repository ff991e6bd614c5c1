package com.dorvatra.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.dorvatra.activities.BaseActivity;
import com.dorvatra.app.R;
import com.dorvatra.callback.OnNetworkOperationListener;
import com.dorvatra.model.City;
import com.dorvatra.model.Country;
import com.dorvatra.model.Field;
import com.dorvatra.utils.Utils;
import com.dorvatra.view.ProximaNovaRegularRadioButton;
import com.dorvatra.ws.CountryWS;
import com.dorvatra.ws.DorvaTraWS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles search for offers
 * 
 */
public class RightMenuSearchOfferFragment extends Fragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	public static final String TAG = RightMenuSearchOfferFragment.class.getName();

	private Context mContext;

	private View mView;

	private TextView mTxtCountry;

	private TextView mTxtCity;

	private TextView mTxtContractType;

	private RadioGroup mRadioGroupCountries;

	private RadioGroup mRadioGroupCities;

	private RadioGroup mRadioGroupContractType;

	private RadioGroup mRadioGroupSearchOptions;

	private ImageView mImgArrowCountries;

	private ImageView mImgArrowCities;

	private ImageView mImgArrowContractType;

	private EditText mTxtKeyword;

	private ImageButton mBtnClose;

	private Button mBtnSearch;

	// list of countries
	private List<Country> mListCountries;

	// the linear layout that encapsulates all the views for motor search
	private LinearLayout mLayoutFreeSearchOptions;

	@Override
	public void onAttach(Activity activity) {
		Log.d(TAG, "onAttach() called");
		super.onAttach(activity);

		mContext = activity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() called");
		super.onCreate(savedInstanceState);

		// onAttach normally sets the context. This is a fallback for when it has not run.
		if (mContext == null) {
			mContext = getActivity();
		}
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume() called");
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.d(TAG, "onStart() called");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.d(TAG, "onStop() called");
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState() called");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated() called");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView() called");

		// Same fallback, because initViews and the click handlers below cast and use mContext.
		if (mContext == null) {
			mContext = getActivity();
		}

		// Inflate the layout
		mView = inflater.inflate(R.layout.fragment_right_menu_search_offer, container, false);

		initViews();

		return mView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		Log.d(TAG, "onViewCreated() called");
		super.onViewCreated(view, savedInstanceState);

		// Countries are fetched only while the list is still empty. mListCountries lives on the
		// fragment, so a view recreated later is filled from it without a second request.
		if (mListCountries == null || mListCountries.isEmpty()) {
			getListOfCountries();
		} else {
			for (int i = 0; i < mListCountries.size(); i++) {
				inflateRadioButton(mRadioGroupCountries, i, mListCountries.get(i), "Country");
			}
		}
	}

	/**
	 * initialize the views
	 */
	protected void initViews() {
		Log.d(TAG, "initViews called");

		mTxtCountry = (TextView) mView.findViewById(R.id.txt_country);
		mTxtCity = (TextView) mView.findViewById(R.id.txt_city);
		mTxtContractType = (TextView) mView.findViewById(R.id.txt_contract_type);

		mRadioGroupCities = (RadioGroup) mView.findViewById(R.id.radio_group_cities);
		mRadioGroupCountries = (RadioGroup) mView.findViewById(R.id.radio_group_countries);
		mRadioGroupContractType = (RadioGroup) mView.findViewById(R.id.radio_group_contract_type);
		mRadioGroupSearchOptions = (RadioGroup) mView.findViewById(R.id.radio_group_search_options);

		mImgArrowCountries = (ImageView) mView.findViewById(R.id.img_arrow_country);
		mImgArrowCities = (ImageView) mView.findViewById(R.id.img_arrow_city);
		mImgArrowContractType = (ImageView) mView.findViewById(R.id.img_arrow_contract_type);

		mTxtKeyword = (EditText) mView.findViewById(R.id.txt_keyword);

		mBtnClose = (ImageButton) mView.findViewById(R.id.btn_toggle_right_menu);
		mBtnSearch = (Button) mView.findViewById(R.id.btn_search);
		mLayoutFreeSearchOptions = (LinearLayout) mView.findViewById(R.id.layout_search_offers_items);

		// make sure sub views clickable
		mTxtCountry.setClickable(true);
		mTxtCity.setClickable(true);
		mTxtContractType.setClickable(true);
		mImgArrowCities.setClickable(true);
		mImgArrowCountries.setClickable(true);
		mImgArrowContractType.setClickable(true);

		mTxtCountry.setOnClickListener(this);
		mTxtCity.setOnClickListener(this);
		mTxtContractType.setOnClickListener(this);
		mImgArrowCountries.setOnClickListener(this);
		mImgArrowCities.setOnClickListener(this);
		mImgArrowContractType.setOnClickListener(this);

		mBtnClose.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);

		mRadioGroupCountries.setOnCheckedChangeListener(this);
		mRadioGroupCities.setOnCheckedChangeListener(this);
		mRadioGroupContractType.setOnCheckedChangeListener(this);
		mRadioGroupSearchOptions.setOnCheckedChangeListener(mOnRadioGroupSearchCheckedListener);

	}

	@Override
	public void onClick(View v) {
		Log.d(TAG, "onClick() called");

		switch (v.getId()) {
		case R.id.btn_toggle_right_menu:
			// The host must be a SlidingFragmentActivity. Toggle is called only while the
			// secondary (right) menu is showing, so this button can only close it, never open it.
			SlidingMenu sm = ((SlidingFragmentActivity) mContext).getSlidingMenu();
			if (sm.isSecondaryMenuShowing()) {
				sm.toggle(true);
			}

			break;
		case R.id.btn_search:
			Log.d(TAG, "Seach button clicked");

			// init this with -1, as getCheckedRadioButtonId returns -1 if no radio button is checked
			int countryCheckedId = -1;
			int cityCheckedId = -1;
			int contractTypeCheckedId = -1;

			Country selectedCountry = null;
			City selectedCity = null;
			String selectedContractType = null;
			String keyword = null;
			String mode = "prefs";

			// Only "search" mode reads the filter groups. In "prefs" mode, or when no option is
			// checked, the ids stay -1, so country, city, contract type and keyword filters other
			// than the text are passed as null.
			int checkedRadioButtonId = mRadioGroupSearchOptions.getCheckedRadioButtonId();
			switch (checkedRadioButtonId) {
			case R.id.radio_btn_my_profile:
				Log.d(TAG, "Mon Profil checked");

				mode = "prefs";

				break;
			case R.id.radio_btn_free_search:
				Log.d(TAG, "Recherche Libre Checked");

				mode = "search";

				countryCheckedId = mRadioGroupCountries.getCheckedRadioButtonId();
				cityCheckedId = mRadioGroupCities.getCheckedRadioButtonId();
				contractTypeCheckedId = mRadioGroupContractType.getCheckedRadioButtonId();

				break;
			default:
				break;
			}

			if (countryCheckedId != -1) {
				RadioButton checkedRadioButton = (RadioButton) mRadioGroupCountries.findViewById(countryCheckedId);
				if (checkedRadioButton != null) {
					// The tag is set only when inflateRadioButton found a title, so this can still
					// be null.
					selectedCountry = (Country) checkedRadioButton.getTag();
				}
			}

			if (cityCheckedId != -1) {
				RadioButton checkedRadioButton = (RadioButton) mRadioGroupCities.findViewById(cityCheckedId);
				if (checkedRadioButton != null) {
					selectedCity = (City) checkedRadioButton.getTag();
				}
			}

			if (contractTypeCheckedId != -1) {
				RadioButton checkedRadioButton = (RadioButton) mRadioGroupContractType.findViewById(contractTypeCheckedId);
				if (checkedRadioButton != null) {
					selectedContractType = (String) checkedRadioButton.getTag();
				}
			}

			// get the text typed in the keyword textfield
			Editable key = mTxtKeyword.getText();
			// An empty keyword field is sent as null rather than as an empty string.
			if (!TextUtils.isEmpty(key)) {
				keyword = key.toString();
			}

			// The hosting activity must be a FragmentActivity whose fragment_container currently
			// holds a ListOffersFragment. Any other fragment there makes this cast throw.
			ListOffersFragment listOffersFragment = (ListOffersFragment) (((FragmentActivity) mContext).getSupportFragmentManager()
					.findFragmentById(R.id.fragment_container));
			if (listOffersFragment != null) {
				listOffersFragment.searchOffers(mode, selectedContractType, selectedCountry, selectedCity, keyword);
			} else {
				Log.d(TAG, "listOffersFragment is null");
			}

			((BaseActivity) mContext).toggle();

			break;
		case R.id.txt_country:
		case R.id.img_arrow_country:
			Log.d(TAG, "layout country clicked");

			animateRadioGroupAppearance(mRadioGroupCountries, mImgArrowCountries);

			break;
		case R.id.txt_city:
		case R.id.img_arrow_city:
			Log.d(TAG, "layout city clicked");

			animateRadioGroupAppearance(mRadioGroupCities, mImgArrowCities);

			break;
		case R.id.txt_contract_type:
		case R.id.img_arrow_contract_type:
			Log.d(TAG, "layout field clicked");

			animateRadioGroupAppearance(mRadioGroupContractType, mImgArrowContractType);

			break;

		default:
			break;
		}

	}

	/** listener to handle the primary search options */
	private RadioGroup.OnCheckedChangeListener mOnRadioGroupSearchCheckedListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

			RadioButton checkedRadioButton = (RadioButton) radioGroup.findViewById(checkedId);
			// Visibility changes only for a button that is actually checked. Events reporting an
			// unchecked button leave the layout as it is.
			boolean isChecked = checkedRadioButton.isChecked();

			switch (checkedId) {
			case R.id.radio_btn_free_search:
				// If user wants to search for free search
				if (isChecked) {
					// Only "free search" shows the detailed filters. "My profile" hides them
					// because its mode ignores them.
					mLayoutFreeSearchOptions.setVisibility(View.VISIBLE);
				}

				break;
			case R.id.radio_btn_my_profile:
				// If user wants to search my-profile related offers
				// then hide the free search options as they dont matter now
				if (isChecked) {

					mLayoutFreeSearchOptions.setVisibility(View.GONE);
				}

				break;
			default:
				break;
			}

		}
	};

	/** Once radio button selection changes, this handles the logic */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);

		switch (group.getId()) {
		case R.id.radio_group_countries:
			// get the selected country
			if (checkedRadioButton != null) {
				Country checkedCountry = (Country) checkedRadioButton.getTag();
				if (checkedCountry != null) {
					Log.d(TAG, "checkedCountry : " + checkedCountry.getName());

					// if user has selected a country then get list of its cities
					List<City> listCities = checkedCountry.getCities();

					// remove existing cities
					mRadioGroupCities.removeAllViews();

					if (listCities != null) {
						for (int i = 0; i < listCities.size(); i++) {
							City city = listCities.get(i);
							Log.i(TAG, "City " + (i + 1) + " : " + city.getId() + ", " + city.getName());

							inflateRadioButton(mRadioGroupCities, i, city, "City");
						}
					}

					// Picking a country collapses the country list, and the freshly filled city
					// list is left for the user to open.
					animateRadioGroupAppearance(mRadioGroupCountries, mImgArrowCountries);
				}
			}
			break;
		case R.id.radio_group_cities:
			// Choosing an item in any sub group collapses that group.
			animateRadioGroupAppearance(mRadioGroupCities, mImgArrowCities);
			break;
		case R.id.radio_group_contract_type:
			animateRadioGroupAppearance(mRadioGroupContractType, mImgArrowContractType);
			break;

		default:
			break;
		}
	}

	/**
	 * To get the list of all the countries from webservice
	 */
	private void getListOfCountries() {
		CountryWS ws = new CountryWS(mContext);

		// When offline no request is made and nothing is shown to the user.
		if (DorvaTraWS.isOnline(mContext)) {
			ws.getListOfCountries(new OnNetworkOperationListener() {

				@Override
				public void onStart() {
					Log.d(TAG, "onStart() getListOfCountries");
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					Log.d(TAG, "onSuccess() getListOfCountries :: statusCode : " + statusCode + ", content : " + content);

					if (content != null && !TextUtils.isEmpty(content)) {

						// The raw body is cleaned before any status check or parsing, because
						// JSONObject would reject the extra text.
						String cleanContent = DorvaTraWS.cleanContentFromEchoMessages(content);
						if (DorvaTraWS.isRequestOK(cleanContent)) {
							// parse this content only when request is OK

							JSONObject json;
							try {
								json = new JSONObject(cleanContent);
								Log.d(TAG, "json response : " + json);

								JSONArray arrayData = json.optJSONArray("data");

								// A missing or empty "data" array leaves any earlier country list
								// and buttons untouched.
								if (arrayData != null && arrayData.length() > 0) {
									// The list is replaced, not appended to, so each successful
									// response defines the full set of countries.
									mListCountries = new ArrayList<Country>();

									// add the country objects
									for (int i = 0; i < arrayData.length(); i++) {
										// Entries that are not JSON objects give null here and are
										// skipped. Indexes in mListCountries therefore stay
										// contiguous, which the button positions below rely on.
										JSONObject jsonCountry = arrayData.optJSONObject(i);
										if (jsonCountry != null) {
											Country country = new Country(jsonCountry);
											mListCountries.add(country);
										}
									}

									// print the countries found
									for (int i = 0; i < mListCountries.size(); i++) {
										Country c = mListCountries.get(i);
										Log.i(TAG, "Country " + (i + 1) + " : " + c.getId() + ", " + c.getName());

										ArrayList<City> citiesOfCountry = c.getCities();

										if (citiesOfCountry != null && !citiesOfCountry.isEmpty()) {

											for (City city : citiesOfCountry) {
												Log.i(TAG, "-------- city = " + city.getId() + ", " + city.getName());
											}

										} else {
											Log.i(TAG, "------------ this country does not have any city");
										}

									}

									/** create and add a radio button for each country to the radio group */
									for (int i = 0; i < mListCountries.size(); i++) {
										Country country = mListCountries.get(i);
										Log.i(TAG, "Country " + (i + 1) + " : " + country.getId() + ", " + country.getName());
										inflateRadioButton(mRadioGroupCountries, i, country, "Country");
									}

								}

							} catch (JSONException e) {
								// A malformed body is only logged, and the country list keeps its
								// previous state.
								e.printStackTrace();
							}
						} else {
							String errorCode = DorvaTraWS.getErrorCode(cleanContent);
							// An expired or invalid token logs the user out. The error toast below
							// is still shown in that case.
							if (!TextUtils.isEmpty(errorCode) && "invalid_token".equalsIgnoreCase(errorCode)) {
								Utils.logoutAndRedirectUserToLoginActivity(mContext);
							}

							Toast.makeText(mContext, "Erreur : " + DorvaTraWS.getErrorCode(cleanContent), Toast.LENGTH_LONG).show();
						}
					}
				};

				@Override
				public void onFinish() {
					Log.d(TAG, "onFinish() getListOfCountries");
				}

				@Override
				public void onError(Throwable error, String content) {
					// Network failures are only logged, with no message to the user.
					error.printStackTrace();
					Log.d(TAG, "onFailure() get countries called; content : " + content);
				}
			});
		}
	}

	/**
	 * To inflate a radiobutton and add it to the given radiogroup
	 * 
	 * @param radioGroup
	 *            a radiogroup to add this radiobutton to
	 * @param index
	 *            position at which this radiobutton is added in the group
	 * @param type
	 *            a field to identify the type of the obj
	 * @param obj
	 *            an object containing data for this radiogroup
	 * */
	protected void inflateRadioButton(RadioGroup radioGroup, int index, Object obj, String type) {

		// A null object adds nothing, so the next index in the caller's loop may then be out of
		// range.
		if (obj != null) {
			Resources res = mContext.getResources();
			ProximaNovaRegularRadioButton radioButton = new ProximaNovaRegularRadioButton(mContext);
			// An empty StateListDrawable removes the default round indicator. The selector set on
			// the right side below then acts as the check mark.
			radioButton.setButtonDrawable(new StateListDrawable());

			// set right drawable
			radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.custom_radio_button_selector, 0);

			// The row height is 48dp converted to pixels, for example 96 px on a 2.0 density
			// screen.
			float heightInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, res.getDisplayMetrics());
			// create the layout params of the radiobutton inside the radio group
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, (int) heightInPixels);

			// Rows alternate colours by index: 0, 2, 4 use white_bg_activities and 1, 3, 5 use
			// plain white.
			if ((index % 2) == 0) {
				// set a background color to this view
				radioButton.setBackgroundColor(res.getColor(R.color.white_bg_activities));
			} else {
				// set a background color to this view
				radioButton.setBackgroundColor(res.getColor(android.R.color.white));
			}

			// set the color of radiobutton text to gray dark
			radioButton.setTextColor(res.getColor(R.color.gray_dark));

			// 4dp of horizontal padding, for example 8 px at density 2.0.
			float paddingInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, res.getDisplayMetrics());
			radioButton.setPadding((int) paddingInPixels, 0, (int) paddingInPixels, 0);

			String title = null;
			// checking which object "type" this is to inflate

			if (TextUtils.equals(type, "Field")) {
				// case of Field object
				Field field = (Field) obj;
				title = field.getTitle();
			} else if (TextUtils.equals(type, "Country")) {
				// case of Country object
				Country country = (Country) obj;
				title = country.getName();
			} else if (TextUtils.equals(type, "City")) {
				// case of City object
				City city = (City) obj;
				title = city.getName();
			}

			// Without a title the button gets neither text nor tag, yet it is still added. Readers
			// of getTag must therefore handle null.
			if (title != null) {
				radioButton.setText(title);

				// set the tag of this radio button to this object
				radioButton.setTag(obj);
			}

			// index must lie between 0 and the group's current child count, or addView throws.
			radioGroup.addView(radioButton, index, layoutParams);
		}

	}

	/**
	 * hides the radio group with animation if currently radio group is visible; otherwise if radio group is hidden, then shows it with slide in animation
	 * 
	 * @param radioGroup
	 *            a radio group to animate
	 * @param imgArrow
	 *            arrow that denotes expand or collapse; object of this animation
	 * */
	private void animateRadioGroupAppearance(final RadioGroup radioGroup, ImageView imgArrow) {
		// check if radio group is visible or not
		if (radioGroup.getVisibility() != View.VISIBLE) {

			Log.d(TAG, "radioGroup is not visible, show it with side in animation");

			Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_rotate_quart);
			// fillAfter keeps the arrow in its rotated position after the animation instead of
			// snapping back.
			rotateAnimation.setFillAfter(true);
			imgArrow.startAnimation(rotateAnimation);

			// if radio group is not visible, then load its in animation and start that animation on it
			Animation slideInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_top);
			// The group is made visible before its slide in animation starts. Otherwise the
			// animation would run on a view that is not drawn.
			radioGroup.setVisibility(View.VISIBLE);
			radioGroup.startAnimation(slideInAnimation);
		} else {

			Log.d(TAG, "radioGroup is visible, hide it with side out animation");
			Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_rotate_quart_back);
			rotateAnimation.setFillAfter(true);
			imgArrow.startAnimation(rotateAnimation);

			// if radio group is visible, then load its slide out animation; set a listener on it so that after the
			// animation gets finished, the visibility of radio group becomes GONE
			Animation slideOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_top);
			slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// once the animation has finished
					radioGroup.setVisibility(View.GONE);

				}
			});

			radioGroup.startAnimation(slideOutAnimation);

		}

	}

}
