/*
 * Shows the signed-in candidate's profile, one tab at a time, in a single fragment container
 * driven by a radio group. onCreate shows SecondPhaseFragment and starts a profile fetch. Each
 * real tab change replaces the fragment and schedules a new fetch. Every successful fetch parses
 * the response into a Candidate, stores it in mProfile, and then fillProfileInformations passes
 * the matching fields to whichever fragment is in the container at that moment. While a request
 * runs, a circular progress bar takes the place of the container.
 */
package com.dorvatra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ProgressBarCircularIndetermininate;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dorvatra.app.R;
import com.dorvatra.callback.OnNetworkOperationListener;
import com.dorvatra.fragments.FirstPhaseFragment;
import com.dorvatra.fragments.ForthPhaseFragment;
import com.dorvatra.fragments.SecondPhaseFragment;
import com.dorvatra.fragments.ThirdPhaseFragment;
import com.dorvatra.model.Candidate;
import com.dorvatra.model.ParamObject;
import com.dorvatra.utils.PreferencesUtils;
import com.dorvatra.utils.Utils;
import com.dorvatra.ws.CandidateWS;
import com.dorvatra.ws.DorvaTraWS;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen with three tabs (infos, CV, cities) that swap fragments in one container. The
 * profile is fetched in onCreate and again after each tab switch, and pushed into whichever tab
 * fragment is showing.
 */
