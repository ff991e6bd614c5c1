package com.dorvatra.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.gc.materialdesign.views.ProgressBarCircularIndetermininate;
import com.dorvatra.app.R;
import com.dorvatra.bitmaps.util.ImageCache;
import com.dorvatra.bitmaps.util.ImageFetcher;
import com.dorvatra.callback.OnNetworkOperationListener;
import com.dorvatra.model.AdBanner;
import com.dorvatra.utils.PreferencesUtils;
import com.dorvatra.utils.Utils;
import com.dorvatra.ws.IntertitielWS;
import com.dorvatra.ws.DorvaTraWS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Shows an ad banner for 5 seconds (or until closed) and then returns to the home activity
public class AdBannerActivity extends FragmentActivity implements View.OnClickListener {
	
	/**
	 * Shows the first interstitial returned by the server, then goes to HomeActivity after the 5
	 * second timer, on the close button, or right away when no banner was parsed.
	 */
	public static final String TAG = "AdBannerActivity";

	//context
	private Context mContext;
	
	private ImageButton mBtnCloseAd;
	private ImageView mImgAd;
	private ProgressBarCircularIndetermininate mProgressBarAdBanner;
	
	private AdBanner mAdBanner;
	
	//Counter timer
	private boolean mIsTimerRunning = false;
	
	//counter timer to show ad banner
	private CountDownTimer mTimer = new CountDownTimer(5000, 1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			// The flag only turns true on the first tick, which CountDownTimer fires at start, so
			// it tracks whether a countdown is in progress.
			mIsTimerRunning = true;
		}
		
