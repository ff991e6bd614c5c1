/*
 * Shows a spotlight screen with one featured company and one featured job offer fetched from the
 * server. After the view is created, initViews binds both cards and the activity's header buttons,
 * then getSpotLightsFromServer sends the request. A successful response goes to
 * TaskParseCompaniesAndJobs, which keeps the first company and the first offer in companyOfWeek
 * and jobOfDay and fills the cards on the UI thread. Tapping a card opens a details fragment, and
 * toggling the job's favorite box shows an undo snackbar before favoriteOffer sends the change. An
 * ImageFetcher created in onCreate loads the logos and follows the fragment lifecycle.
 */
package com.dorvatra.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ProgressBarCircularIndetermininate;
import com.gc.materialdesign.widgets.SnackBar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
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
import com.dorvatra.view.CircularImageView;
import com.dorvatra.ws.DorvaTraWS;
import com.dorvatra.ws.OfferWS;
import com.dorvatra.ws.SpotLightWS;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpotLightsFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	// Debugging
	public static final String TAG = "SpotLightsFragment";

	/**
	 * Subdirectory name handed to ImageCacheParams for the logo cache.
	 */
	public static final String IMAGE_CACHE_DIR = "images";

	// Context
	private Context mContext;

	// Resources
	private Resources mResources;

	/**
	 * Created in onCreate and used by onPostExecute for both logos; onPause, onResume and
	 * onDestroy drive its work and its cache, so it must exist before any view loads an image.
	 */
	private ImageFetcher mImageFetcher;

	/**
	 * Spinner and content container, swapped by the request's onStart and onFinish callbacks.
	 */
	private ProgressBarCircularIndetermininate mProgressSpotlights;
	private ViewGroup mLayoutSpotlights;
	// Company of the week
	private ImageView imgCompanyOfWeek;
	private ViewGroup layoutCompanyOfWeek;
	private ProgressBarCircularIndetermininate progressBarLogoCompany;
	private CircularImageView imgCompanyLogo;
	private TextView txtCompanyName;
	private TextView txtCompanyCountryCity;
	private TextView txtCompanyField;
	private TextView txtCompanyDay;
	private TextView txtCompanyMonth;
	private TextView txtCompanyDescription;
	private CheckBox checkBoxCompanyFavorite;
	private TextView txtNoCompany;

	// Job of the day
	private ImageView imgJobOfDay;
	private ViewGroup layoutJobOfDay;
	private ProgressBarCircularIndetermininate progressBarJobLogoCompany;
	private CircularImageView imgJobCompanyLogo;
	private TextView txtJobName;
	private TextView txtJobCountryCity;
	private TextView txtJobField;
	private TextView txtJobDay;
	private TextView txtJobMonth;
	private TextView txtJobDescription;
	private CheckBox checkBoxJobFavorite;
	private TextView txtNoJob;

	/**
	 * First company and first offer of the last parsed response. They are written in
	 * doInBackground and read in onPostExecute, onClick and the favorite handlers, and they stay
	 * null when the response has none.
	 */
	private Company companyOfWeek;
	private Offer jobOfDay;

	// Header for slider menu
	private ImageButton mBtnMenuLeft;
	private ImageButton mBtnHeaderShare;

	private ProgressDialog progressDialog;

	/**
	 * Set when the snackbar's undo action is pressed; onHide reads it to decide whether to send
	 * the change. It is reset at each checkbox change, so the one flag serves whichever snackbar
	 * was shown last.
	 */
	private boolean mIsSnackBarCancelled = false;

	public static SpotLightsFragment newInstance() {
		return new SpotLightsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() Called");
		super.onCreate(savedInstanceState);
		mContext = getActivity();

		// Get resources
		mResources = mContext.getResources();

		// Image size is half of the longest screen side
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Example: a 1080 x 1920 display gives longest 1920, so images are requested at width 960.
		int longest = (metrics.heightPixels > metrics.widthPixels) ? metrics.heightPixels : metrics.widthPixels;

		int imageWidth = (longest / 2);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

		// The ImageFetcher takes care of loading images into our ImageView children asynchronously
		mImageFetcher = new ImageFetcher(getActivity(), imageWidth);
		// Placeholder drawn while a logo is still loading.
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		// The cache is registered through the activity's support fragment manager, so
		// getActivity() must be a FragmentActivity at this point.
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Releases any paused work and flags in-flight loads to stop early, then flushes the cache
		// before the screen is left; onResume clears the early-exit flag again.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume() called");
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with addImageCache in onCreate.
		mImageFetcher.closeCache();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mContext is first set to the attaching activity here; onCreate sets it again from
		// getActivity().
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView() Called");
		View view = inflater.inflate(R.layout.fragment_spotlights, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.i(TAG, "onViewCreated() called");
		super.onViewCreated(view, savedInstanceState);

		// Views must be bound before the request starts, because the request's onStart callback
		// toggles mProgressSpotlights and mLayoutSpotlights.
		this.initViews(view);

		this.getSpotLightsFromServer();
	}

	@SuppressLint("InlinedApi")
	private void initViews(View view) {

		mProgressSpotlights = (ProgressBarCircularIndetermininate) view.findViewById(R.id.progress_spotlights);
		mLayoutSpotlights = (ViewGroup) view.findViewById(R.id.layout_spotlights);

		imgCompanyOfWeek = (ImageView) view.findViewById(R.id.img_company_of_week);

		// Both cards include the same item layout, so their children share ids and must be looked
		// up inside each include rather than on the whole view.
		layoutCompanyOfWeek = (ViewGroup) view.findViewById(R.id.include_layout_company_of_week);
		txtNoCompany = (TextView) view.findViewById(R.id.txt_no_company);
		txtCompanyName = (TextView) layoutCompanyOfWeek.findViewById(R.id.txt_name_item);
		txtCompanyCountryCity = (TextView) layoutCompanyOfWeek.findViewById(R.id.txt_country_city);
		txtCompanyField = (TextView) layoutCompanyOfWeek.findViewById(R.id.txt_field);
		txtCompanyDay = (TextView) layoutCompanyOfWeek.findViewById(R.id.txt_day);
		txtCompanyMonth = (TextView) layoutCompanyOfWeek.findViewById(R.id.txt_month);
		txtCompanyDescription = (TextView) layoutCompanyOfWeek.findViewById(R.id.txt_description);

		imgCompanyLogo = (CircularImageView) layoutCompanyOfWeek.findViewById(R.id.img_logo_company);
		progressBarLogoCompany = (ProgressBarCircularIndetermininate) layoutCompanyOfWeek.findViewById(R.id.progress_bar_logo_company);
		checkBoxCompanyFavorite = (CheckBox) layoutCompanyOfWeek.findViewById(R.id.checkbox_favorite);

		imgJobOfDay = (ImageView) view.findViewById(R.id.img_job_of_day);

		layoutJobOfDay = (ViewGroup) view.findViewById(R.id.include_layout_job_of_day);
		txtNoJob = (TextView) view.findViewById(R.id.txt_no_job);
		txtJobName = (TextView) layoutJobOfDay.findViewById(R.id.txt_name_item);
		txtJobCountryCity = (TextView) layoutJobOfDay.findViewById(R.id.txt_country_city);
		txtJobField = (TextView) layoutJobOfDay.findViewById(R.id.txt_field);
		txtJobDay = (TextView) layoutJobOfDay.findViewById(R.id.txt_day);
		txtJobMonth = (TextView) layoutJobOfDay.findViewById(R.id.txt_month);
		txtJobDescription = (TextView) layoutJobOfDay.findViewById(R.id.txt_description);

		imgJobCompanyLogo = (CircularImageView) layoutJobOfDay.findViewById(R.id.img_logo_company);
		progressBarJobLogoCompany = (ProgressBarCircularIndetermininate) layoutJobOfDay.findViewById(R.id.progress_bar_logo_company);
		checkBoxJobFavorite = (CheckBox) layoutJobOfDay.findViewById(R.id.checkbox_favorite);

		// The header buttons live in the hosting activity's layout, not in this fragment's view,
		// so they are found through the activity; this fragment then takes over their click
		// listeners and icons.
		mBtnMenuLeft = (ImageButton) ((Activity) mContext).findViewById(R.id.btn_left_menu);
		mBtnHeaderShare = (ImageButton) ((Activity) mContext).findViewById(R.id.btn_right_menu);

		// The field rows start hidden; onPostExecute shows the company field only when it has
		// text.
		txtJobField.setVisibility(View.GONE);

		// Moves both images to the top of their parents' drawing order so they are drawn over
		// overlapping siblings.
		imgCompanyOfWeek.bringToFront();
		imgJobOfDay.bringToFront();

		checkBoxCompanyFavorite.setVisibility(View.GONE);

		txtCompanyField.setVisibility(View.GONE);

		layoutCompanyOfWeek.setClickable(true);
		layoutJobOfDay.setClickable(true);

		layoutCompanyOfWeek.setOnClickListener(this);
		layoutJobOfDay.setOnClickListener(this);

		// No listener yet: onPostExecute sets the stored favorite state first and only then
		// attaches this fragment, so loading the state does not open the undo snackbar.
		checkBoxJobFavorite.setOnCheckedChangeListener(null);

		// From Honeycomb on, the dialog is themed with the Holo light dialog style; older releases
		// use the context's default theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			progressDialog = new ProgressDialog(new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light_Dialog));
		} else {
			progressDialog = new ProgressDialog(mContext);
		}

		progressDialog.setMessage(getString(R.string.progress_connection_loading));
		progressDialog.setCancelable(false);

		mBtnMenuLeft.setOnClickListener(this);
		mBtnHeaderShare.setOnClickListener(this);

		// Configure left slider button
		mBtnMenuLeft.setBackgroundColor(mResources.getColor(android.R.color.transparent));
		mBtnMenuLeft.setImageResource(R.drawable.ic_menu);

		// Configure share button
		mBtnHeaderShare.setBackgroundColor(mResources.getColor(android.R.color.transparent));
		mBtnHeaderShare.setImageResource(R.drawable.ic_share);

		// Share is hidden on this screen; onClick has no case for its id, so a tap would fall to
		// default.
		mBtnHeaderShare.setVisibility(View.GONE);

	}

	/**
	 * Requests the spotlight data only when DorvaTraWS reports a connection, otherwise shows a
	 * toast and leaves the screen as it is. Results come through the listener: onStart shows the
	 * spinner, onFinish shows the content, and onSuccess hands a valid response to a background
	 * parse.
	 */
	private void getSpotLightsFromServer() {

		if (DorvaTraWS.isOnline(mContext)) {

			SpotLightWS spotLightWS = new SpotLightWS(mContext);
			spotLightWS.getOffersAndCompaniesOnSpotLight(1, 1, new OnNetworkOperationListener() {

				@Override
				public void onSuccess(int statusCode, String content) {
					Log.d(TAG, "spotlights :: statusCode : " + statusCode + ", content : " + content);

					// Null or empty bodies are ignored without any message.
					if (content != null && !TextUtils.isEmpty(content)) {
						// Cleaned before the status check and the JSON parse, which both read the
						// cleaned text.
						content = DorvaTraWS.cleanContentFromEchoMessages(content);

						boolean isRequestOK = DorvaTraWS.isRequestOK(content);

						if (isRequestOK) {
							// OK

							try {

								JSONObject json = new JSONObject(content);
								Log.d(TAG, "spotlights json response : " + json);

								// optJSONObject returns null when data is missing or is not an
								// object; the task then sets neither featured item, and
								// onPostExecute hides both cards if none was set before.
								JSONObject jsonData = json.optJSONObject("data");
								// Parse JSON in background

								TaskParseCompaniesAndJobs task = new TaskParseCompaniesAndJobs();
								// Parsing runs on a background thread; the views are filled
								// afterwards in onPostExecute.
								task.execute(new JSONObject[] { jsonData });

							} catch (JSONException e) {
								e.printStackTrace();

							}

						} else {

							// KO

							Toast.makeText(mContext, "Erreur : " + DorvaTraWS.getErrorCode(content), Toast.LENGTH_LONG).show();

							// After the toast, an invalid_token error in any letter case ends the
							// session and sends the user to the login screen.
							String errorCode = DorvaTraWS.getErrorCode(content);
							if (!TextUtils.isEmpty(errorCode) && "invalid_token".equalsIgnoreCase(errorCode)) {
								//Your session has expired. Please, log in again
								Utils.logoutAndRedirectUserToLoginActivity(mContext);
							}
						}

					}
				}

				@Override
				public void onStart() {
					Log.d(TAG, "onStart() login");

					mProgressSpotlights.setVisibility(View.VISIBLE);
					mLayoutSpotlights.setVisibility(View.GONE);
				}

				@Override
				public void onFinish() {
					Log.d(TAG, "onFinish() login");

					// Parsing started in onSuccess may still be running, so the container can show
					// before onPostExecute fills the cards.
					mProgressSpotlights.setVisibility(View.GONE);
					mLayoutSpotlights.setVisibility(View.VISIBLE);
				}

				@Override
				public void onError(Throwable error, String content) {
					// Failures are only logged; the user gets no message here.
					error.printStackTrace();
					Log.d(TAG, "onFailure() called; content : " + content);

				}
			});

		} else {
			Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onClick(View v) {

		// Both cards and the left menu button are routed here; any other id, such as the share
		// button's, does nothing.
		switch (v.getId()) {

			case R.id.include_layout_company_of_week: {
				Log.d(TAG, "company of week clicked");
				// Transition to company details
				CompanyDetailsFragment companyDetailsFragment = new CompanyDetailsFragment();

				FragmentTransaction transaction = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();

				Bundle bundle = new Bundle();
				// Asks the details fragment to reload the company from the server and passes the
				// spotlight item as its starting data.
				bundle.putBoolean("extra_should_reload_company_from_server", true);
				// companyOfWeek is null until parsing has set it, and the bundle then carries
				// null.
				bundle.putSerializable("extra_selected_company", companyOfWeek);

				companyDetailsFragment.setArguments(bundle);
				transaction.replace(R.id.fragment_container, companyDetailsFragment);
				// Back returns to this spotlight screen.
				transaction.addToBackStack(null); // Add to the back stack
				transaction.commit();

				((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

			}
				break;

			case R.id.include_layout_job_of_day: {
				Log.d(TAG, "job of day clicked");
				// Transition to offer details
				OfferDetailsFragment offerDetailsFragment = new OfferDetailsFragment();

				FragmentTransaction transaction = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();

				Bundle bundle = new Bundle();
				bundle.putSerializable("extra_selected_offer", jobOfDay);
				offerDetailsFragment.setArguments(bundle);

				transaction.replace(R.id.fragment_container, offerDetailsFragment);
				transaction.addToBackStack(null); // Add to the back stack
				transaction.commit();

				((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

			}
				break;

			case R.id.btn_left_menu: {
				Log.d(TAG, "btn left menu clicked");
				// The host is cast to SlidingFragmentActivity, and the menu is toggled with
				// animation only when it exists.
				SlidingMenu leftMenu = ((SlidingFragmentActivity) mContext).getSlidingMenu();
				if (leftMenu != null) {
					leftMenu.toggle(true);
				}

			}
				break;

			default:
				break;

		}
	}

	/**
	 * Handles the job favorite box: it shows a snackbar with an undo action and sends the new
	 * state only if the snackbar hides without undo. Example: checking the box shows the added
	 * message, pressing Annuler unchecks it again, and onHide then sends nothing.
	 */
	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		mIsSnackBarCancelled = false;

		String snackBarMessage = "";
		if (isChecked) {
			// The messages read jobOfDay's title; this listener is attached only in
			// onPostExecute's branch where jobOfDay is not null.
			snackBarMessage = "L'offre " + jobOfDay.getTitle() + " est ajoutée comme favoris";
		} else {
			snackBarMessage = "L'offre " + jobOfDay.getTitle() + " est supprimée des favoris";
		}

		SnackBar snackbar = new SnackBar((Activity) mContext, snackBarMessage, "Annuler", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "dissmiss the snackbar");
				mIsSnackBarCancelled = true;

				// Cancel operation
				buttonView.setOnCheckedChangeListener(null);
				buttonView.setChecked(!isChecked);
				buttonView.setOnCheckedChangeListener(SpotLightsFragment.this);

			}
		});

		snackbar.setOnhideListener(new SnackBar.OnHideListener() {
			@Override
			public void onHide() {
				Log.d(TAG, "onDismiss() snackBar called");

				// isChecked is the value captured when this snackbar was created, not the box's
				// current state.
				if (!mIsSnackBarCancelled) {
					favoriteOffer(jobOfDay, isChecked);
				}
			}
		});

		snackbar.show();

	}

	/**
	 * Sends one offer's favorite state with the stored token when online. A failed response logs
	 * the user out on invalid_token and shows the error code; a successful one is only parsed and
	 * logged. The checkbox is left as it is either way.
	 */
	private void favoriteOffer(Offer offer, boolean isFavorite) {

		if (DorvaTraWS.isOnline(mContext)) {

			OfferWS offerWS = new OfferWS(mContext);

			// Token string read from the app preferences through PreferencesUtils and passed
			// unchanged to setFavorite.
			String token = PreferencesUtils.readString(mContext, "dorvatra_prefs", "gjoetgjtgiojt^g455465htyhoty566767");

			offerWS.setFavorite(token, offer.getId(), isFavorite, new OnNetworkOperationListener() {

				@Override
				public void onSuccess(int statusCode, String content) {
					Log.d(TAG, "setFavorite :: statusCode : " + statusCode + ", content : " + content);

					if (content != null && !TextUtils.isEmpty(content)) {
						content = DorvaTraWS.cleanContentFromEchoMessages(content);

						boolean isRequestOK = DorvaTraWS.isRequestOK(content);

						if (isRequestOK) {
							// OK

							try {

								JSONObject json = new JSONObject(content);
								Log.d(TAG, "setFavorite json response : " + json);

							} catch (JSONException e) {
								e.printStackTrace();

							}

						} else {

							// KO
							String errorCode = DorvaTraWS.getErrorCode(content);
							// Here the logout check runs before the toast, the reverse of the
							// order in the spotlight request.
							if (!TextUtils.isEmpty(errorCode) && "invalid_token".equalsIgnoreCase(errorCode)) {
								//Your session has expired. Please, log in again
								Utils.logoutAndRedirectUserToLoginActivity(mContext);
							}

							Toast.makeText(mContext, "Erreur SetFavorite : " + DorvaTraWS.getErrorCode(content), Toast.LENGTH_LONG).show();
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
			Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Parses the data object into companies and offers off the UI thread and keeps only the first
	 * of each; onPostExecute then fills both cards on the UI thread.
	 */
	class TaskParseCompaniesAndJobs extends AsyncTask<JSONObject, Void, Void> {

		@Override
		protected Void doInBackground(JSONObject... params) {

			JSONObject jsonData = params[0];
			ArrayList<Company> listCompanies = null;
			ArrayList<Offer> listOffers = null;

			if (jsonData != null) {

				// A missing or empty array leaves its list null; entries that are not objects are
				// skipped.
				JSONArray arrayCompanies = jsonData.optJSONArray("companies");
				// Parse JSON to retrieve companies
				if (arrayCompanies != null && arrayCompanies.length() > 0) {
					listCompanies = new ArrayList<Company>();

					// Parse the list of companies
					for (int i = 0; i < arrayCompanies.length(); i++) {

						JSONObject jsonCompany = arrayCompanies.optJSONObject(i);
						if (jsonCompany != null) {
							Company company = new Company(jsonCompany);
							listCompanies.add(company);
						}
					}

				}

				JSONArray arrayOffers = jsonData.optJSONArray("offers");
				// Parse JSON to retrieve offers
				if (arrayOffers != null && arrayOffers.length() > 0) {
					listOffers = new ArrayList<Offer>();

					// Parse the list of offers
					for (int i = 0; i < arrayOffers.length(); i++) {

						JSONObject jsonOffer = arrayOffers.optJSONObject(i);
						if (jsonOffer != null) {
							Offer offer = new Offer(jsonOffer);
							listOffers.add(offer);
						}
					}

				}

				// Values are replaced only when a list has items, so a response with no items
				// keeps whatever was set before.
				if (listCompanies != null && !listCompanies.isEmpty()) {
					companyOfWeek = listCompanies.get(0);
				}

				if (listOffers != null && !listOffers.isEmpty()) {
					jobOfDay = listOffers.get(0);
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Fill the design of the company
			String[] arrayMonths = mResources.getStringArray(R.array.months);

			// Today's date fills the company card, whose date container is hidden below.
			Calendar calendar = Calendar.getInstance();
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int month = calendar.get(Calendar.MONTH);

			Log.d(TAG, "day : " + day + ", month : " + month);

			if (companyOfWeek != null) {

				// Logo
				String logoURL = companyOfWeek.getLogo();
				if (!TextUtils.isEmpty(logoURL)) {
					// Loads asynchronously, with the progress bar passed alongside the target
					// view.
					mImageFetcher.loadImage(logoURL, imgCompanyLogo, progressBarLogoCompany);
				} else {
					// Without a logo URL the launcher icon is shown.
					imgCompanyLogo.setImageDrawable(mResources.getDrawable(R.drawable.ic_launcher));
				}

				// Name
				String companyName = "";
				// A null or empty title becomes an empty string, so toUpperCase is never called on
				// null.
				if (TextUtils.isEmpty(companyOfWeek.getTitle())) {
					companyName = "";
				} else {
					companyName = companyOfWeek.getTitle();
				}
				txtCompanyName.setText(companyName.toUpperCase(Locale.getDefault()));
				// Name

				// Country - city
				String countryName = "";
				String cityName = "";
				String strCountryCity = "";

				Country country = companyOfWeek.getCountry();
				if (country != null) {
					countryName = country.getName();
				}

				City city = companyOfWeek.getCity();
				if (city != null) {
					cityName = city.getName();
				}

				// Example: France and Paris give France - Paris; only Paris gives Paris; neither
				// gives an empty label.
				if (!TextUtils.isEmpty(countryName)) {
					strCountryCity = strCountryCity + "" + countryName;
					if (!TextUtils.isEmpty(cityName)) {
						strCountryCity = strCountryCity + " - " + cityName;
					}
				} else {
					if (!TextUtils.isEmpty(cityName)) {
						strCountryCity = strCountryCity + "" + cityName;
					}
				}

				txtCompanyCountryCity.setText(strCountryCity);

				// Field
				String strField = companyOfWeek.getField();
				if (!TextUtils.isEmpty(strField)) {
					txtCompanyField.setVisibility(View.VISIBLE);
					txtCompanyField.setText(strField);
				} else {
					txtCompanyField.setVisibility(View.GONE);
					txtCompanyField.setText("");
				}

				// Date (day container is hidden)
				((LinearLayout) txtCompanyDay.getParent()).setVisibility(View.GONE);
				txtCompanyDay.setText(String.valueOf(day));
				txtCompanyMonth.setText(arrayMonths[month]);

				// Description
				txtCompanyDescription.setText(companyOfWeek.getShortDescription());

			} else {
				// No company: the card is hidden and the placeholder text is shown instead.
				layoutCompanyOfWeek.setVisibility(View.GONE);
				txtNoCompany.setVisibility(View.VISIBLE);
			}

			// Fill the design of the job

			if (jobOfDay != null) {

				Company jobCompany = jobOfDay.getCompany();

				// Logo
				if (jobCompany != null) {
					String logoURL = jobCompany.getLogo();
					if (!TextUtils.isEmpty(logoURL)) {
						mImageFetcher.loadImage(logoURL, imgJobCompanyLogo, progressBarJobLogoCompany);
					} else {
						// Unlike the company card, a missing job logo clears the image instead of
						// showing the launcher icon.
						imgJobCompanyLogo.setImageDrawable(null);
					}
				}

				// Name
				String jobName = "";
				if (TextUtils.isEmpty(jobOfDay.getTitle())) {
					jobName = "";
				} else {
					jobName = jobOfDay.getTitle();
				}
				txtJobName.setText(jobName.toUpperCase(Locale.getDefault()));
				// Name

				// Country - city
				String countryName = "";
				String cityName = "";
				String jobCountryCity = "";

				Country country = jobOfDay.getCountry();
				if (country != null) {
					countryName = country.getName();
				}

				City city = jobOfDay.getCity();
				if (city != null) {
					cityName = city.getName();
				}

				if (!TextUtils.isEmpty(countryName)) {
					jobCountryCity = jobCountryCity + "" + countryName;
					if (!TextUtils.isEmpty(cityName)) {
						jobCountryCity = jobCountryCity + " - " + cityName;
					}
				} else {
					if (!TextUtils.isEmpty(cityName)) {
						jobCountryCity = jobCountryCity + "" + cityName;
					}
				}

				txtJobCountryCity.setText(jobCountryCity);
				// Country - city

				// Field
				String strField = "";
				if (jobCompany != null) {
					strField = jobCompany.getField();
				}
				// Neither branch makes the row visible, so it stays hidden as set in initViews.
				if (jobCompany == null || TextUtils.isEmpty(strField)) {
					txtJobField.setVisibility(View.GONE);
					txtJobField.setText("");
				} else {
					txtJobField.setText("");
				}

				// Date
				Date dateJobPublication = jobOfDay.getPublicationDate();
				if (dateJobPublication != null) {
					// The shared calendar is moved to the publication date, so day and month now
					// refer to that date.
					calendar.setTime(jobOfDay.getPublicationDate());
					day = calendar.get(Calendar.DAY_OF_MONTH);
					month = calendar.get(Calendar.MONTH);

					txtJobDay.setText(String.valueOf(day));
					txtJobMonth.setText(arrayMonths[month]);
				} else {
					// Without a date, both the day text and the month's parent container are
					// hidden.
					txtJobDay.setVisibility(View.GONE);
					((View) txtJobMonth.getParent()).setVisibility(View.GONE);
				}

				// Description
				txtJobDescription.setText(jobOfDay.getDescription());

				// Favorite
				checkBoxJobFavorite.setChecked(jobOfDay.isFavorite());
				// Attached only after setChecked so that loading the saved state does not fire
				// onCheckedChanged.
				checkBoxJobFavorite.setOnCheckedChangeListener(SpotLightsFragment.this);

			} else {
				// No offer: the card is hidden and the placeholder text is shown instead.
				layoutJobOfDay.setVisibility(View.GONE);
				txtNoJob.setVisibility(View.VISIBLE);
			}

		}

	}

}
