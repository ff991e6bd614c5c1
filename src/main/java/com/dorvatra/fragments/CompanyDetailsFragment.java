/*
 * Shows one company's details from a Serializable company in the fragment arguments: name,
 * description, location text, field, employee count, logo and today's day and month. Unless the
 * arguments turn it off, it then requests fresh details with a stored token and, on a parsed
 * success, replaces the company and fills the views again. Views are bound in onCreateView before
 * onActivityCreated fills them; the header back and share buttons come from the hosting activity,
 * not from this layout. The map button slides in a layout holding a map fragment, whose onMapReady
 * callback places a marker at the company location. The close button slides the map out, and the
 * offers button swaps the main container for an offers list of this company.
 */
package com.dorvatra.fragments;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ProgressBarCircularIndetermininate;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvatra.activities.BaseActivity;
import com.dorvatra.app.R;
import com.dorvatra.bitmaps.util.ImageCache;
import com.dorvatra.bitmaps.util.ImageFetcher;
import com.dorvatra.callback.OnNetworkOperationListener;
import com.dorvatra.model.City;
import com.dorvatra.model.Company;
import com.dorvatra.model.Country;
import com.dorvatra.utils.PreferencesUtils;
import com.dorvatra.utils.Utils;
import com.dorvatra.view.CustomMapFragment;
import com.dorvatra.ws.CompanyWS;
import com.dorvatra.ws.DorvaTraWS;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyDetailsFragment extends BaseFragment implements View.OnClickListener, CustomMapFragment.OnMapReadyCallback {

	public static final String TAG = "CompanyDetailsFragment" ;
	
	/**
	 * Argument key for the Serializable company shown on screen.
	 */
	public static final String EXTRA_SELECTED_COMPANY = "extra_selected_company" ;
	/**
	 * Argument key for a boolean; when it is absent, the server reload still happens.
	 */
	public static final String EXTRA_SHOULD_RELOAD_COMPANY_FROM_SERVER = "extra_should_reload_company_from_server";
	
	/**
	 * Tag under which the map fragment is added, so a later tap on the map button can find it
	 * again.
	 */
	public static final String TAG_CUSTOM_MAP_FRAGMENT = "custom_map_fragment_tag";

	/**
	 * Hosting activity, set in onAttach and again in onCreate; it is cast to Activity,
	 * FragmentActivity and BaseActivity throughout.
	 */
	private Context mContext;

	private CustomMapFragment mMapFragment ;
	private GoogleMap mGoogleMap ;
	
	private boolean mShouldReloadCompanyFromServer = true;
	
	private RelativeLayout mLayoutMap ;
	private ImageButton mBtnCloseMap ;
	private ScrollView mScrollViewRoot; 
	private RelativeLayout mRelativeLayoutRoot ;
	private ImageView mImgCompanyLogo ;
	
	private Button mBtnShowMap ;
	private Button mBtnShowOffers ;
	private ImageButton mBtnHeaderBack ;
	private ImageButton mBtnHeaderShare ;
	
	private TextView mTxtCompanyName ;
	private TextView mTxtCompanyDescription;
	private TextView mTxtDay ;
	private TextView mTxtMonth ; 
	private TextView mTxtField ;
	private TextView mTxtNbEmployeesCDI ;
	private TextView mTxtCountryCity ;
	
	private LinearLayout mLayoutAddress;
	private TextView mTxtAddress ;
	private Marker mCompanyMarker; 
	
	/**
	 * Company on screen; it starts from the arguments and is replaced by a server response that
	 * parses.
	 */
	private Company mCompany ;
	
	/**
	 * "Progress bar" to display when loading company details
	 */
	private ProgressBarCircularIndetermininate mProgressBarCompanyDetails; 
	
	/**
	 * Spinner handed to the image fetcher together with the logo view.
	 */
	private ProgressBarCircularIndetermininate mProgressBarCompanyLogo; 
	
	private ImageFetcher mImageFetcher;
	
	public static CompanyDetailsFragment newInstance() {
		CompanyDetailsFragment companyDetailsFragment = new CompanyDetailsFragment();
		
		return companyDetailsFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() Called");
		super.onCreate(savedInstanceState);

		mContext = getActivity();
		
		//Resize company's logo image size.
		DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The fetcher size is half the longer screen side; for example, 1080x1920 pixels gives
        // 1920 / 2 = 960.
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        int maxSize = height > width ? height : width;
        maxSize = maxSize / 2;
        
        // Create ImageFetcher with image cache params
		ImageCache.ImageCacheParams cache = new ImageCache.ImageCacheParams(mContext, "images");
		// 0.25f is passed as the memory cache share for the "images" cache.
		cache.setMemCacheSizePercent(0.25f); 
		mImageFetcher = new ImageFetcher(getActivity(), maxSize);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo); 
		// The cache is attached through the activity's fragment manager, not this fragment's own
		// one.
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cache);
		
	}

	@Override
	public void onStart() {
		super.onStart();
	} 

	@Override
	public void onStop() {
		// Passes null in place of the share fragment class that the share button sets in onClick.
		super.onStop();
		((BaseActivity) mContext).setRightMenuFragment(null);
	}
	@Override
	public void onPause() {
		super.onPause();
	
		// These calls mirror onResume, which sets exit-tasks-early back to false when the screen
		// returns.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated() called");
		//fill company's data
		Bundle bundle = getArguments();
		// With no arguments nothing is filled, and the views keep their layout defaults.
		if(bundle != null) {
			//if the value of mShouldReloadCompanyFromServer = true, the company details will be reloaded from the server
			mShouldReloadCompanyFromServer = bundle.getBoolean(EXTRA_SHOULD_RELOAD_COMPANY_FROM_SERVER, true);
			
			// The argument copy is shown first, so the screen has content while the optional
			// server request runs.
			mCompany = (Company) bundle.getSerializable(EXTRA_SELECTED_COMPANY); 
			if( mCompany != null) {
				Log.d(TAG, "selected company : " + mCompany.getTitle()); //$NON-NLS-1$
				
				//Display company's details
				fillCompanyInformation();
				if(mShouldReloadCompanyFromServer) {
					//get the company info from server
					getCompanyInfoFromServer();   
				}
				
			} else {
				// A missing company also skips the server request, since it needs the company id.
				Log.d(TAG, "mCompany information is null from bundle");
			}
		}
	}
	
	/**
	 * Display company's information 
	 */
	private void fillCompanyInformation() {
		
		// Calendar.MONTH is zero-based, so January gives index 0; the months array needs 12
		// entries for index 11 to work.
		String[] arrayMonths = getResources().getStringArray(R.array.months);
		
		Calendar calendar = Calendar.getInstance();
		// The day and month shown come from the device clock, not from the company.
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);
		Log.d(TAG, "day : " + day + ", month : " + month);

		mImageFetcher.loadImage(mCompany.getLogo(), mImgCompanyLogo, mProgressBarCompanyLogo);
		mTxtCompanyName.setText(mCompany.getTitle());
		mTxtCompanyDescription.setText(mCompany.getDescription());
		
		// Country and city are joined only when both are non-empty: "France" and "Paris" give
		// "France - Paris", a city alone gives "Paris", and neither gives "". A null name counts
		// as empty for TextUtils.isEmpty.
		String companyCountryName = "";
		String companCityName = "";
		String companyCountryCity = "";
		Country companyCountry = mCompany.getCountry();
		if(companyCountry != null) {
			companyCountryName = companyCountry.getName();
		}
		City companyCity = mCompany.getCity();
		if(companyCity != null) {
			companCityName = companyCity.getName();
		}
		if(!TextUtils.isEmpty(companyCountryName)) {
			companyCountryCity += companyCountryName;
			if(!TextUtils.isEmpty(companCityName)) {
				companyCountryCity += " - " + companCityName;
			}
		} else {
			if(!TextUtils.isEmpty(companCityName)) {
				companyCountryCity += companCityName;
			}
		}
		mTxtCountryCity.setText(companyCountryCity);
		
		mTxtField.setText(mCompany.getField());
		// The company size fills the placeholder of the number_employees_cdi format string.
		String nbEmployeesCDI = String.format(getResources().getString(R.string.number_employees_cdi), mCompany.getSize());
		mTxtNbEmployeesCDI.setText(nbEmployeesCDI);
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
		
		// Sets the context before onCreate, so it is available as early as possible.
		mContext = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView() Called");

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_company_details, container, false);

		if(rootView != null) {
			
			mLayoutMap = (RelativeLayout) rootView.findViewById(R.id.layout_map);
			mBtnCloseMap = (ImageButton) rootView.findViewById(R.id.btn_close_map);
			
			mScrollViewRoot = (ScrollView) rootView.findViewById(R.id.scroll_view_company_details);
			mRelativeLayoutRoot = (RelativeLayout) rootView.findViewById(R.id.layout_root_companies_details);
			mBtnShowMap = (Button) rootView.findViewById(R.id.btn_show_map);
			mBtnShowOffers = (Button) rootView.findViewById(R.id.btn_see_offers);
			mLayoutAddress = (LinearLayout) rootView.findViewById(R.id.layout_company_address);
			mTxtAddress = (TextView) rootView.findViewById(R.id.txt_company_address);
			
			mTxtCompanyName = (TextView) rootView.findViewById(R.id.txt_company_name);
			mTxtCompanyDescription = (TextView) rootView.findViewById(R.id.txt_company_description);
			
			mTxtDay = (TextView) rootView.findViewById(R.id.txt_day);
			mTxtMonth = (TextView) rootView.findViewById(R.id.txt_month); 
			mTxtField = (TextView) rootView.findViewById(R.id.txt_field);
			mTxtNbEmployeesCDI = (TextView) rootView.findViewById(R.id.txt_nb_cdi);
			mTxtCountryCity = (TextView) rootView.findViewById(R.id.txt_country_city);
			// The header buttons are looked up in the activity window, so this screen restyles
			// shared header views: a gray back icon, and a share icon made visible.
			mBtnHeaderBack = (ImageButton) ((Activity) mContext).findViewById(R.id.btn_left_menu);
			mBtnHeaderShare = (ImageButton) ((Activity) mContext).findViewById(R.id.btn_right_menu);
			mImgCompanyLogo = (ImageView) rootView.findViewById(R.id.img_logo_company);
			
			mTxtDay = (TextView) rootView.findViewById(R.id.txt_day);
			mTxtMonth = (TextView) rootView.findViewById(R.id.txt_month);
			
			mProgressBarCompanyLogo = (ProgressBarCircularIndetermininate) rootView.findViewById(R.id.progress_bar_logo_company);
			mProgressBarCompanyDetails = (ProgressBarCircularIndetermininate) rootView.findViewById(R.id.progress_bar_company_details);
			
			mBtnHeaderBack.setOnClickListener(this);
			mBtnHeaderShare.setOnClickListener(this);
			mBtnShowMap.setOnClickListener(this);
			mBtnShowOffers.setOnClickListener(this);
			mBtnCloseMap.setOnClickListener(this); 
			
			mBtnHeaderBack.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			mBtnHeaderBack.setImageResource(R.drawable.ic_btn_back_gray);
			
			mBtnHeaderShare.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			mBtnHeaderShare.setImageResource(R.drawable.ic_share);
			mBtnHeaderShare.setVisibility(View.VISIBLE);
			// Returning false after performClick lets the ScrollView still handle the touch and
			// scroll.
			mScrollViewRoot.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.performClick();
					return false;
				}
			});
		}           

		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "onViewCreated() called");
	}
	
	/**
	 * Get the company info from server
	 */
	private void getCompanyInfoFromServer() {
		Log.d(TAG, "loadCompanyInfoFromServer called"); //$NON-NLS-1$
		final CompanyWS companyWS = new CompanyWS(mContext);
		// No request is made when offline or when the stored token is empty, so the argument data
		// stays on screen.
		String token = PreferencesUtils.readString(mContext, "dorvatra_prefs", "gjoetgjtgiojt^g455465htyhoty566767");
		if(DorvaTraWS.isOnline(mContext) && !TextUtils.isEmpty(token)) {
			companyWS.getCompanyDetails(token, mCompany.getId(), new OnNetworkOperationListener() {

				@Override
				public void onStart() {
					Log.d(TAG, "onStart() getCompanyDetails");
					//display progress bar
					mRelativeLayoutRoot.setVisibility(View.GONE);
					mProgressBarCompanyDetails.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onFinish() {
					Log.d(TAG, "onFinish() getCompanyDetails");
					//hide progress bar
					mProgressBarCompanyDetails.setVisibility(View.GONE);
					mRelativeLayoutRoot.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onSuccess(int statusCode, String content) {
					Log.d(TAG, "onSuccess() getCompanyDetails :: statusCode : " + statusCode + ", content : " + content);
					
					// A null or empty body is ignored: no parse and no message.
					if(content != null && !TextUtils.isEmpty(content)) {
						// The body is cleaned before the OK check and JSON parsing read it.
						content = DorvaTraWS.cleanContentFromEchoMessages(content);
						if(DorvaTraWS.isRequestOK(content)) {
							try {
								JSONObject json = new JSONObject(content);
								Log.d(TAG, "json response : " + json);
								JSONObject jsonCompany = json.optJSONObject("data");
								// A response without a "data" object, or one that comes after the
								// fragment has left its activity, leaves the current company and
								// its display unchanged.
								if(jsonCompany != null && isAdded()) {
									mCompany = new Company(jsonCompany);
									//Display company's details
									fillCompanyInformation();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							
						} else {
							// An "invalid_token" code logs the user out, and the error toast is
							// still shown afterwards.
							String errorCode = DorvaTraWS.getErrorCode(content);
							if(!TextUtils.isEmpty(errorCode)
									&& "invalid_token".equalsIgnoreCase(errorCode)) { //Invalid access token
								Utils.logoutAndRedirectUserToLoginActivity(mContext);	
							}
							Toast.makeText(mContext, "Error while getting company's details, Request is Not OK : "
													+ DorvaTraWS.getErrorCode(content), Toast.LENGTH_LONG).show(); 
							
						}
					}
					
				}
				
				@Override
				public void onError(Throwable error, String content) {
					// Failures are only logged; hiding the spinner is left to onFinish.
					error.printStackTrace();
					Log.d(TAG, "onFailure() getCompanyDetails called; content : " + content);
				}
			});
			
		}
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_show_map:
			
			// Keeps the close button above the map layout, which is being made visible.
			mBtnCloseMap.bringToFront();
			
			Animation slideInAnimation;
			// The block runs only while the map is hidden, so repeated taps do not restart the
			// slide or add fragments.
			if(mLayoutMap != null && mLayoutMap.getVisibility() == View.GONE) {
				mLayoutMap.setVisibility(View.VISIBLE);
				slideInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_top);
				mLayoutMap.startAnimation(slideInAnimation);
				// The map fragment found by tag is reused only while its view is in this details
				// view's map layout; one left from a details view that is gone is replaced by a new
				// one here, whose onActivityCreated calls back this instance.
				mMapFragment  = (CustomMapFragment) ((FragmentActivity) mContext).getSupportFragmentManager().findFragmentByTag(TAG_CUSTOM_MAP_FRAGMENT);
				mBtnShowMap.setVisibility(View.GONE);
				mLayoutAddress.setVisibility(View.VISIBLE);
				
				if(mMapFragment == null || mMapFragment.getView().getParent() != mLayoutMap) {
					mMapFragment = new CustomMapFragment();
					// A new map fragment gets this instance as its callback before the commit, so
					// onMapReady reaches this fragment.
					mMapFragment.setOnMapReadyCallback(this);
					FragmentTransaction fragmentTransaction = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
					fragmentTransaction.replace(mLayoutMap.getId(), mMapFragment, TAG_CUSTOM_MAP_FRAGMENT);
					fragmentTransaction.commit();
				}else {
					// A reused map fragment gets this instance as its callback again.
					mMapFragment.setOnMapReadyCallback(this);
				}
			}
			break;
		
		case R.id.btn_close_map:
			// Closing acts only on a visible map layout.
			if(mLayoutMap != null && mLayoutMap.getVisibility() == View.VISIBLE) {
				Animation slideOutAnimation;
				slideOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_top);
				slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Visibility changes wait for the animation end, so the map stays visible
						// while it slides out.
						mLayoutMap.setVisibility(View.GONE);
						mBtnShowMap.setVisibility(View.VISIBLE);
						mLayoutAddress.setVisibility(View.GONE);
					}
				});
				mLayoutMap.startAnimation(slideOutAnimation);
			}
			break;
			
		case R.id.btn_see_offers: 
			ListOffersFragment listOffersFragment = new ListOffersFragment();
			FragmentTransaction fragmentTransaction = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putBoolean("tjgortgjortgktrl", true);
			// The company is passed as a Serializable, the same way it arrived in this fragment's
			// arguments.
			bundle.putSerializable("tjgor454rtgktrl", mCompany);
			listOffersFragment.setArguments(bundle);

			// The slide is set on the transaction: an activity transition does not apply to it.
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
			fragmentTransaction.replace(R.id.fragment_container, listOffersFragment);
			// Adding to the back stack lets back navigation return to these details.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();

			break;
			
		case R.id.btn_left_menu:
			((BaseActivity) mContext).onBackPressed();
			break;
			
		case R.id.btn_right_menu: //Display sharing menu option
			BaseActivity baseActivity = (BaseActivity) mContext;
			// The class must be set before getRightMenuFragment, since the cast below relies on
			// that call having made a RightMenuShareFragment; the menu is shown only after the
			// type and company are set.
			baseActivity.setRightMenuFragment(RightMenuShareFragment.class); //initialize the right menu fragment
			RightMenuShareFragment shareFragment = (RightMenuShareFragment) baseActivity.getRightMenuFragment();
			shareFragment.setShareType(RightMenuShareFragment.SHARE_COMPANY_TYPE);
			shareFragment.setCompanyToShare(mCompany);
			baseActivity.showSecondaryMenu();
			break;
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		Log.d(TAG, "onMapReady() called");
		mGoogleMap = map;
		
		// The device location layer stays off, so only the company marker is drawn.
		mGoogleMap.setMyLocationEnabled(false);
		
		// Repeats the map button's visibility changes, because this can run after the fragment is
		// created or reused.
		mBtnShowMap.setVisibility(View.GONE);
		mLayoutAddress.setVisibility(View.VISIBLE);
		
		//Customize map and add marker for company
		mTxtAddress.setText(mCompany.getTitle());
		// A company without a location gets no marker, and the camera is left where the map
		// starts.
		Location companyLocation = mCompany.getLocation();
		if(companyLocation != null) { 
			Log.d(TAG, "companyLocation : " + companyLocation.getLatitude() + ", " + companyLocation.getLongitude()); //$NON-NLS-1$
			LatLng latlng = new LatLng(companyLocation.getLatitude(), companyLocation.getLongitude()); 
			BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_red);
			MarkerOptions markerOptions = new MarkerOptions()
										.position(latlng)
										.title(mCompany.getTitle())
										.snippet(mCompany.getShortDescription())
										.icon(icon);
			mCompanyMarker = mGoogleMap.addMarker(markerOptions);
			mCompanyMarker.showInfoWindow();
			// Bounds built from one point collapse to the marker, so the camera centres on it.
			LatLngBounds.Builder b = new LatLngBounds.Builder();
			b.include(mCompanyMarker.getPosition());

			// The overload with width 25, height 25 and padding 5 fits the bounds into a given
			// pixel area instead of the map's laid-out size.
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(), 25, 25, 5);

			mGoogleMap.animateCamera(cu);
		} else {
			Log.e(TAG,"the location of the company is undefined");
		}
		// Keeps the close button in front of the map view now that the map has content.
		mBtnCloseMap.bringToFront();
	}
}