		@Override
		public void onFinish() {
			mIsTimerRunning = false;
			// Reached only when the timer runs out without being cancelled by a click or by a
			// restart in loadAdBanner.
			launchHomeActivity();
		}
	};
	
	//Bitmap
    private ImageFetcher mImageFetcher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_banner_layout);
		
		mContext = getApplicationContext();
		
		//DISPLAY size
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		//half of the longest screen side
		int longest = (displayMetrics.heightPixels > displayMetrics.widthPixels ?
                displayMetrics.heightPixels : displayMetrics.widthPixels) / 2;
		
		ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(mContext, HomeActivity.IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
        
		//instantiate bitmaps if it is ImageFetcher
		mImageFetcher = new ImageFetcher(this, longest);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		
		mBtnCloseAd = (ImageButton) findViewById(R.id.btn_close_ad);
		mImgAd = (ImageView) findViewById(R.id.img_ad_banner);
		
		mProgressBarAdBanner = (ProgressBarCircularIndetermininate) findViewById(R.id.progress_bar_ad_banner);
		
		// The close button stays hidden until a banner has actually been loaded, so the user
		// cannot skip an ad that is not shown yet.
		mBtnCloseAd.setVisibility(View.GONE);
		
		mBtnCloseAd.setOnClickListener(this);
		
		getAdBannerFromServer();
		
	}
	
	@Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
    }
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    mTimer.cancel();
	    mImageFetcher.closeCache();
	}
	
	@Override
    public void onPause() {
        super.onPause();
        // Work is unpaused so that a paused fetcher does not hold background tasks waiting while
        // the activity is not in the foreground.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }
	
	/**
	 * Ask DorvaTra WS for an ad banner
	 */
	private void getAdBannerFromServer() {
		IntertitielWS mAdBannerWS = new IntertitielWS(this);
		// The candidate's token, read under its preference key; null when nobody is logged in.
		String token = PreferencesUtils.readString(this, "dorvatra_prefs", 
				"gjoetgjtgiojt^g455465htyhoty566767");
		
		if(DorvaTraWS.isOnline(this)) {
			// When offline, no request is made: the Toast is shown and the home screen opened.
			mAdBannerWS.getAdBanner(token, 
					new OnNetworkOperationListener() {
				
				@Override
				public void onStart() {
					Log.d(TAG, "onStart() getAdBanner");
					mProgressBarAdBanner.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onFinish() {
					//if we do have the ad banner, we'll show it, if not, we'll launch home activity
					Log.d(TAG, "onFinish() getAdBanner");
					// onFinish relies on onSuccess having already run and set mAdBanner; a null
					// here covers a failed request, an empty body, bad JSON or an empty
					// "interstitials" array.
					if(mAdBanner != null) {
						loadAdBanner();
					}else {
						Log.d(TAG, "mAdBanner is null. launch the Home Activity");
						launchHomeActivity();
					}
				}
				
				@Override
				public void onSuccess(int statusCode, String content) {
					Log.d(TAG, "getAdBanner :: statusCode : " + statusCode + ", content : " + content);
					
					// Null and empty content are skipped without a message, which leaves mAdBanner
					// null and lets onFinish open the home screen.
					if(content != null && !TextUtils.isEmpty(content)) {
						
						String cleanContent = DorvaTraWS.cleanContentFromEchoMessages(content);
						
						if(DorvaTraWS.isRequestOK(cleanContent)) {
							
							try {
									
									//get data JSONObject
									JSONObject jsonResponse = new JSONObject(cleanContent);
									Log.d(TAG, "json response : " + jsonResponse);
									
									//retrieve data
									JSONObject jsonData = jsonResponse.optJSONObject("data");
									
									if(jsonData != null) {
										//retrieve interstitials array
										JSONArray jsonArrayInterstitials = jsonData.optJSONArray("interstitials");
										
										// Only the first element of "interstitials" is used; any
										// further entries are ignored.
										if(jsonArrayInterstitials != null && jsonArrayInterstitials.length() > 0) {
											//get first element
											JSONObject jsonAdBanner = jsonArrayInterstitials.optJSONObject(0);
											
											if(jsonAdBanner != null) {
												//build the ad banner
												mAdBanner = new AdBanner(jsonAdBanner);
												
											}//if(jsonAdBanner != null)
										}//if
									}//if
							}catch (JSONException e) {
								// A parse error is only logged, so mAdBanner stays null and
								// onFinish falls through to the home screen.
								e.printStackTrace();
							}
						}else {
							//Display error message in a Toast
							Utils.displayErrorMessage(AdBannerActivity.this, cleanContent);
						}
					}//if
				}
				
				@Override
				public void onError(Throwable error, String content) {
					error.printStackTrace();
					Log.d(TAG, "onFailure() getAdBanner called; content : " + content);
					//perform nothing
				}
				
			});
		}else {
			Toast.makeText(this, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
			launchHomeActivity();
		}
		
	}
	
	private void launchHomeActivity(){
		Intent intent = new Intent(AdBannerActivity.this, HomeActivity.class);
		// Clearing the task removes this activity from the back stack, so Back from HomeActivity
		// does not come back to the ad.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		AdBannerActivity.this.startActivity(intent);
		AdBannerActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void onClick(View v) {
		// Any click stops the countdown first, so the timer cannot launch HomeActivity on top of
		// the link or a second time after the close button.
		if(mTimer != null) { if(mIsTimerRunning) {
			mTimer.cancel();
			mIsTimerRunning = false;
		}}
		switch (v.getId()) {
		case R.id.img_ad_banner:
			//When we click we should open the Url if it is valid
			String adBannerLink = mAdBanner.getLink();
			if(Utils.isValidUrl(adBannerLink)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(adBannerLink));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}else {
				Log.d(TAG, "link ad banner is not valid");
			}
			break;
		case R.id.btn_close_ad:
			launchHomeActivity();
			break;
}
	}
	
	/**
	 * loads an imgAd from server
	 * 
	 */
	private void loadAdBanner() {
		if(mAdBanner != null && mImgAd != null) {
			
			String adBannerURL = mAdBanner.getImage();
			Log.d(TAG, "mAdBanner.getImageURL() : " + adBannerURL);
			
			// The progress bar is handed to the fetcher along with the view, so the fetcher
			// decides when the spinner is hidden.
			mImageFetcher.loadImage(adBannerURL, mImgAd, mProgressBarAdBanner);
			
			// Cancels any countdown already running so start() begins again from the full 5
			// seconds.
			if(mIsTimerRunning) {
				mIsTimerRunning = false;
				mTimer.cancel();
			}
			
			//start counter timer
			mTimer.start();
			
			//set visibility
			mBtnCloseAd.setVisibility(View.VISIBLE);
			mImgAd.setClickable(true);
			mImgAd.setOnClickListener(this);
		}
	}
}
