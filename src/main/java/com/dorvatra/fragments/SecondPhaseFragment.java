/*
 * Drives the account-details step of a sign-up flow, and the same form when it is opened from a
 * profile screen. On creation it reads optional prefill values from the arguments and requests the
 * country list; the response builds the country dropdown. Picking a country stores the Country on
 * the field's tag and loads that country's cities into the city dropdown. Pressing submit
 * validates every field in form order, shows per-field error labels and scrolls to the first
 * failing field. A valid form either signs up, stores the returned token and moves to the next
 * fragment, or, in profile mode, sends a profile update and a password change with the stored
 * token; every request shares one progress dialog and the same invalid-token logout handling.
 */
package com.dorvatra.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatra.activities.SignUpActivity;
import com.dorvatra.adapters.CitiesAutoCompleteAdapter;
import com.dorvatra.adapters.CountriesAutoCompleteAdapter;
import com.dorvatra.app.R;
import com.dorvatra.callback.OnNetworkOperationListener;
import com.dorvatra.model.City;
import com.dorvatra.model.Country;
import com.dorvatra.utils.PreferencesUtils;
import com.dorvatra.utils.Utils;
import com.dorvatra.ws.CandidateWS;
import com.dorvatra.ws.CountryWS;
import com.dorvatra.ws.DorvaTraWS;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the submit button's click listener and as the country field's selection and click
 * listener; the city field gets its own listener once a country is picked.
 */
public class SecondPhaseFragment extends BaseFragment implements OnClickListener, OnItemSelectedListener, OnItemClickListener {

	public interface OnSecondPhaseCompleted {
		void continueToTirdStep();
	}

	public static final String TAG = "SecondPhaseFragment";

	/**
	 * Argument keys read in onCreate to prefill the form.
	 */
	public final static String EXTRA_EMAIL = "extra_email";

	public final static String EXTRA_FIRST_NALE = "extra_first_name";

	public final static String EXTRA_LAST_NAME = "extra_last_name";

	public final static String EXTRA_COUNTRY = "extra_country";

	public final static String EXTRA_LOCATION = "extra_location";
	
	public final static String EXTRA_CITY = "extra_city";

	/**
	 * Key under which the chosen country's JSON representation is handed to ThirdPhaseFragment
	 * after a successful sign-up.
	 */
	public final static String EXTRA_SELECTED_COUNTRY = "extra_selected_country";

	private ScrollView mScrollView;

	private EditText mTxtEmail;

	private EditText mTxtPassword;

	private EditText mTxtPasswordConfirmation;

	private EditText mTxtFirstName;

	private EditText mTxtLastName;

	/**
	 * The country and city fields carry the chosen Country or City object in their view tag; typed
	 * text alone never sets it, and validation rejects a non-empty field whose tag is null.
	 */
	private AutoCompleteTextView mTxtCountry;

	private AutoCompleteTextView mTxtCity;

	/**
	 * Error labels are toggled between VISIBLE and INVISIBLE, so the space under each input stays
	 * reserved either way.
	 */
	private TextView mTxtErrorEmail;

	private TextView mTxtErrorPassword;

	private TextView mTxtErrorPasswordConfirmation;

	private TextView mTxtErrorFirstName;

	private TextView mTxtErrorLastName;

	private TextView mTxtErrorCountry;

	private TextView mTxtErrorCity;

	private Button mBtnValidateAndContinue;

	/**
	 * Top of the first invalid field in form order, or -1 while none has failed; reset to -1 on
	 * every submit.
	 */
	private int mOffsetToScroll;

	/**
	 * Shared by the sign-up, profile-update and password-change requests; each listener shows it
	 * on start and dismisses it on finish, success or error.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Cast to SignUpActivity, FragmentActivity and Activity further down, so the host must be of
	 * those types wherever those casts run.
	 */
	private Context mContext;

	/**
	 * Filled only by a successful country request; onCreate requests it while it is null or empty.
	 */
	private ArrayList<Country> mListCountries;

	private ArrayAdapter<Country> mCountriesAdapter;

