/*
 * Shows one job offer passed in the fragment arguments and keeps its apply button and favorite
 * checkbox in step with the server. onAttach and onCreate keep the host activity as context and
 * build an image fetcher for the company logo. onCreateView binds the views, including two header
 * buttons taken from the host activity. onActivityCreated reads the offer, fills the fields, then
 * asks the server for the offer's applied and favorite status. The status, apply and favorite
 * requests each read the same stored access token and share the mIsApplied flag and the checkbox
 * listener. A favorite change waits behind a snackbar whose cancel action reverts the box, and the
 * request is sent only if the snackbar hides without being cancelled.
 */
package com.dorvatra.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ProgressBarCircularIndetermininate;
import com.gc.materialdesign.widgets.SnackBar;
import com.dorvatra.activities.BaseActivity;
import com.dorvatra.app.R;
import com.dorvatra.bitmaps.util.ImageCache;
import com.dorvatra.bitmaps.util.ImageFetcher;
import com.dorvatra.callback.OnNetworkOperationListener;
import com.dorvatra.model.City;
import com.dorvatra.model.Company;
import com.dorvatra.model.Country;
import com.dorvatra.model.Offer;
import com.dorvatra.utils.PreferencesUtils;
import com.dorvatra.utils.Utils;
import com.dorvatra.ws.DorvaTraWS;
import com.dorvatra.ws.OfferWS;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * newInstance attaches no arguments, so the caller must put an Offer under EXTRA_SELECTED_OFFER;
 * without one the fields stay empty and no status request is made.
 */