public class MyProfileActivity extends BaseActivity implements android.view.View.OnClickListener,
		FirstPhaseFragment.OnFirstPhaseCompleted, RadioGroup.OnCheckedChangeListener {

	public static final String TAG = "MyProfileActivity";
	private ImageButton mBtnMenuLeft;
	private TextView mTxtHeaderTitle;
	private ImageView mImgHeaderLogo;
	private RadioGroup mRadioGroupInfosCVCities;
	/**
	 * Set once in onCreate; the fill methods use it to find the fragment currently in the
	 * container.
	 */
	private FragmentManager mFragmentManager;
	private RelativeLayout mFragmentContainer;
	private ProgressBarCircularIndetermininate mProgressBar;
	/**
	 * Null until the first successful fetch; each later successful fetch replaces it, and the fill
	 * methods skip their work while it is null.
	 */
	private Candidate mProfile;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_my_profile);

		mRadioGroupInfosCVCities = (RadioGroup) findViewById(R.id.radio_group_infos_cv_cities);
		mTxtHeaderTitle = (TextView) findViewById(R.id.txt_header_title);
		mBtnMenuLeft = (ImageButton) findViewById(R.id.btn_left_menu);
		mProgressBar = (ProgressBarCircularIndetermininate) findViewById(R.id.progress_profile);
		mFragmentContainer = (RelativeLayout) findViewById(R.id.fragment_container);

		mBtnMenuLeft.setOnClickListener(this);
		mRadioGroupInfosCVCities.setOnCheckedChangeListener(this);

		// header title
		mTxtHeaderTitle = (TextView) findViewById(R.id.txt_header_title);
		// header logo
		mImgHeaderLogo = (ImageView) findViewById(R.id.img_header_logo);

		// On this screen the header shows the logo instead of the text title.
		mTxtHeaderTitle.setVisibility(View.GONE);
		mImgHeaderLogo.setVisibility(View.VISIBLE);

		mFragmentManager = getSupportFragmentManager();

		// second phase fragment
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Bundle args = new Bundle();
		// The same boolean argument is put on every tab fragment this activity creates, here and
		// in onCheckedChanged.
		args.putBoolean("fmlsqrufro45L", true);
		// No back stack entry is made, so Back leaves the activity rather than stepping through
		// pages.
		transaction.disallowAddToBackStack();
		Fragment fragment = SecondPhaseFragment.newInstance();
		fragment.setArguments(args);
		Log.d(TAG, "fragment : " + fragment.getId());
		// commit only queues the replace. The fragment is usually attached before the network
		// reply arrives, and that reply is what fills it.
		transaction.replace(R.id.fragment_container, fragment);
		transaction.commit();

		// The request is sent only when the device is online and a token is stored; otherwise the
		// infos page stays empty.
		getUserInformationFromServer();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left_menu:
			SlidingMenu leftMenu = getSlidingMenu();
			if (leftMenu != null) {
				// toggle(true) opens or closes the left menu with animation; nothing happens if
				// the activity has no sliding menu.
				leftMenu.toggle(true);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult() called , requestCode : " + requestCode
				+ ", resultCode : " + resultCode + ", data : " + data);
		super.onActivityResult(requestCode, resultCode, data);

		// Results of the photo picker arrive at the activity and are forwarded to the fragment in
		// the container. The cast needs the CV tab's ThirdPhaseFragment to be showing when the
		// result comes back.
		if (requestCode == ThirdPhaseFragment.REQUEST_CODE_BROWSE_PHOTOS) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			ThirdPhaseFragment f = (ThirdPhaseFragment) fragmentManager
					.findFragmentById(R.id.fragment_container);

			if (f != null) {
				Log.d(TAG, "thirdphasefragment is not null, ");
				f.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Required by the first-phase callback interface; this screen takes no action on it.
	 */
	@Override
	public void continueToSecondStep(String email, String firstname,
			String lastname, String country, String city) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Log.d(TAG, "onCheckedChanged() called ; checkedId : " + checkedId);
		RadioButton checkedRadioButton = (RadioButton) group
				.findViewById(checkedId);
		// If the group is cleared, checkedId is -1 and the lookup returns null, so nothing is
		// replaced. The isChecked test lets only a button that is now checked go on.
		if (checkedRadioButton != null) {
			if (checkedRadioButton.isChecked()) {
				// The tag is only logged; the case is chosen by checkedId.
				String tag = (String) checkedRadioButton.getTag();
				Log.d(TAG, "; checkedRadioButton's tag : " + tag);

				Fragment currentFragment;
				Fragment newFragment = null;

				FragmentManager fragmentManager = getSupportFragmentManager();
				currentFragment = fragmentManager
						.findFragmentById(R.id.fragment_container);
				// Each case returns early when its page is already showing, so no transaction and
				// no refetch take place. Any other id leaves newFragment null and does nothing.
				switch (checkedId) {
				case R.id.radio_btn_infos:
					// if the requested page is already shown there's no
					// need to proceed
					if (!(currentFragment instanceof SecondPhaseFragment)) {
						newFragment = SecondPhaseFragment.newInstance();
					} else
						return;
					break;
				case R.id.radio_btn_cv:

					if (!(currentFragment instanceof ThirdPhaseFragment)) {
						newFragment = ThirdPhaseFragment.newInstance();
					} else
						return;
					break;
				case R.id.radio_btn_cities:

					if (!(currentFragment instanceof ForthPhaseFragment)) {
						newFragment = ForthPhaseFragment.newInstance();

					} else
						return;
					break;

				default:
					break;
				}

				if (newFragment != null) {
					FragmentTransaction transaction = fragmentManager
							.beginTransaction();
					transaction.disallowAddToBackStack();
					Bundle args = new Bundle();
					args.putBoolean("fmlsqrufro45L", true);
					// Arguments must be set before the fragment is attached, hence before commit.
					newFragment.setArguments(args);
					transaction.replace(R.id.fragment_container, newFragment);
					transaction.commit();

					// fill data once the fragment is created, from the profile read again, so
					// that what was saved on another tab is shown
					CountDownTimer cdt = new CountDownTimer(1500, 1000) {

						@Override
						public void onTick(long millisUntilFinished) {
							// Do nothing
						}

						@Override
						public void onFinish() {
							getUserInformationFromServer();
						}
					};
					cdt.start();

				}
			}
		}
	}

	/**
	 * get user informations from the server
	 */
	private void getUserInformationFromServer() {
		CandidateWS ws = new CandidateWS(MyProfileActivity.this);
		// The token is read from shared preferences. If it is missing or empty, or the device is
		// offline, no request is made and the progress bar never shows.
		String token = PreferencesUtils.readString(this,
				"dorvatra_prefs", "gjoetgjtgiojt^g455465htyhoty566767");
		if (DorvaTraWS.isOnline(MyProfileActivity.this) && !TextUtils.isEmpty(token)) {
			ws.getUserInformations(token, new OnNetworkOperationListener() {

				@Override
				public void onStart() {
					Log.d(TAG, "onStart() getUserInformations");
					// The container stays hidden until onFinish makes it visible again.
					mProgressBar.setVisibility(View.VISIBLE);
					mFragmentContainer.setVisibility(View.GONE);
				}

				@Override
				public void onFinish() {
					Log.d(TAG, "onFinish() getUserInformations");
					mProgressBar.setVisibility(View.GONE);
					mFragmentContainer.setVisibility(View.VISIBLE);
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					Log.d(TAG, "onSuccess() getUserInformations :: statusCode : " + statusCode + ", content : "
							+ content);

					if (content != null && !TextUtils.isEmpty(content)) {
						// Stray echoed output is removed before the status check and JSON parsing,
						// which would otherwise see malformed text.
						content = DorvaTraWS.cleanContentFromEchoMessages(content);
						if (DorvaTraWS.isRequestOK(content)) {

							try {
								JSONObject json = new JSONObject(content);
								Log.d(TAG, "json response : " + json);
								// The profile is the "data" object. A response without it changes
								// nothing on screen.
								JSONObject jsonProfile = json.optJSONObject("data");
								if (jsonProfile != null) {
									// Stored first because fillProfileInformations reads it back
									// through getUserProfile.
									setUserProfile(new Candidate(jsonProfile));
									fillProfileInformations();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							// An invalid_token error logs the user out and redirects to login. The
							// error toast is still shown for every failed request, that one
							// included.
							String errorCode = DorvaTraWS.getErrorCode(content);
							if (!TextUtils.isEmpty(errorCode)) {
								if ("invalid_token".equalsIgnoreCase(errorCode)) {
									Utils.logoutAndRedirectUserToLoginActivity(MyProfileActivity.this);
								}
							}
							Toast.makeText(
									MyProfileActivity.this,
									"Erreur pendant la récupération des informations de l'utilisateur: "
											+ DorvaTraWS.getErrorCode(content), Toast.LENGTH_LONG).show();
						}
					}
				}

				@Override
				public void onError(Throwable error, String content) {
					// Network failures are only logged; the user sees no message here.
					error.printStackTrace();
					Log.d(TAG, "onFailure() getUserInformations called; content : " + content);
				}
			});
		}
	}

	/**
	 * Each tab shows a different subset of Candidate fields, so the call is dispatched on the
	 * class of the fragment in the container. A null container or any other fragment type is only
	 * logged.
	 */
	protected void fillProfileInformations() {
		Log.d(TAG, "fillProfileInformations() called");
		Fragment currentFragment;

		// check which fragment is visible so we can fill its fields with data.
		currentFragment = mFragmentManager.findFragmentById(R.id.fragment_container);

		if (currentFragment != null) {
			Log.d(TAG, "currentFragment : " + currentFragment.getId());
			if (currentFragment instanceof SecondPhaseFragment) {
				fillBasicInformations();

			} else if (currentFragment instanceof ThirdPhaseFragment) {
				fillSearchInformations();

			} else if (currentFragment instanceof ForthPhaseFragment) {
				fillCitiesInformations();

			} else {
				Log.d(TAG, "currentFragment is not an instance of Second,Third and Forth phase fragments");
			}
		} else {
			Log.d(TAG, "currentFragment is null");
		}
	}

	/**
	 * The cities tab gets first and last name, country and city.
	 */
	private void fillCitiesInformations() {
		Log.d(TAG, "fill Cities Informations called");
		ForthPhaseFragment fragment = (ForthPhaseFragment) mFragmentManager
				.findFragmentById(R.id.fragment_container);
		if (fragment != null) {
			Candidate candidate = getUserProfile();
			if (candidate != null) {
				fragment.fillInformations(candidate.getFirstName(), candidate.getLastName(),
						candidate.getCountry(), candidate.getCity());
			}
		} else {
			Log.d(TAG, "forth fragment is null");
		}
	}

	/**
	 * Each ParamObject can be null; its value is then passed as null, so the fragment is always
	 * called with all five values once a profile exists. For example, a candidate with no
	 * experience entry yields experience = null while the other four values are filled in.
	 */
	private void fillSearchInformations() {
		Log.d(TAG, "fill Search Informations called");
		ThirdPhaseFragment fragment = (ThirdPhaseFragment) mFragmentManager
				.findFragmentById(R.id.fragment_container);
		if (fragment != null) {
			Candidate candidate = getUserProfile();
			if (candidate != null) {
				// contract type
				ParamObject paramContractType = candidate.getContractType();
				// function
				ParamObject paramFunction = candidate.getFunctionType();
				// qualification level
				ParamObject paramQualificationLevel = candidate
						.getQualificationLevel();

				// nbr of years of experience
				ParamObject paramExperience = candidate.getNbOfYearsOfExperience();

				String contractType = null, function = null, qualificationLevel = null, experience = null;

				if (paramContractType != null) {
					contractType = paramContractType.getValue();
				}

				if (paramFunction != null)
					function = paramFunction.getValue();
				if (paramQualificationLevel != null)
					qualificationLevel = paramQualificationLevel.getValue();
				if (paramExperience != null)
					experience = paramExperience.getValue();

				fragment.fillInformations(contractType, function, qualificationLevel, experience,
						candidate.getLinkedInProfileLink());
			}
		} else {
			Log.d(TAG, "third fragment is null");
		}
	}

	/**
	 * The infos tab gets email, both names, country and city.
	 */
	private void fillBasicInformations() {
		Log.d(TAG, "fill Basic Informations called");
		SecondPhaseFragment fragment = (SecondPhaseFragment) mFragmentManager
				.findFragmentById(R.id.fragment_container);
		if (fragment != null) {
			Candidate candidate = getUserProfile();
			if (candidate != null) {
				fragment.fillInformations(candidate.getEmail(), candidate.getFirstName(),
						candidate.getLastName(), candidate.getCountry(), candidate.getCity());
			}
		} else {
			Log.d(TAG, "second fragment is null");
		}
	}

	public Candidate getUserProfile() {
		return mProfile;
	}

	/**
	 * Called from onSuccess after every successful fetch, just before the fields are filled.
	 */
	public void setUserProfile(Candidate mProfile) {
		this.mProfile = mProfile;
	}
}