	/**
	 * Rebuilt for each country chosen, from that country's own city list.
	 */
	private ArrayAdapter<City> mCitiesAdapter;

	/**
	 * True when the arguments say the form was opened from the profile; submit then updates the
	 * existing account instead of signing up, and the phase indicator is left alone.
	 */
	private boolean mIsLaunchedFromMyProfile = false;
	
	/**
	 * Prefill values copied from the arguments in onCreate and written into the inputs in
	 * onViewCreated, once the views exist.
	 */
	private String email;
	
	private String firstname;
	
	private String lastname;
	
	private String country;
	
	private String city;

	/**
	 * Boolean argument key that switches the form into profile mode.
	 */
	public static final String EXTRA_LAUNCHED_FROM_MY_PROFILE = "fmlsqrufro45L";

	public static SecondPhaseFragment newInstance() {
		return new SecondPhaseFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate() called");
		super.onCreate(savedInstanceState);

		// onAttach has already stored the host; getActivity returns that same host here.
		mContext = getActivity();
		Bundle extras = getArguments();
		// Without arguments every prefill value stays null and profile mode stays off.
		if (extras != null) {
			email = extras.getString(EXTRA_EMAIL);
			
			firstname = extras.getString(EXTRA_FIRST_NALE);
			
			lastname = extras.getString(EXTRA_LAST_NAME);
			
			country = extras.getString(EXTRA_COUNTRY);
			
			city = extras.getString(EXTRA_CITY);
			
			mIsLaunchedFromMyProfile = extras.getBoolean(EXTRA_LAUNCHED_FROM_MY_PROFILE, false);
					
		}

		// A new instance always starts with a null list, so each creation sends this request; when
		// offline, nothing is sent.
		if (mListCountries == null || mListCountries.isEmpty()) {
			getListOfCountries();
		}

	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart() called");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop() called");
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Sign-up mode only, because the host is cast to SignUpActivity here.
		if (!mIsLaunchedFromMyProfile) {
			/* Update the phase indicator */
			((SignUpActivity) mContext).getmImgPhaseNumber().setImageResource(R.drawable.ic_inscription_phase_2);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		Log.i(TAG, "onAttach() called");
		super.onAttach(activity);
		mContext = activity;
	}

	@SuppressLint("InlinedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView() called");
		// Inflated with attachToRoot false; the container attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_inscription_phase_2, container, false);

		if (view != null) {
			mScrollView = (ScrollView) view.findViewById(R.id.scroll_view_second_phase);
			mTxtEmail = (EditText) view.findViewById(R.id.txt_email);
			mTxtPassword = (EditText) view.findViewById(R.id.txt_password);
			mTxtPasswordConfirmation = (EditText) view.findViewById(R.id.txt_password_confirmation);
			mTxtFirstName = (EditText) view.findViewById(R.id.txt_first_name);
			mTxtLastName = (EditText) view.findViewById(R.id.txt_last_name);
			mTxtCountry = (AutoCompleteTextView) view.findViewById(R.id.autocomplete_country);
			mTxtCity = (AutoCompleteTextView) view.findViewById(R.id.autocomplete_city);
			mTxtErrorEmail = (TextView) view.findViewById(R.id.txt_error_email);
			mTxtErrorPassword = (TextView) view.findViewById(R.id.txt_error_password);
			mTxtErrorPasswordConfirmation = (TextView) view.findViewById(R.id.txt_error_password_confirmation);
			mTxtErrorFirstName = (TextView) view.findViewById(R.id.txt_error_first_name);
			mTxtErrorLastName = (TextView) view.findViewById(R.id.txt_error_last_name);
			mTxtErrorCountry = (TextView) view.findViewById(R.id.txt_error_country);
			mTxtErrorCity = (TextView) view.findViewById(R.id.txt_error_city);
			mBtnValidateAndContinue = (Button) view.findViewById(R.id.btn_validate_and_continue);
			// The fragment handles the click itself; onClick dispatches on the view id.
			mBtnValidateAndContinue.setOnClickListener(this);

			// A country click stores the pick and loads its cities; a selection event only reloads
			// the city adapter.
			mTxtCountry.setOnItemSelectedListener(this);
			mTxtCountry.setOnItemClickListener(this);

			// From Honeycomb on, the dialog gets the Holo light dialog theme through a wrapped
			// context; older releases use the host's theme.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mProgressDialog = new ProgressDialog(new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light_Dialog));
			} else {
				mProgressDialog = new ProgressDialog(mContext);
			}
			mProgressDialog.setMessage(getString(R.string.progress_connection_loading));
			// Not cancelable by the user; only the request listeners dismiss it.
			mProgressDialog.setCancelable(false);

		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.i(TAG, "onViewCreated() called");
		super.onViewCreated(view, savedInstanceState);