public class OfferDetailsFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = "OfferDetailsFragment";
	/**
	 * Bundle key under which onActivityCreated expects a Serializable Offer.
	 */
	public static final String EXTRA_SELECTED_OFFER = "extra_selected_offer";
	/**
	 * Set in onAttach and again in onCreate; it is cast to Activity and to BaseActivity, so the
	 * host must be a BaseActivity.
	 */
	private Context mContext;

	protected TextView mTxtField;
	private TextView mTxtOffeName, mTxtOfferDescription, mTxtCountryCity, mTxtOfferCategory, mTxtContractType, mTxtDay, mTxtMonth;
	private CheckBox mCheckBoxFavorite;
	private Button mBtnCandidate;
	/**
	 * These belong to the host activity's layout, not this fragment's view; onCreateView restyles
	 * them and takes over their clicks.
	 */
	private ImageButton mBtnHeaderBack, mBtnHeaderShare;
	private ImageView mImgCandidature, mImgCompanyLogo;
	private ProgressBarCircularIndetermininate mProgressBarCompanyLogo;

	private ImageFetcher mImageFetcher;
	/**
	 * Only getOfferStatusFromServer sets this, from the server's "applied" value; it starts false,
	 * so the offline path shows the apply state unless a status reply has already arrived.
	 */
	private boolean mIsApplied = false;

	private Offer mOffer;

	/**
	 * Written by the snackbar's cancel action and read by its hide listener to decide whether the
	 * favorite request goes out; each checkbox change resets it.
	 */
	private boolean mIsSnackBarCancelled = false;

	public static OfferDetailsFragment newInstance() {

		OfferDetailsFragment fragment = new OfferDetailsFragment();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() Called");
		super.onCreate(savedInstanceState);

		mContext = getActivity();

		// The fetcher's size is half the longer screen side, e.g. 1080 x 1920 pixels gives max
		// 1920, then 960.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		int size = height > width ? height : width;
		size /= 2;

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext, "images");

		cacheParams.setMemCacheSizePercent(0.25f);

		mImageFetcher = new ImageFetcher(getActivity(), size);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		// The cache is registered through the activity's fragment manager, so it is tied to the
		// host activity rather than to this fragment.
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		((BaseActivity) mContext).setRightMenuFragment(null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Tasks stop early while paused; onResume clears that flag, and onDestroy closes the cache
		// that is flushed here.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated() called");

		// onActivityCreated runs after onCreateView, so the views that fillOfferInformation writes
		// to are already bound.
		Bundle args = getArguments();
		if (args != null) {

			mOffer = (Offer) args.getSerializable(EXTRA_SELECTED_OFFER);

			if (mOffer != null) {
				Log.d(TAG, "selected offer : " + mOffer.getTitle());
				Log.d(TAG, "selected offer, city : " + (mOffer.getCity() != null ? mOffer.getCity().getName() : null));
				Log.d(TAG, "selected offer, country : " + (mOffer.getCountry() != null ? mOffer.getCountry().getName() : null));

				// prendre les informations de mOffer
				// remplir les différents champs d'information de l'offre
				fillOfferInformation();

				// Runs after the fill so the server's favorite value replaces the one carried by
				// the offer.
				getOfferStatusFromServer();
			} else {
				Log.d(TAG, "mOffer information is null from bundle");
			}

		}

	}

	/**
	 * fill the fields of offer information
	 */
	private void fillOfferInformation() {

		// Calendar.MONTH is zero-based, so the months array is indexed with January at 0; the day
		// and month shown are today's date, not a date from the offer.
		String[] arrayMonths = getResources().getStringArray(R.array.months);

		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH);

		Log.d(TAG, "day : " + day + ", month : " + month);

		Company company = mOffer.getCompany();
		if (company != null) {
			// With no company the logo view keeps whatever the layout gives it.
			mImageFetcher.loadImage(company.getLogo(), mImgCompanyLogo, mProgressBarCompanyLogo);
		}

		mTxtOffeName.setText(mOffer.getTitle());
		mTxtOfferDescription.setText(mOffer.getDescription());

		String countryName = "";
		String cityName = "";
		String countryCityLabel = "";

		Country country = mOffer.getCountry();
		if (country != null) {
			countryName = country.getName();
		}
		City city = mOffer.getCity();
		if (city != null) {
			cityName = city.getName();
		}

		// construction de label destiné à l'information Pays et Ville :
		if (!TextUtils.isEmpty(countryName)) {
			countryCityLabel += countryName;
			if (!TextUtils.isEmpty(cityName)) {
				countryCityLabel = countryCityLabel + " - " + cityName;
			}
		} else {
			if (!TextUtils.isEmpty(cityName)) {
				countryCityLabel += cityName;
			}
		}

		mTxtCountryCity.setText(countryCityLabel);

		mTxtOfferCategory.setText(mOffer.getJob());
		// The box is set before the listener is attached, so showing the offer's initial state
		// starts no snackbar.
		mCheckBoxFavorite.setChecked(mOffer.isFavorite());
		mCheckBoxFavorite.setOnCheckedChangeListener(mOnCheckedChangeListener);

		// The contract type fills the placeholder in the localized format string.
		String contractTypeLabel = String.format(getResources().getString(R.string.contract_type_offer_details), mOffer.getContractType());
		mTxtContractType.setText(contractTypeLabel);

		mTxtDay.setText(String.valueOf(day));
		mTxtMonth.setText(arrayMonths[month]);

	}

	@Override
	public void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;

	}

	/**
	 * Handle the favorite checkbox: shows a snackbar allowing to cancel, then updates the favorite on server
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

			// Captured for the cancel action, which must revert this same box.
			final CheckBox checkbox = (CheckBox) buttonView;

			// Cleared so a cancel from an earlier snackbar cannot block this change.
			mIsSnackBarCancelled = false;

			String message = "Offre supprimée des favoris";
			if (isChecked) {
				message = "Offre ajoutée aux favoris";
			}

			// Without an offer the change stays on screen only and nothing is sent.
			if (mOffer != null) {
				SnackBar snackBar = new SnackBar((Activity) mContext, message, "Annuler", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d(TAG, "dissmiss the snackbar");
						mIsSnackBarCancelled = true;
						// Detaching first means the revert does not call this listener and open a
						// new snackbar; the listener is reattached right after.
						checkbox.setOnCheckedChangeListener(null);
						checkbox.setChecked(!isChecked);
						checkbox.setOnCheckedChangeListener(mOnCheckedChangeListener);
					}
				});

				snackBar.setOnhideListener(new SnackBar.OnHideListener() {
					@Override
					public void onHide() {
						Log.d(TAG, "onDismiss() snackBar called");
						// isChecked is the value captured when the box changed, so the request
						// sends that state even if the box was touched again since.
						if (!mIsSnackBarCancelled) {
							favoriteOffer(mOffer, isChecked);
						}
					}
				});

				snackBar.show();

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView() Called");

		View view = inflater.inflate(R.layout.fragment_offer_details, container, false);

		// The header buttons are looked up on the activity, not in the inflated view.
		if (view != null) {

			mTxtContractType = (TextView) view.findViewById(R.id.txt_contract_type);
			mTxtOffeName = (TextView) view.findViewById(R.id.txt_offer_name);
			mTxtOfferDescription = (TextView) view.findViewById(R.id.txt_offer_description);

			mTxtDay = (TextView) view.findViewById(R.id.txt_day);
			mTxtMonth = (TextView) view.findViewById(R.id.txt_month);
			mTxtField = (TextView) view.findViewById(R.id.txt_field);
			mTxtCountryCity = (TextView) view.findViewById(R.id.txt_country_city);
			mTxtOfferCategory = (TextView) view.findViewById(R.id.txt_offer_category);

			mBtnHeaderBack = (ImageButton) ((Activity) mContext).findViewById(R.id.btn_left_menu);
			mBtnHeaderShare = (ImageButton) ((Activity) mContext).findViewById(R.id.btn_right_menu);

			mImgCompanyLogo = (ImageView) view.findViewById(R.id.img_logo_company);
			mProgressBarCompanyLogo = (ProgressBarCircularIndetermininate) view.findViewById(R.id.progress_bar_logo_company);

			mCheckBoxFavorite = (CheckBox) view.findViewById(R.id.checkbox_favorite);
			mBtnCandidate = (Button) view.findViewById(R.id.btn_candidature);
			mImgCandidature = (ImageView) view.findViewById(R.id.img_apply_candidature);

			mBtnHeaderBack.setOnClickListener(this);
			mBtnHeaderShare.setOnClickListener(this);
			mBtnCandidate.setOnClickListener(this);

			mBtnHeaderBack.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			mBtnHeaderBack.setImageResource(R.drawable.ic_btn_back_gray);

			mBtnHeaderShare.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			mBtnHeaderShare.setImageResource(R.drawable.ic_share);
			// The share button is made visible here; onClick fills and opens the share menu.
			mBtnHeaderShare.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "onViewCreated() called");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btn_left_menu:
				((BaseActivity) mContext).onBackPressed();
				break;

			case R.id.btn_right_menu:
				BaseActivity baseActivity = (BaseActivity) mContext;
				// The right menu fragment must be set before it is read back; the cast expects the
				// activity to return an instance of the class it was given.
				baseActivity.setRightMenuFragment(RightMenuShareFragment.class);
				RightMenuShareFragment shareFragment = (RightMenuShareFragment) baseActivity.getRightMenuFragment();
				// share type of an offer
				shareFragment.setShareType(RightMenuShareFragment.SHARE_JOB_TYPE);
				shareFragment.setOfferToShare(mOffer);
				baseActivity.showSecondaryMenu();
				break;

			case R.id.btn_candidature:
				Log.d(TAG, "btnCandidature clicked, isApplied : " + mIsApplied);

				// Once applied, clicks do nothing; after a successful apply the listener is also
				// removed.
				if (!mIsApplied) {
					applyToOffer();
				}
				break;

			default:
				break;
		}

	}

	/**
	 * Get the information about offer if it has been applied and favoris
	 */
	private void getOfferStatusFromServer() {

		// Online with a token, the request decides the button state; online without a token, the
		// button is enabled as "apply"; offline, the state comes from mIsApplied and a connection
		// toast follows.
		final OfferWS offerWS = new OfferWS(mContext);

		if (DorvaTraWS.isOnline(mContext)) {

			// readAccessToken from cache
			String accessToken = PreferencesUtils.readString(mContext, "dorvatra_prefs", "gjoetgjtgiojt^g455465htyhoty566767");

			if (!TextUtils.isEmpty(accessToken)) {
				// onStart shows the checking label; onFinish picks the final button state from
				// mIsApplied, so it reflects this reply only if onSuccess has already run.
				offerWS.getOfferStatus(accessToken, mOffer.getId(), new OnNetworkOperationListener() {

					@Override
					public void onStart() {
						Log.d(TAG, "onStart() getOfferStatus");
						mBtnCandidate.setText(R.string.verification);
					}

					@Override
					public void onFinish() {

						Log.d(TAG, "onFinish() getOfferStatus");
						if (mIsApplied) {
							mBtnCandidate.setText(R.string.already_applied);
							mImgCandidature.setImageResource(R.drawable.ic_apply_sent);
							// With the listener removed the button stays visible but inert.
							mBtnCandidate.setOnClickListener(null);
						} else {
							mBtnCandidate.setText(R.string.apply);
							mImgCandidature.setImageResource(R.drawable.ic_apply);
							mBtnCandidate.setOnClickListener(OfferDetailsFragment.this);
						}
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.d(TAG, "onSuccess() getOfferStatus :: statusCode : " + statusCode + ", content : " + content);

						if (content != null && !TextUtils.isEmpty(content)) {

							String cleanContent = DorvaTraWS.cleanContentFromEchoMessages(content);

							if (DorvaTraWS.isRequestOK(cleanContent)) {
								try {
									JSONObject json = new JSONObject(cleanContent);
									Log.d(TAG, "json response : " + json);
									boolean isFavorite = false;
									JSONObject jsonData = json.optJSONObject("data");
									if (jsonData != null) {

										// Both values are ints where 1 means true and a missing
										// key counts as 0, e.g.
										// {"data":{"applied":1,"favorite":0}} sets mIsApplied true
										// and leaves the box unchecked.
										int applied = jsonData.optInt("applied", 0);
										int favorite = jsonData.optInt("favorite", 0);
										mIsApplied = (applied == 1);
										isFavorite = (favorite == 1 ? true : false);
									}

									// The favorite box is set even when "data" is absent, which
									// clears it; the listener is detached so showing it sends nothing.
									mCheckBoxFavorite.setOnCheckedChangeListener(null);
									mCheckBoxFavorite.setChecked(isFavorite);
									mCheckBoxFavorite.setOnCheckedChangeListener(mOnCheckedChangeListener);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// The error code is compared ignoring case; "invalid_token" logs
								// the user out and opens the login screen, while other errors only
								// show the message.
								Utils.displayErrorMessage(mContext, cleanContent);
								// Profil gets removed/expired
								// Redirect user to Login activity
								String errorCode = DorvaTraWS.getErrorCode(cleanContent);
								if (!TextUtils.isEmpty(errorCode) && "invalid_token".equalsIgnoreCase(errorCode)) {
									Utils.logoutAndRedirectUserToLoginActivity(mContext);
								}
							}

						}

					}

					@Override
					public void onError(Throwable error, String content) {
						// A network error leaves mIsApplied unchanged, so the button keeps its
						// earlier state.
						error.printStackTrace();
						Log.d(TAG, "onFailure() getListOffers called; content : " + content);
					}

				});
			} else {
				mBtnCandidate.setText(R.string.apply);
				mImgCandidature.setImageResource(R.drawable.ic_apply);
				mBtnCandidate.setOnClickListener(this);
			}

		} else {

			if (mIsApplied) {
				mBtnCandidate.setText(R.string.already_applied);
				mImgCandidature.setImageResource(R.drawable.ic_apply_sent);
				mBtnCandidate.setOnClickListener(null);
			} else {
				mBtnCandidate.setText(R.string.apply);
				mImgCandidature.setImageResource(R.drawable.ic_apply);
				mBtnCandidate.setOnClickListener(this);
			}

			Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Applying to offer with current user is authenticated to server
	 */
	private void applyToOffer() {

		final OfferWS offerWS = new OfferWS(mContext);

		if (DorvaTraWS.isOnline(mContext)) {

			// readAccessToken from cache
			String accessToken = PreferencesUtils.readString(mContext, "dorvatra_prefs", "gjoetgjtgiojt^g455465htyhoty566767");
			if (!TextUtils.isEmpty(accessToken)) {
				// onStart shows the checking label; success marks the button as applied, and a
				// failure reply or error sets it back to "apply".
				offerWS.apply(accessToken, mOffer.getId(), new OnNetworkOperationListener() {

					@Override
					public void onStart() {
						Log.d(TAG, "onStart() applyToOffer");
						mBtnCandidate.setText(R.string.verification);

					}

					@Override
					public void onFinish() {
						Log.d(TAG, "onFinish() applyToOffer");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.d(TAG, "onSuccess() applyToOffer :: statusCode : " + statusCode + ", content : " + content);
						if (content != null && !TextUtils.isEmpty(content)) {

							String cleanContent = DorvaTraWS.cleanContentFromEchoMessages(content);

							if (DorvaTraWS.isRequestOK(cleanContent)) {
								// L'offre a bein été appliquée
								mBtnCandidate.setText(R.string.already_applied);
								mImgCandidature.setImageResource(R.drawable.ic_apply_sent);
								mBtnCandidate.setOnClickListener(null);
							} else {

								// Profil gets removed/expired
								// Redirect user to Login activity
								String errorCode = DorvaTraWS.getErrorCode(cleanContent);
								if (!TextUtils.isEmpty(errorCode) && "invalid_token".equalsIgnoreCase(errorCode)) {
									Utils.logoutAndRedirectUserToLoginActivity(mContext);
								}

								mBtnCandidate.setText(R.string.apply);
								mImgCandidature.setImageResource(R.drawable.ic_apply);
								// The listener is reattached so the user can apply again after a
								// refused request.
								mBtnCandidate.setOnClickListener(OfferDetailsFragment.this);

								Toast.makeText(mContext, "Error while applying to offer, Request is Not OK : " + DorvaTraWS.getErrorCode(cleanContent), Toast.LENGTH_LONG).show();
							}

						}

					}

					@Override
					public void onError(Throwable error, String content) {
						error.printStackTrace();
						Log.d(TAG, "onFailure() applyToOffer called; content : " + content);
						// The button returns to "apply", still clickable, so the user can try again.
						mBtnCandidate.setText(R.string.apply);
						Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
					}

				});
			} else {
				// With no stored token the user is told they are not signed in, and no request is
				// made.
				Toast.makeText(mContext, R.string.error_user_is_not_online, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Add the given offer to the favorite list or remove it from the favorites
	 * 
	 * @param offer
	 *            the current offer
	 * @param isFavorite
	 *            favorite or unfavorite
	 */
	private void favoriteOffer(Offer offer, final boolean isFavorite) {

		if (DorvaTraWS.isOnline(mContext)) {
			final OfferWS offerWS = new OfferWS(mContext);

			// readAccessToken from cache
			String accessToken = PreferencesUtils.readString(mContext, "dorvatra_prefs", "gjoetgjtgiojt^g455465htyhoty566767");

			// The offer id comes from the argument, and isFavorite is the checked state captured
			// when the box changed; a successful reply is only parsed and logged.
			offerWS.setFavorite(accessToken, offer.getId(), isFavorite, new OnNetworkOperationListener() {

				@Override
				public void onSuccess(int statusCode, String content) {
					Log.d(TAG, "setFavorite :: statusCode : " + statusCode + ", content : " + content);
					if (content != null && !TextUtils.isEmpty(content)) {

						String cleanContent = DorvaTraWS.cleanContentFromEchoMessages(content);

						if (DorvaTraWS.isRequestOK(cleanContent)) {
							try {
								JSONObject json = new JSONObject(cleanContent);

								Log.d(TAG, "setFavorite json response : " + json);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {

							// Profil gets removed/expired
							// Redirect user to Login activity
							String errorCode = DorvaTraWS.getErrorCode(cleanContent);
							// An expired or removed profile sends the user to login, as the status
							// and apply requests do; other errors only show a toast.
							if (!TextUtils.isEmpty(errorCode) && "invalid_token".equalsIgnoreCase(errorCode)) {
								Utils.logoutAndRedirectUserToLoginActivity(mContext);
							}

							Toast.makeText(mContext, "Erreur Favorite : " + DorvaTraWS.getErrorCode(cleanContent), Toast.LENGTH_LONG).show();
						}
					}

				}

				@Override
				public void onStart() {
					Log.d(TAG, "onStart() setFavorite");
				}

				@Override
				public void onFinish() {
					Log.d(TAG, "onFinish() setFavorite");
				}

				@Override
				public void onError(Throwable error, String content) {
					error.printStackTrace();
					Log.d(TAG, "setFavorite onFailure() called; content : " + content);
				}

			});

		} else {
			// Offline, the request is dropped and the checkbox keeps the user's new state.
			Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
		}

	}
}
