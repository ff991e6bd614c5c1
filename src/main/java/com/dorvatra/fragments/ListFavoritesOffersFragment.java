/*
 * Shows the user's favorite offers in a paged list loaded from a web service, and opens a detail
 * screen when one is tapped. onResume either rebinds the list already loaded or starts the first
 * request through getOffersFromServer. After that, the adapter calls onLoadMore, which asks for
 * the next page only when no request is running and paging hasn't been stopped. The shared fields
 * mCurrentPage, mLoadingMore and mStopLoadingData tie the network callbacks together: onFinish
 * moves to the next page, while an empty page, a rejected response or an error halts further
 * loading. An ImageFetcher built in onCreate loads the offer images and is paused, flushed and
 * closed in step with the fragment lifecycle.
 */
package com.dorvatra.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.gc.materialdesign.views.ProgressBarCircularIndetermininate;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.dorvatra.activities.BaseActivity;
import com.dorvatra.adapters.OffersAdapter;
import com.dorvatra.app.R;
import com.dorvatra.bitmaps.util.ImageCache;
import com.dorvatra.bitmaps.util.ImageFetcher;
import com.dorvatra.callback.OnNetworkOperationListener;
import com.dorvatra.model.Offer;
import com.dorvatra.utils.PreferencesUtils;
import com.dorvatra.utils.Utils;
import com.dorvatra.ws.DorvaTraWS;
import com.dorvatra.ws.OfferWS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListFavoritesOffersFragment extends BaseFragment implements
	View.OnClickListener, AdapterView.OnItemClickListener, OffersAdapter.OnLoadMoreCallBack{

	public final static String TAG = "ListFavoritesOffersFragment";
	
	private Context mContext;
	private OffersAdapter mAdapter;
	/**
	 * Zero-based page number sent to the search call. Page 0 uses the full-screen spinner and
	 * later pages use the small load-more spinner.
	 */
	private int mCurrentPage = 0;
	private static final int LIMIT = 10;
	/**
	 * Starts true so onLoadMore does nothing until the first request's onFinish, or the offline
	 * branch, clears it.
	 */
	private boolean mLoadingMore = true;
	/**
	 * Stays 0 while more pages may exist. It is set to 1 on an empty page, a rejected response or
	 * an error, and nothing in this class sets it back, so paging stays stopped for the fragment's
	 * lifetime.
	 */
	private int mStopLoadingData = 0;
	/**
	 * First visible row saved when an offer is tapped, so onResume can scroll back to it. -1 means
	 * nothing is saved.
	 */
	private int mLastSelection = -1;
	/**
	 * Holds every page loaded so far and outlives the view, so a recreated view can be rebound
	 * without fetching again.
	 */
	private List<Offer> mListOffers;
	private ImageButton mBtnMenuLeft;
	private ImageButton mBtnHeaderFilterSearch;
	private ListView mListViewOffers;
	private ImageFetcher mImageFetcher;
	private ProgressBarCircularIndetermininate mProgressBar;
	private ProgressBarCircularIndetermininate mProgressBarLoadMore;
	private LinearLayout mLayoutEmptyResult;
	
	
	public static ListFavoritesOffersFragment newInstance() {
		return new ListFavoritesOffersFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.d(TAG, "onCreate() Called");
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		
		int imageSize;
		
		// Example: on a 1080x1920 screen the longer side is 1920, so imageSize becomes 960.
		DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        int screenHeight = metrics.heightPixels;
		int screenWidth = metrics.widthPixels;
		
		// image size is half of the longest screen side
		if(screenHeight > screenWidth)
			imageSize = screenHeight / 2;
		else
			imageSize = screenWidth / 2;
		
		// Sets up the image cache under the name images, with its memory share set to 0.25 before
		// the fetcher registers it.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext, "images");
        cacheParams.setMemCacheSizePercent(0.25f);
        
		mImageFetcher = new ImageFetcher(getActivity(), imageSize);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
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
		((BaseActivity) mContext).setRightMenuFragment(null);
	}
	
	@Override
	public void onPause() {
		Log.d(TAG, "onPause() called");
		super.onPause();
        
        // While the fragment is in the background, image work is unpaused, running tasks are told
        // to exit early and the cache is flushed. onResume turns early exit back off.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
	}
	
	@Override
	public void onResume() {
		
		Log.d(TAG, "onResume() called");
		super.onResume();
		
		mImageFetcher.setExitTasksEarly(false);
		
		// mListViewOffers belongs to the newly inflated view, so the existing adapter must be
		// attached again. Only an empty or missing list triggers a network request.
		if(mListOffers != null && !mListOffers.isEmpty()) {
			if(mAdapter != null) {
				mListViewOffers.setAdapter(mAdapter);
				if(mLastSelection != -1)
					mListViewOffers.setSelection(mLastSelection);
			}
		}
		else
			getOffersFromServer();
		
		mListViewOffers.setOnItemClickListener(this);
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy() called");
		super.onDestroy();
		// Closes the cache for good. A new fragment instance builds its own fetcher in onCreate.
		mImageFetcher.closeCache();
	}
	
	@Override
	public void onAttach(Activity activity) {
		Log.d(TAG, "onAttach() called");
		super.onAttach(activity);
		mContext = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Log.d(TAG, "onCreateView() Called");
		View view = inflater.inflate(R.layout.fragment_list_favorites_offers, container, false);
		
		if(view != null) {
			mListViewOffers = (ListView) view.findViewById(R.id.list_offers);
			mProgressBar = (ProgressBarCircularIndetermininate) view.findViewById(R.id.progress_offers);
			mProgressBarLoadMore = (ProgressBarCircularIndetermininate) view.findViewById(R.id.progress_load_more);
			// Both header buttons are looked up in the activity rather than in the inflated view,
			// so the activity layout must contain these ids or the calls below fail.
			mBtnMenuLeft = (ImageButton) ((Activity)mContext).findViewById(R.id.btn_left_menu);
			mBtnHeaderFilterSearch = (ImageButton) ((Activity)mContext).findViewById(R.id.btn_right_menu);
			mLayoutEmptyResult = (LinearLayout) view.findViewById(R.id.layout_empty_result_offers);
			
			mBtnMenuLeft.setClickable(true);
			mBtnMenuLeft.setOnClickListener(this);
			mBtnHeaderFilterSearch.setOnClickListener(this);
			
			mBtnMenuLeft.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			mBtnMenuLeft.setImageResource(R.drawable.ic_menu);
			mBtnHeaderFilterSearch.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			mBtnHeaderFilterSearch.setImageResource(R.drawable.ic_settings);
			// The settings button is hidden on this screen, though its click listener is still
			// set.
			mBtnHeaderFilterSearch.setVisibility(View.GONE);
			
			mListViewOffers.setOnItemClickListener(this);
		}
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.d(TAG, "onViewCreated() called");
		super.onViewCreated(view, savedInstanceState);
	}
	
	private void getOffersFromServer() {
		OfferWS offerWS = new OfferWS(mContext);
		// The auth token is read from the dorvatra_prefs store. If it is empty, the request is
		// treated the same as being offline.
		String authToken = PreferencesUtils.readString(mContext, "dorvatra_prefs", "gjoetgjtgiojt^g455465htyhoty566767");
		// Requests go out only when the device is online and a stored auth token exists; otherwise
		// the user gets a connectivity toast, load-more is let through again and, if nothing is
		// loaded yet, the empty-result layout shows.
		if(DorvaTraWS.isOnline(mContext) && !TextUtils.isEmpty(authToken)) {
			
			// Asks for one page of at most LIMIT favorites, starting at mCurrentPage, with an
			// empty keyword.
			offerWS.search(authToken, mCurrentPage, LIMIT, "favorites", "", new OnNetworkOperationListener() {

				@Override
				public void onStart() {
					Log.d(TAG, "onStart() getListOfFavoriteOffers");
					
					// On the first page, the list and the empty-result layout are hidden behind
					// the main spinner until onFinish.
					if(mCurrentPage == 0) {
						mProgressBar.setVisibility(View.VISIBLE);
						mListViewOffers.setVisibility(View.GONE);
						mLayoutEmptyResult.setVisibility(View.GONE);
					}
					else {
						mProgressBarLoadMore.setVisibility(View.VISIBLE);
					}
					// Marks a request as in flight so onLoadMore can't start a second one at the
					// same time.
					mLoadingMore = true;
				}

				@Override
				public void onFinish() {
					Log.d(TAG, "onFinish() getListOfFavoriteOffers");
					
					if(mCurrentPage == 0) {
						mProgressBar.setVisibility(View.GONE);
						mListViewOffers.setVisibility(View.VISIBLE);
					}
					else {
						mProgressBarLoadMore.setVisibility(View.GONE);
					}
					mLoadingMore = false;
					
					// Example: a page 0 request that returned offers leaves the flag at 0, so the
					// next onLoadMore asks for page 1. Once the flag is 1, the page number stays
					// where it is.
					if(mStopLoadingData == 0)
						mCurrentPage++;
					
					// Shows the empty-result layout whenever nothing has been loaded, including
					// after a failed first page.
					if(mListOffers == null || mListOffers.isEmpty()) {
						mListViewOffers.setVisibility(View.GONE);
						mLayoutEmptyResult.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					Log.d(TAG, "onSuccess() getListOfFavoriteOffers :: statusCode : "+statusCode+", content : "+content);
					
					// The scroll position is captured before the adapter is replaced, because
					// setting a new adapter resets the list to the top.
					int savedIndex = mListViewOffers.getFirstVisiblePosition();
					
					if(content == null || TextUtils.isEmpty(content))
						return;
					
					// Removes echoed output from the response so the JSON parse and the status
					// check see only the payload.
					String cleanedContent = DorvaTraWS.cleanContentFromEchoMessages(content);
					
					if(DorvaTraWS.isRequestOK(cleanedContent)) {
						try {
							JSONObject json = new JSONObject(cleanedContent);
							Log.d(TAG, "json response : "+json);
							
							JSONArray arrayData = json.optJSONArray("data");
							
							if(arrayData != null && arrayData.length() > 0) {
								
								Offer offer = null;
								if(mListOffers == null)
									mListOffers = new ArrayList<Offer>();
								
								// Null entries in the data array are skipped, so a page can add
								// fewer than LIMIT offers.
								for(int i=0; i<arrayData.length(); i++) {
									JSONObject jsonOffer = arrayData.optJSONObject(i);
									if(jsonOffer != null) {
										offer = new Offer(jsonOffer);
										mListOffers.add(offer);
									}
								}
								
								for(int i=0; i<mListOffers.size(); i++) {
									offer = mListOffers.get(i);
									Log.i(TAG, "Offer "+(i+1)+" : "+offer.getId()+", "+offer.getTitle());
								}
								
								// Each page builds a new adapter over the whole accumulated list.
								// Example: if row 7 was the first visible row, selecting 9 moves
								// the view two rows further on toward the new items.
								mAdapter = new OffersAdapter(mContext, mListOffers, mImageFetcher);
								mListViewOffers.setAdapter(mAdapter);
								mListViewOffers.setOnItemClickListener(ListFavoritesOffersFragment.this);
								mAdapter.setOnLoadMoreListener(ListFavoritesOffersFragment.this);
								mListViewOffers.setSelection(savedIndex + 2);
							}
							else {
								// no more pages to load
								mStopLoadingData = 1;
								// An empty page keeps the user where they were instead of jumping.
								mListViewOffers.setSelection(savedIndex);
							}
								
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					else {
						// A rejected response also stops paging. An invalid_token error code,
						// compared without regard to case, logs the user out and sends them to the
						// login screen.
						Toast.makeText(mContext, "Error while getting offers, Request is Not OK : "+DorvaTraWS.getErrorCode(cleanedContent), Toast.LENGTH_LONG).show();
						mStopLoadingData = 1;
						String error = DorvaTraWS.getErrorCode(cleanedContent);
						if(!TextUtils.isEmpty(error)) {
							if("invalid_token".equalsIgnoreCase(error))
								Utils.logoutAndRedirectUserToLoginActivity(mContext);
						}
					}
				}

				@Override
				public void onError(Throwable error, String content) {
					// A failed request stops paging too, so the page counter stays on it.
					mStopLoadingData = 1;
					error.printStackTrace();
					Log.d(TAG, "onFailure() getListOfFavoriteOffers called; content : "+content);
				}
				
			});
		}
		else {
			// The offline or no-token branch clears mLoadingMore itself, because no onFinish
			// callback will come.
			Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
			mLoadingMore = false;
			
			if(mListOffers == null || mListOffers.isEmpty()) {
				mListViewOffers.setVisibility(View.GONE);
				mLayoutEmptyResult.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		
		case R.id.btn_left_menu:
			Log.d(TAG, "btn left menu is clicked");
			// Toggles the sliding menu with animation, and only when the activity has one.
			SlidingMenu slidingMenu = ((SlidingFragmentActivity)mContext).getSlidingMenu();
			if(slidingMenu != null)
				slidingMenu.toggle(true);
			break;
			
		case R.id.btn_right_menu:
			Log.d(TAG, "btn right menu is clicked");
			BaseActivity baseActivity = (BaseActivity) mContext;
			baseActivity.setRightMenuFragment(RightMenuSearchOfferFragment.class);
			baseActivity.showSecondaryMenu();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Saves the scroll position before this screen is replaced, for onResume to restore on
		// return.
		mLastSelection = mListViewOffers.getFirstVisiblePosition();
		Log.d(TAG, "onItemClick() called , position : "+position);
		Offer selectedOffer = (Offer) parent.getItemAtPosition(position);
		if(selectedOffer != null) {
			Log.d(TAG, "selected offer : "+selectedOffer.getTitle());
			
			OfferDetailsFragment offerDetailsFragment = new OfferDetailsFragment();
			FragmentTransaction transaction = ((FragmentActivity)mContext).getSupportFragmentManager().beginTransaction();
			Bundle args = new Bundle();
			// The tapped offer is passed whole as a serializable argument under
			// extra_selected_offer.
			args.putSerializable("extra_selected_offer", selectedOffer);
			offerDetailsFragment.setArguments(args);
			transaction.replace(R.id.fragment_container, offerDetailsFragment);
			// Adding the transaction to the back stack lets Back return here, where onResume
			// rebinds the cached list.
			transaction.addToBackStack(null);
	        transaction.commit();
			((FragmentActivity)mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.d(TAG, "onBackPressed() called");
	}

	@Override
	public void onLoadMore(int lastPosition) {
		// Loads more only when no request is in flight and paging hasn't been stopped, and sets
		// the busy flag right away so repeated scroll callbacks are ignored.
		if(!mLoadingMore && mStopLoadingData == 0){
			//also prevent more updates
			Log.d(TAG, "load more data ; currentPage : "+mCurrentPage);
			mLoadingMore=true;
			getOffersFromServer();
		}
	}
	
	/**
	 * Only logs the keyword. No search request is made here.
	 */
	public void searchOffers(String keyword) {
		Log.d(TAG, "search offers by keyword : " + keyword);
	}
}