		// Runs after onCreateView, so the inputs exist, and only non-null arguments overwrite a
		// field. Country and city receive text but no tag, so they fail validation until a value
		// is picked from the dropdowns.
		if (email != null) {
			mTxtEmail.setText(email);
		}

		if (firstname != null) {
			mTxtFirstName.setText(firstname);
		}

		if (lastname != null) {
			mTxtLastName.setText(lastname);
		}

		if (country != null) {
			mTxtCountry.setText(country);
		}
		
		if (city != null) {
			mTxtCity.setText(city);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_validate_and_continue:

			Log.d(TAG, "validate and continue clicked");
			Editable email = mTxtEmail.getText();
			Editable password = mTxtPassword.getText();
			Editable passwordConfirmation = mTxtPasswordConfirmation.getText();
			Editable firstname = mTxtFirstName.getText();
			Editable lastname = mTxtLastName.getText();
			Editable country = mTxtCountry.getText();
			Editable city = mTxtCity.getText();

			// Each later check assigns this only while it is still -1, so the first failing field
			// in form order wins. Example: a valid email, a 5-character password and an empty last
			// name give the password field's top.
			mOffsetToScroll = -1; /* Used to scroll automatically to that field */

			boolean formValid = true;

			// checkEmptyField has already shown the empty-field error; this block adds the format
			// check only when text is present.
			boolean isEmailEmpty = checkEmptyField(mTxtEmail, mTxtErrorEmail, email, R.string.error_message_email_empty);
			if (!isEmailEmpty) {
				if (!Utils.isEmailAddressValid(email)) {
					formValid = false;
					mTxtErrorEmail.setVisibility(View.VISIBLE);
					mTxtErrorEmail.setText(R.string.error_message_email_invalid);
					mTxtEmail.setBackgroundResource(R.drawable.bg_edit_text_error);
				} else {
					mTxtErrorEmail.setVisibility(View.INVISIBLE);
					mTxtErrorEmail.setText("");
					mTxtEmail.setBackgroundResource(R.drawable.bg_edit_text);
				}
			} else {
				formValid = false;
				// Email is checked first, so it can take the offset without testing for -1.
				mOffsetToScroll = mTxtEmail.getTop();
			}

			boolean isPasswordEmpty = checkEmptyField(mTxtPassword, mTxtErrorPassword, password, R.string.error_message_password_empty);
			if (!isPasswordEmpty) {
				// Length is measured after trimming, so leading and trailing spaces don't count: "
				// abc1234  " trims to 7 characters and is rejected. The untrimmed text is what
				// gets sent.
				if (password.toString().trim().length() < 8) {
					formValid = false;
					if (mOffsetToScroll == -1)
						mOffsetToScroll = mTxtPassword.getTop();
					mTxtErrorPassword.setVisibility(View.VISIBLE);
					mTxtErrorPassword.setText(R.string.error_message_password_length_invalid);
					mTxtPassword.setBackgroundResource(R.drawable.bg_edit_text_error);
				} else {
					mTxtErrorPassword.setVisibility(View.INVISIBLE);
					mTxtErrorPassword.setText("");
					mTxtPassword.setBackgroundResource(R.drawable.bg_edit_text);
				}
			} else {
				formValid = false;
				if (mOffsetToScroll == -1)
					mOffsetToScroll = mTxtPassword.getTop();
			}

			boolean isPasswordConfirmationEmpty = checkEmptyField(mTxtPasswordConfirmation, mTxtErrorPasswordConfirmation, passwordConfirmation, R.string.error_message_password_confirmation_empty);
			if (!isPasswordConfirmationEmpty) {
				// TextUtils.equals compares the two Editables by content. This check runs even
				// when the password itself failed, so a short but matching confirmation passes
				// here.
				if (!TextUtils.equals(password, passwordConfirmation)) {
					if (mOffsetToScroll == -1)
						mOffsetToScroll = mTxtPasswordConfirmation.getTop();
					formValid = false;
					mTxtErrorPasswordConfirmation.setVisibility(View.VISIBLE);
					mTxtErrorPasswordConfirmation.setText(R.string.error_message_password_confirmation_invalid);
					mTxtPasswordConfirmation.setBackgroundResource(R.drawable.bg_edit_text_error);
				} else {
					mTxtErrorPasswordConfirmation.setVisibility(View.INVISIBLE);
					mTxtErrorPasswordConfirmation.setText("");
					mTxtPasswordConfirmation.setBackgroundResource(R.drawable.bg_edit_text);
				}
			} else {
				formValid = false;
				if (mOffsetToScroll == -1)
					mOffsetToScroll = mTxtPasswordConfirmation.getTop();
			}

			boolean isFirstNameEmpty = checkEmptyField(mTxtFirstName, mTxtErrorFirstName, firstname, R.string.error_message_first_name_empty);
			// Names only need to be non-empty; emptiness means zero length, so a single space is
			// accepted.
			if (isFirstNameEmpty) {
				formValid = false;
				if (mOffsetToScroll == -1)
					mOffsetToScroll = mTxtFirstName.getTop();
			}

			boolean isLastNameEmpty = checkEmptyField(mTxtLastName, mTxtErrorLastName, lastname, R.string.error_message_last_name_empty);
			if (isLastNameEmpty) {
				formValid = false;
				if (mOffsetToScroll == -1)
					mOffsetToScroll = mTxtLastName.getTop();
			}

			boolean isCountryEmpty = checkEmptyField(mTxtCountry, mTxtErrorCountry, country, R.string.error_message_country_empty);
			if (isCountryEmpty) {
				formValid = false;
				if (mOffsetToScroll == -1)
					mOffsetToScroll = mTxtCountry.getTop();
			} else {
				// Non-empty text is not enough, because the tag is set only by a dropdown pick or
				// by fillInformations. Typed text with no tag makes the form invalid, while
				// checkEmptyField has just cleared this field's error label.
				Country selectedCountry = (Country) mTxtCountry.getTag();
				if (selectedCountry == null) {
					if (mOffsetToScroll == -1)
						mOffsetToScroll = mTxtCountry.getTop();
					formValid = false;
				}
			}

			boolean isCityEmpty = checkEmptyField(mTxtCity, mTxtErrorCity, city, R.string.error_message_city_empty);
			if (isCityEmpty) {
				if (mOffsetToScroll == -1)
					mOffsetToScroll = mTxtCity.getTop();
				formValid = false;
			} else {
				// Same rule for the city; picking a new country clears this tag, so a city from
				// the previous country cannot pass.
				City selectedCity = (City) mTxtCity.getTag();
				if (selectedCity == null) {
					if (mOffsetToScroll == -1)
						mOffsetToScroll = mTxtCity.getTop();
					formValid = false;
				}
			}

			if (formValid) {

				Log.d(TAG, "form is valid");
				final CandidateWS candidateWs = new CandidateWS(mContext);
				// When offline, nothing is sent and a toast reports the connection error.
				if (DorvaTraWS.isOnline(mContext)) {
					// Both tags were checked non-null above, so these casts reach real objects;
					// the ids are sent as strings.
					final String countryId = String.valueOf(((Country) mTxtCountry.getTag()).getId());
					final String cityId = String.valueOf(((City) mTxtCity.getTag()).getId());
					if (!mIsLaunchedFromMyProfile) {

						// Sign-up sends the raw text of the fields together with the two ids; the
						// listener drives the dialog and the move to the next step.
						candidateWs.signUp(email.toString(), password.toString(), firstname.toString(), lastname.toString(), countryId, cityId, new OnNetworkOperationListener() {

							@Override
							public void onStart() {
								Log.d(TAG, "onStart() signup");
								if (mProgressDialog != null && !mProgressDialog.isShowing())
									mProgressDialog.show();
							}

							@Override
							public void onFinish() {
								Log.d(TAG, "onFinish() signup");
								if (mProgressDialog != null && mProgressDialog.isShowing())
									mProgressDialog.dismiss();
							}

							@Override
							public void onSuccess(int statusCode, String content) {

								if (mProgressDialog != null && mProgressDialog.isShowing())
									mProgressDialog.dismiss();

								Log.d(TAG, "onSuccess() signup , statusCode : " + statusCode);

								// TextUtils.isEmpty already covers null; an empty body ends the
								// callback without any message.
								if (content == null || TextUtils.isEmpty(content))
									return;

								// Echo output is stripped before the body is checked and parsed as
								// JSON.
								content = DorvaTraWS.cleanContentFromEchoMessages(content);

								if (DorvaTraWS.isRequestOK(content)) {
									try {
										JSONObject json = new JSONObject(content);
										Log.d(TAG, "json response received");
										// token
										JSONObject jsonData = json.optJSONObject("data");
										// Without a data object nothing happens, and the user
										// stays on this step with no message.
										if (jsonData != null) {
											String token = jsonData.optString("token");
											if (token != null) {
												Log.d(TAG, "token received");
												/* Store the token */
												PreferencesUtils.writeString(mContext, "dorvatra_prefs", "gjoetgjtgiojt^g455465htyhoty566767", token);
												/* Go to the third step of sign up */
												Log.i(TAG, "Form is valid , Go to the Third Step of Sign up");

												// The token is saved before this transaction. The
												// next fragment receives the chosen country as JSON,
												// replaces this one in the container and goes on the
												// back stack, so Back returns to this form.
												ThirdPhaseFragment thirdFragment = new ThirdPhaseFragment();
												final FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
												FragmentTransaction ft = fm.beginTransaction();
												Bundle bundle = new Bundle();
												Country selectedCountry = (Country) mTxtCountry.getTag();
												bundle.putString(SecondPhaseFragment.EXTRA_SELECTED_COUNTRY, selectedCountry.getJsonRepresentation().toString());
												thirdFragment.setArguments(bundle);
												ft.replace(R.id.fragment_container, thirdFragment);
												ft.addToBackStack(null);
												ft.commit();
												((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
												/* Update the phase indicator */
												((SignUpActivity) mContext).getmImgPhaseNumber().setImageResource(R.drawable.ic_inscription_phase_3);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									// On a failed request the server's error is shown first; an
									// invalid_token code then also logs the user out and sends
									// them to the login screen.
									Utils.displayErrorMessage(mContext, content);
									String errorCode = DorvaTraWS.getErrorCode(content);
									if (!TextUtils.isEmpty(errorCode)) {
										if ("invalid_token".equalsIgnoreCase(errorCode)) {
											Utils.logoutAndRedirectUserToLoginActivity(mContext);
										}
									}
								}
							}

							@Override
							public void onError(Throwable error, String content) {
								// Transport failures only show a generic connection toast; the
								// body is logged, not parsed.
								error.printStackTrace();
								if (mProgressDialog != null && mProgressDialog.isShowing())
									mProgressDialog.dismiss();

								Log.d(TAG, "onFailure() signup called; content : " + content);
								Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_LONG).show();

							}
						});
					} else {

						// Profile mode relies on a token already stored in preferences; without
						// one, submit only logs and shows nothing.
						String token = PreferencesUtils.readString(mContext, "dorvatra_prefs", "gjoetgjtgiojt^g455465htyhoty566767");
						if (token != null) {
							/* Update User information */
							updateProfileInformations(candidateWs, token, firstname.toString(), lastname.toString(), countryId, cityId);
							/* Change the password */
							String oldPassword = PreferencesUtils.readString(mContext, "dorvatra_prefs", "45_tgtejoerkzr,f\u00f9'");
							// The profile update and the password change start back to back with
							// the same token, and neither waits for the other's listener. The old
							// password comes from preferences, and the new one is sent even when
							// it is unchanged.
							updateUserPassword(candidateWs, token, oldPassword, password.toString());
						} else {
							Log.d(TAG, "token is null");
						}
					}
				} else {
					Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
				}
			} else {
				Log.d(TAG, "scroll to offset : " + mOffsetToScroll);
				if (mOffsetToScroll != -1) {
					// The scroll waits for the next layout pass because the error labels just
					// changed. The listener removes itself so it fires once, then posts the scroll
					// to run after that pass.
					mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							mScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							mScrollView.post(new Runnable() {

								@Override
								public void run() {
									mScrollView.fullScroll(ScrollView.FOCUS_UP);
									// Jumps to the top, then to 20 pixels above the field's top.
									// Example: a field whose top is 340 scrolls to 320.
									mScrollView.scrollTo(0, mOffsetToScroll - 20);
								}
							});
						}
					});
				}

			}
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the password change with the stored token; only a successful response writes
	 * newPassword into preferences, where fillInformations and the next change read it.
	 */
	private void updateUserPassword(CandidateWS candidateWs, String token, final String oldPassword, final String newPassword) {

		candidateWs.updatePassword(token, oldPassword, newPassword, new OnNetworkOperationListener() {

			@Override
			public void onStart() {
				Log.d(TAG, "onStart() updateUserPassword");
				if (mProgressDialog != null && !mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			}

			@Override
			public void onFinish() {
				Log.d(TAG, "onFinish() updateUserPassword");
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(int statusCode, String content) {

				// Dismissed here as well as in onFinish; the isShowing check stops a second
				// dismiss.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				Log.d(TAG, "onSuccess() updateUserPassword , statusCode : " + statusCode + ", content : " + content);

				if (content == null || TextUtils.isEmpty(content))
					return;

				content = DorvaTraWS.cleanContentFromEchoMessages(content);

				if (DorvaTraWS.isRequestOK(content)) {
					try {
						JSONObject json = new JSONObject(content);
						Log.d(TAG, "json response updateUserPassword: " + json);

						/* Store the new password */
						PreferencesUtils.writeString(mContext, "dorvatra_prefs", "45_tgtejoerkzr,f\u00f9'", newPassword);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A failed response logs the user out on invalid_token and still shows the
					// server's error message in a toast.
					String errorCode = DorvaTraWS.getErrorCode(content);
					if (!TextUtils.isEmpty(errorCode)) {
						if ("invalid_token".equalsIgnoreCase(errorCode)) {
							Utils.logoutAndRedirectUserToLoginActivity(mContext);
						}
					}
					Toast.makeText(mContext, "Error : " + DorvaTraWS.getErrorMessage(content), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onError(Throwable error, String content) {
				error.printStackTrace();
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				Log.d(TAG, "onFailure() updateUserPassword called; content : " + content);
				Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Update the user's information (firstname, lastname, country and city).
	 * Note : this method does not change the user's password
	 */
	private void updateProfileInformations(CandidateWS candidateWs, String token, String firstname, String lastname, String countryId, String cityId) {
		// Profile fields go out with the token. Nothing is stored locally on success; the response
		// is only parsed and logged.
		candidateWs.updateConfig(token, firstname, lastname, countryId, cityId, new OnNetworkOperationListener() {

			@Override
			public void onStart() {
				Log.d(TAG, "onStart() updateConfig");
				if (mProgressDialog != null && !mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			}

			@Override
			public void onFinish() {
				Log.d(TAG, "onFinish() updateConfig");
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(int statusCode, String content) {

				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				Log.d(TAG, "onSuccess() updateConfig , statusCode : " + statusCode + ", content : " + content);

				if (content == null || TextUtils.isEmpty(content))
					return;

				/* Strip the echo messages from the content */
				content = DorvaTraWS.cleanContentFromEchoMessages(content);

				if (DorvaTraWS.isRequestOK(content)) {
					try {
						JSONObject json = new JSONObject(content);
						Log.d(TAG, "json response updateConfig : " + json);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					String errorCode = DorvaTraWS.getErrorCode(content);
					if (!TextUtils.isEmpty(errorCode)) {
						if ("invalid_token".equalsIgnoreCase(errorCode)) {
							Utils.logoutAndRedirectUserToLoginActivity(mContext);
						}
					}
					Toast.makeText(mContext, "Error While Updating user's information : " + DorvaTraWS.getErrorMessage(content), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onError(Throwable error, String content) {
				error.printStackTrace();
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				Log.d(TAG, "onFailure() updateUserInformations called; content : " + content);
				Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Returns true when the value has zero length, so spaces count as content, and then shows
	 * errorResId with the error background; otherwise it clears the label and restores the normal
	 * background. Callers run their stricter checks afterwards and overwrite this state when those
	 * fail.
	 */
	private boolean checkEmptyField(EditText txtField, TextView txtErrorField, Editable fieldValue, int errorResId) {
		if (TextUtils.isEmpty(fieldValue)) {
			txtErrorField.setVisibility(View.VISIBLE);
			txtErrorField.setText(errorResId);
			txtField.setBackgroundResource(R.drawable.bg_edit_text_error);
			return true;
		} else {
			txtErrorField.setVisibility(View.INVISIBLE);
			txtErrorField.setText("");
			txtField.setBackgroundResource(R.drawable.bg_edit_text);
		}

		return false;
	}

	/**
	 * Reloads the city dropdown from the country at this position in mCountriesAdapter, without
	 * touching either tag or the city text; before the countries have loaded it does nothing.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Log.d(TAG, "onItemSelected : " + position);
		if (mCountriesAdapter != null) {
			Country selectedCountry = mCountriesAdapter.getItem(position);
			if (selectedCountry != null) {
				mCitiesAdapter = new CitiesAutoCompleteAdapter(mContext, selectedCountry.getCities());
				mTxtCity.setAdapter(mCitiesAdapter);
			}
		}
	}

	/**
	 * No action; the tags keep their values.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Fetches the countries only when online; offline, nothing is requested and no message
	 * appears. The success handler sets the adapter on the country field, so it needs that view to
	 * exist.
	 */
	private void getListOfCountries() {
		CountryWS countriesWs = new CountryWS(mContext);
		if (DorvaTraWS.isOnline(mContext)) {
			countriesWs.getListOfCountries(new OnNetworkOperationListener() {

				@Override
				public void onStart() {
					Log.d(TAG, "onStart() getListOfCountries");
				}

				@Override
				public void onFinish() {
					Log.d(TAG, "onFinish() getListOfCountries");
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					Log.d(TAG, "onSuccess() getListOfCountries :: statusCode : " + statusCode + ", content : " + content);

					if (content == null || TextUtils.isEmpty(content))
						return;

					content = DorvaTraWS.cleanContentFromEchoMessages(content);

					if (DorvaTraWS.isRequestOK(content)) {
						try {
							JSONObject json = new JSONObject(content);
							Log.d(TAG, "json response : " + json);

							JSONArray arrayData = json.optJSONArray("data");
							// An empty or missing data array leaves mListCountries as it was, and
							// the adapter below is still rebuilt from it.
							if (arrayData != null && arrayData.length() > 0) {
								mListCountries = new ArrayList<Country>();
								for (int i = 0; i < arrayData.length(); i++) {
									JSONObject jsonCountry = arrayData.optJSONObject(i);
									// Null entries are skipped; each object becomes a Country that
									// carries its own city list.
									if (jsonCountry != null) {
										Country country = new Country(jsonCountry);
										mListCountries.add(country);
									}
								}

								/* Log the loaded countries and their cities */
								for (int i = 0; i < mListCountries.size(); i++) {
									// This loop only logs the id and name of each country and of
									// its cities.
									Country country = mListCountries.get(i);
									Log.i(TAG, "Country " + (i + 1) + " : " + country.getId() + ", " + country.getName());

									ArrayList<City> listCities = country.getCities();
									if (listCities != null && !listCities.isEmpty()) {
										for (City city : listCities) {
											Log.i(TAG, "-------- city = " + city.getId() + ", " + city.getName());
										}
									} else {
										Log.i(TAG, "------------ this country does not have any city");
									}
								}
							}

							/* Create the adapter */
							mCountriesAdapter = new CountriesAutoCompleteAdapter(mContext, mListCountries);
							// Country suggestions become available only from here on.
							mTxtCountry.setAdapter(mCountriesAdapter);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// Unlike the other handlers, this toast shows the error code rather than
						// the error message.
						String errorCode = DorvaTraWS.getErrorCode(content);
						if (!TextUtils.isEmpty(errorCode)) {
							if ("invalid_token".equalsIgnoreCase(errorCode)) {
								Utils.logoutAndRedirectUserToLoginActivity(mContext);
							}
						}
						/* Error */
						Toast.makeText(mContext, "Erreur: " + DorvaTraWS.getErrorCode(content), Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onError(Throwable error, String content) {
					// Failure is only logged; the country field stays without suggestions and no
					// retry happens here.
					error.printStackTrace();
					Log.d(TAG, "onFailure() get countries called; content : " + content);
				}
			});
		}
	}

	/**
	 * Takes the clicked item from the event's adapter, while mCountriesAdapter only has to be
	 * non-null. It stores the Country as the field's tag, clears the city text and tag, swaps in
	 * that country's cities and installs the city click listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d(TAG, "onItemClick : " + position);
		if (mCountriesAdapter != null) {
			Country selectedCountry = (Country) parent.getItemAtPosition(position);
			if (selectedCountry != null) {
				/* Display the name of the country on the country field */
				mTxtCountry.setText(selectedCountry.getName());

				mTxtCountry.setTag(selectedCountry);

				/* Set cities of this country to the city field; a city picked for another country is cleared */
				mTxtCity.setText("");
				mTxtCity.setTag(null);
				mCitiesAdapter = new CitiesAutoCompleteAdapter(mContext, selectedCountry.getCities());
				mTxtCity.setAdapter(mCitiesAdapter);

				mTxtCity.setOnItemClickListener(onCityItemClick);
			}
		}
	}

	/**
	 * Only a click on a city suggestion sets the city tag; typing the same name does not, so
	 * validation still fails.
	 */
	private OnItemClickListener onCityItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			City selectedCity = (City) parent.getItemAtPosition(position);
			if (selectedCity != null) {
				/* Display the name of the city on the city field */
				mTxtCity.setText(selectedCity.getName());
				mTxtCity.setTag(selectedCity);
			}
		}

	};
	
	/**
	 * Fill the fields (email, firstname, lastname, country and city) and the
	 * stored password
	 */
	
	public void fillInformations(String email, String firstName, String lastName, Country country, City city) {
		// Writes straight into the inputs, so it must be called after onCreateView. Country and
		// city arrive here as objects and set the tags too, so they pass validation without a
		// dropdown pick.
		if (email != null) {
			mTxtEmail.setText(email);
		}

		if (firstName != null) {
			mTxtFirstName.setText(firstName);
		}

		if (lastName != null) {
			mTxtLastName.setText(lastName);
		}

		if (country != null) {
			mTxtCountry.setText(country.getName());
			mTxtCountry.setTag(country);
		}
		
		if (city != null) {
			mTxtCity.setText(city.getName());
			mTxtCity.setTag(city);
		}
		
		/* set the password here  */
		String password = PreferencesUtils.readString(mContext, "dorvatra_prefs", "45_tgtejoerkzr,f\u00f9'");
		// The stored password fills both password inputs, so an untouched form passes the match
		// check and sends the same password again.
		if (!TextUtils.isEmpty(password)) {
			mTxtPassword.setText(password);
			mTxtPasswordConfirmation.setText(password);
		}
	}
}
