/*
 * Runs the fourth sign-up step, and the profile edit screen, where the user picks up to three
 * cities of a country and sends them to the web service as parameters. In sign-up mode the country
 * arrives as JSON in the fragment arguments, and its cities are drawn at once. In profile mode the
 * country comes from the MyProfileActivity's candidate and its cities are fetched through
 * CountryWS; the stored preferred cities are then matched by name and pre-checked. Each city row
 * toggles its City in mListSelectedCities, the list that drawing, the id lookup and the submit all
 * share. On submit, one ParamObject per selected city goes to CandidateWS.setParams with the
 * stored token, and a successful sign-up ends in a dialog that leads to HomeActivity.
 */
package com.dorvatra.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatra.activities.HomeActivity;
import com.dorvatra.activities.MyProfileActivity;
import com.dorvatra.activities.SignUpActivity;
import com.dorvatra.app.R;
import com.dorvatra.callback.OnNetworkOperationListener;
import com.dorvatra.model.Candidate;
import com.dorvatra.model.City;
import com.dorvatra.model.Country;
import com.dorvatra.model.ParamObject;
import com.dorvatra.utils.PreferencesUtils;
import com.dorvatra.utils.Utils;
import com.dorvatra.view.CheckableRelativeLayout;
import com.dorvatra.ws.CandidateWS;
import com.dorvatra.ws.CountryWS;
import com.dorvatra.ws.DorvaTraWS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForthPhaseFragment extends BaseFragment implements OnClickListener {
	
	/**
	 * The host activity, set in onAttach and again in onCreate. It is cast to SignUpActivity or
	 * MyProfileActivity depending on the mode.
	 */
	private Context mContext;
	public static final String TAG = "ForthPhaseFragment";
	private ProgressDialog mProgressDialog;
	private LinearLayout mLayoutCities;
	private LayoutInflater mInflater;
	private Button mBtnValidateAndContinue;
	/**
	 * Cities currently checked, in the order they were checked. The row click handler caps the
	 * list at three, and a city's position in it decides which stored parameter id
	 * getCityParameterId tries second.
	 */
	private ArrayList<City> mListSelectedCities = new ArrayList<City>();
	/**
	 * Country whose cities are shown. It is set from the arguments JSON, from the profile, or by
	 * fillInformations.
	 */
	private Country mSelectedCountry;
	/**
	 * Read from the boolean argument under its key. It decides where the country comes from,
	 * whether parameter ids are sent, and whether the phase image and success dialog are used.
	 */
	private boolean mIsLaunchedFromMyProfile = false;

	public interface OnSecondPhaseCompleted {
        public void continueToForthStep();
    }

	public static ForthPhaseFragment newInstance() {
		return new ForthPhaseFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate() called");
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mInflater = LayoutInflater.from(mContext);

	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so mLayoutCities exists when rows are inflated here.
		// Without arguments nothing is loaded, in either mode.
		Bundle bundle = getArguments();
		if(bundle != null) {
			mIsLaunchedFromMyProfile = bundle.getBoolean("fmlsqrufro45L", false);
			if(!mIsLaunchedFromMyProfile) {
				String jsonSelectedCountry = bundle.getString("extra_selected_country");
				Log.d(TAG, "jsonSelectedCountry : " + jsonSelectedCountry);
				// A missing or malformed JSON string leaves mSelectedCountry null, so no rows are
				// drawn.
				if(!TextUtils.isEmpty(jsonSelectedCountry)) {
					try {
						JSONObject jsonCountry = new JSONObject(jsonSelectedCountry);
						mSelectedCountry = new Country(jsonCountry);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// In sign-up mode nothing is pre-checked, because mListSelectedCities is still
				// empty and isSelected returns false for each row.
				if(mSelectedCountry != null) {
					ArrayList<City> listCities  = mSelectedCountry.getCities();
					if(listCities != null && !listCities.isEmpty()) {
						for(City city : listCities) {
							inflateCheckBoxCity(mLayoutCities, city);
						}
					}
				}
			} else {
				try {
					// The cast throws ClassCastException if the host is another activity. That
					// exception is caught and the screen stays empty.
					MyProfileActivity profileActivity = (MyProfileActivity) mContext; 
					if(profileActivity != null) {
						Candidate profile = profileActivity.getUserProfile();
						if(profile != null) {
							mSelectedCountry = profile.getCountry();
							
							// request to get the list of cities based on the selected country
							if(mSelectedCountry != null) {
								// Rows are drawn later, inside the request's success callback, not
								// here.
								getCitiesOfCountry(mSelectedCountry.getId());
							}
						}
					}
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
			}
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
		// In sign-up mode the host must be a SignUpActivity. Its step indicator is set to the
		// phase 4 image each time the fragment resumes.
		if(!mIsLaunchedFromMyProfile) {
			((SignUpActivity) mContext).getmImgPhaseNumber().setImageResource(
					R.drawable.ic_inscription_phase_4);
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView() called");
		View view = inflater.inflate(R.layout.fragment_inscription_phase_4,
				container, false);
		if (view != null) {
			mLayoutCities = (LinearLayout) view.findViewById(R.id.layout_cities);
			mBtnValidateAndContinue = (Button) view.findViewById(R.id.btn_validate_and_continue);
			mBtnValidateAndContinue.setOnClickListener(this);
			// The Holo light dialog theme is used from Honeycomb on; older devices get the default
			// dialog style.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mProgressDialog = new ProgressDialog(
						new ContextThemeWrapper(mContext,
								android.R.style.Theme_Holo_Light_Dialog));
			} else {
				mProgressDialog = new ProgressDialog(mContext);
			}
			mProgressDialog.setMessage(getString(R.string.progress_connection_loading));
			// The dialog cannot be cancelled, so the user waits for the request. onFinish,
			// onSuccess and onError each dismiss it, and the isShowing checks make repeated
			// dismissals harmless.
			mProgressDialog.setCancelable(false);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.i(TAG, "onViewCreated() called");
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_validate_and_continue:
			Log.d(TAG, "validate and continue clicked");
			boolean isFormValid = true;
			// With no city checked, the click does nothing: no message and no request.
			if(mListSelectedCities.isEmpty()) {
				isFormValid = false;
			}
			if(isFormValid) {
				// The session token is read from the preferences file under its key and sent with
				// the parameters.
				String token = PreferencesUtils.readString(mContext, "dorvatra_prefs", "gjoetgjtgiojt^g455465htyhoty566767");
				JSONArray arrayParams = new JSONArray();
				for(int i=0; i<mListSelectedCities.size(); i++) {
					City city = mListSelectedCities.get(i);
					if(city != null) {
						// The server receives city names under the "city" key, not city ids.
						ParamObject paramCity = new ParamObject("city", city.getName());
						if(mIsLaunchedFromMyProfile) {
							// Only done from the profile screen, where each existing preferred
							// city has a parameter id. A selected city keeps the id stored under
							// its name; another reuses the i-th stored id if that city is no
							// longer selected, and otherwise gets -1.
							int paramSelectedCity = getCityParameterId(i);
							// Example: the profile stores Lyon (id 12) then Paris (id 15), and the
							// user checked Nice then Paris. For i=0, Nice matches no name; stored
							// entry 0 is Lyon, which is unchecked, so Nice gets 12. For i=1, Paris
							// matches by name and gets 15.
							paramCity.setId(paramSelectedCity);
						}
						arrayParams.put(paramCity.getJSONObjectRepresentation());
					}
				}
				Log.i(TAG, "arrayParams : " +arrayParams.toString());
				CandidateWS ws = new CandidateWS(mContext);
				// When offline, only a toast is shown and no request is made.
				if(DorvaTraWS.isOnline(mContext)) {
					ws.setParams(token, arrayParams, new OnNetworkOperationListener() {

						@Override
						public void onStart() {
							Log.d(TAG, "onStart() setParams");
							if (mProgressDialog != null && !mProgressDialog.isShowing()) {
								mProgressDialog.show();
							}
						}

						@Override
						public void onFinish() {
							Log.d(TAG, "onFinish() setParams");
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							Log.d(TAG, "onSuccess() setParams , statusCode : " + statusCode + ", content : " + content);
							// An empty response produces no message.
							if(content != null && !TextUtils.isEmpty(content)) {
								// Echoed text is stripped from the response before its status is
								// checked as JSON.
								content = DorvaTraWS.cleanContentFromEchoMessages(content);
								if(DorvaTraWS.isRequestOK(content)) {
									Log.i(TAG, "Sign up done, go back to the home activity");
									// In profile mode a successful save shows nothing and the
									// screen stays open.
									if(!mIsLaunchedFromMyProfile) {
										showSuccessDialog();
									} 
								} else {
									String errorCode = DorvaTraWS.getErrorCode(content);
									// An invalid token logs the user out and sends them to login.
									// Every error code is shown.
									if(!TextUtils.isEmpty(errorCode) && "invalid_token".equalsIgnoreCase(errorCode)) {
										Utils.logoutAndRedirectUserToLoginActivity(mContext);
									}
									Toast.makeText(mContext, "setParams Error : " + DorvaTraWS.getErrorCode(content), Toast.LENGTH_LONG).show();
								}
							}
						}

						@Override
						public void onError(Throwable error, String content) {
							// Whatever the failure content is, the user sees the generic
							// connection error.
							error.printStackTrace();
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							Log.d(TAG, "onFailure() setParams called; content : " + content);
							Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
						}
					});
				} else {
					Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
				}

			}
			break;

		default:
			break;
		}
	}
	
	protected void showSuccessDialog() {
		// The dialog cannot be cancelled by the back key or an outside touch, so the OK button is
		// the only way out.
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_success_signup);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		Button btnOK = (Button) dialog.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Sign up has finished
				Log.i(TAG, "Sign up done, go back to the home activity");
				Intent intent = new Intent(mContext, HomeActivity.class);
				// NEW_TASK together with CLEAR_TASK removes the sign-up activities, so pressing
				// back from Home does not return to the form.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				((Activity)mContext).overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		dialog.show();
	}

	/**
	 * Adds one row for the city. The checkable layout carries the City as its tag, and the click
	 * handler reads the City back from that tag.
	 */
	protected void inflateCheckBoxCity(LinearLayout layoutCities, City city) {
		Log.d(TAG, "inflateCheckBoxCity called");
		if (city != null) {
			View cityView = mInflater.inflate(R.layout.list_item_city, layoutCities, false);
			cityView.setTag(city);
			TextView txtName = (TextView) cityView.findViewById(R.id.txt_city);
			
			CheckableRelativeLayout checkableRelativeLayoutCity = (CheckableRelativeLayout) cityView
					.findViewById(R.id.checkable_relative_layout_city);
			checkableRelativeLayoutCity.setTag(city);
			
			// A row is pre-checked when a city with the same id is already in mListSelectedCities.
			if(isSelected(city)) {
				checkableRelativeLayoutCity.setChecked(true);
			}
			checkableRelativeLayoutCity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.checkable_relative_layout_city:
						CheckableRelativeLayout layout =  (CheckableRelativeLayout) v;
						City selectedCity = (City) layout.getTag();
						Log.d(TAG, "city  clicked " + selectedCity.getName());
						// The handler takes isChecked() as the state after the tap: checked means
						// add, unchecked means remove.
						if (layout.isChecked()) {
							// at most 3 cities can be selected
							if (mListSelectedCities.size() == 3) {
								Toast.makeText(mContext,
										R.string.error_message_max_selected_cities,
										Toast.LENGTH_LONG).show();
								// A fourth check is undone right away, so the list stays at three
								// and matches what the rows show.
								layout.setChecked(false);
							} else {
								mListSelectedCities.add(selectedCity);
							}
						} else {
							mListSelectedCities.remove(selectedCity);
						}
						break;

					default:
						break;
					}
				}
			});
			txtName.setText(city.getName());
			layoutCities.addView(cityView);
		}
	
	}

	/**
	 * Only the country argument is used. It triggers a fresh fetch of its cities, so mLayoutCities
	 * must already exist from onCreateView.
	 */
	public void fillInformations(String firstName, String lastName,
			Country country, City city) {
		// The cities of the profile read again replace what an earlier load put in the list and
		// in the layout.
		mListSelectedCities.clear();
		mLayoutCities.removeAllViews();
		mSelectedCountry = country;
		if(mSelectedCountry != null) {
			getCitiesOfCountry(mSelectedCountry.getId());
		}
	}
	
	/**
	 * Fetches the country's cities and draws the rows. No progress dialog is shown, nothing
	 * happens when offline, and failures are only logged.
	 */
	private void getCitiesOfCountry(int countryId) {
		CountryWS ws = new CountryWS(mContext);
		if(DorvaTraWS.isOnline(mContext)) {
			ws.getCitiesOfCountry(countryId, new OnNetworkOperationListener() {
				
				@Override
				public void onSuccess(int statusCode, String content) {
					Log.d(TAG, "onSuccess() getCitiesOfCountry :: statusCode : " + statusCode + ", content : " + content);
					if (content != null && !TextUtils.isEmpty(content)) {
						content = DorvaTraWS.cleanContentFromEchoMessages(content);
						if(DorvaTraWS.isRequestOK(content)) {
							try {
								JSONObject json = new JSONObject(content);
								Log.d(TAG, "json response : " + json);
								// Entries in "data" that are not JSON objects are skipped. An
								// empty or missing array leaves the screen unchanged.
								JSONArray arrayData = json.optJSONArray("data");
								if(arrayData != null && arrayData.length() > 0) {
									ArrayList<City> listCities = new ArrayList<City>();
									for(int i=0; i<arrayData.length(); i++) {
										JSONObject jsonCity = arrayData.optJSONObject(i);
										if(jsonCity != null) {
											City city = new City(jsonCity);
											listCities.add(city);
										}
									}
									for(int i=0; i<listCities.size(); i++) {
										City c = listCities.get(i);
										Log.i(TAG, "City " + (i+1) + " : " + c.getId() + ", " + c.getName());
									}
									// The list is stored in the country so that
									// getSelectedCityByName can search it. extractSelectedCities
									// must run before the rows are inflated, so that isSelected
									// pre-checks the stored cities.
									mSelectedCountry.setCities(listCities);
									extractSelectedCities();
									
									// Inflate cities checkboxes for display
									listCities  = mSelectedCountry.getCities();
									if(listCities != null && !listCities.isEmpty()) {
										for(City city : listCities) {
											inflateCheckBoxCity(mLayoutCities, city);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// On a failed status, the server's error code is shown in a toast.
							Toast.makeText(mContext, "Error while getting cities, Request is Not OK : " + DorvaTraWS.getErrorCode(content), Toast.LENGTH_LONG).show();
						}
					}
					
				}
				
				@Override
				public void onStart() {
					Log.d(TAG, "onStart() getCitiesOfCountry");
					
				}
				
				@Override
				public void onFinish() {
					Log.d(TAG, "onFinish() getCitiesOfCountry");
					
				}
				
				@Override
				public void onError(Throwable error, String content) {
					error.printStackTrace();
					Log.d(TAG,  "onFailure()  getCitiesOfCountry called; content : " + content);
					
				}
			});
		}
	}
	
	/**
	 * Rebuilds the selection from the profile's preferred cities by matching names against the
	 * fetched cities; stored names missing from that list are dropped. If the host is not a
	 * MyProfileActivity, the cast fails, the exception is caught, and the selection is left
	 * unchanged.
	 */
	private void extractSelectedCities() {
		try {
			MyProfileActivity profileActivity = (MyProfileActivity) mContext; 
			if(profileActivity != null) {
				Candidate profile = profileActivity.getUserProfile();
				Log.i(TAG, "Profile : " + profile);
				if(profile !=  null) {
					List<ParamObject> listPreferredCities = profile.getPreferredCities();
					// The stored cities replace an earlier load's, as when the view is created again.
					mListSelectedCities.clear();
					if(listPreferredCities != null && !listPreferredCities.isEmpty()) {
						for(ParamObject preferredCity : listPreferredCities) {
							City selectedCity = getSelectedCityByName(preferredCity.getValue());
							if(selectedCity != null) {
								Log.d(TAG, "preferredCity :: id = " + selectedCity.getId() + ", name = " + selectedCity.getName());
								mListSelectedCities.add(selectedCity);
							}
						}
					}
				}
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Returns the first city of the country whose name equals cityName, ignoring case, or null if
	 * there is no country or no match. cityName must not be null.
	 */
	private City getSelectedCityByName(String cityName) {
		if(mSelectedCountry != null) {
			for(City city : mSelectedCountry.getCities()) {
				if(cityName.equalsIgnoreCase(city.getName())) {
					return city;
				}
			}
		}
		return null;
	}
	
	/**
	 * Matches cities by id rather than by object, so a City parsed separately with the same id
	 * still counts as selected.
	 */
	private boolean isSelected(City city) {
		if(mListSelectedCities != null && !mListSelectedCities.isEmpty()) {
			for(City c : mListSelectedCities) {
				if(c.getId() == city.getId()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The id of the profile's preferred-city parameter with the name of the city at this position
	 * in mListSelectedCities, else of the parameter at the same position if its city is no longer
	 * selected. Returns -1 when the activity is not a MyProfileActivity, there is no profile, or
	 * neither parameter fits.
	 */
	private int getCityParameterId(int index) {
		try {
			MyProfileActivity profileActivity = (MyProfileActivity) mContext; 
			if(profileActivity != null) {
				Candidate profile = profileActivity.getUserProfile();
				if(profile != null) {
					List<ParamObject> citiesParam = profile.getPreferredCities();
					if(citiesParam != null && !citiesParam.isEmpty()) {
						for(ParamObject cityParam : citiesParam) {
							// The index comes from the submit loop, so it always points inside
							// mListSelectedCities. A name match takes priority over the positional
							// fallback.
							if(cityParam != null && mListSelectedCities.get(index).getName().equalsIgnoreCase(cityParam.getValue())) {
								return cityParam.getId();
							}
						}
						// The positional fallback applies only when the profile stores more than
						// index parameters.
						if(index < citiesParam.size()) {
							ParamObject cityParam = citiesParam.get(index);
							if(cityParam != null) {
								City storedCity = getSelectedCityByName(cityParam.getValue());
								// A stored city that is no longer in the country's list, or no
								// longer checked, gives up its id to the city at this position.
								if(storedCity == null || !isSelected(storedCity)) {
									return cityParam.getId();
								}
							}
						}
					}
				}
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		// This value is also returned when the cast to MyProfileActivity fails.
		return -1;
	}
}
