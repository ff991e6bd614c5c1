/*
 * Shows a paged list of offers loaded from a web service, ten per request, and opens an offer's
 * details when a row is tapped. When no offers are held, onResume starts the first request, either
 * for the company passed in the arguments or in the "prefs" mode. The adapter asks for later pages
 * through onLoadMore, and searchOffers resets paging and starts a new query built from a mode and
 * a JSON string. Every request goes through getOffersFromServer, whose listener parses each page
 * into mListOffers, rebuilds the adapter and switches the progress bars and the empty view. The
 * fields mCurrentPage, mLoadingMore and mStopLoadingData are shared by these calls and decide
 * whether another page may be requested.
 */
package com.dorvatra.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.TextView;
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
import com.dorvatra.model.City;
import com.dorvatra.model.Company;
import com.dorvatra.model.Country;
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

/**
 * Handles clicks on the two header buttons, clicks on list rows and the adapter's load-more
 * callback, all registered on this same instance.
 */
public class ListOffersFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        OffersAdapter.OnLoadMoreCallBack {

    /**
     * Argument key for a boolean read in onActivityCreated. When it is true, the left header
     * button acts as back, the search button is hidden in onResume and the offers of the company
     * under EXTRA_SELECTED_COMPANY are listed.
     */
    public static final String EXTRA_LAUNCHED_FROM_COMPANY_DETAILS = "tjgortgjortgktrl";

    /**
     * Argument key for the selected company; the value is cast to Company when read, so it must be
     * stored as a Serializable Company.
     */
    public static final String EXTRA_SELECTED_COMPANY = "tjgor454rtgktrl";

    public final static String TAG = "ListOffersFragment";

    /**
     * Created in onCreate and passed to every OffersAdapter built here; the lifecycle methods
     * pause, flush and finally close its cache.
     */
    private ImageFetcher mImageFetcher;

    private Context mContext;

    private ListView mListViewOffers;

    private OffersAdapter mAdapter;

    /**
     * Holds the offers of every page loaded since the last reset, in arrival order. It stays null
     * until the first non-empty page, and initLoadMoreParameters sets it back to null.
     */
    private List<Offer> mListOffers;

    /**
     * Page size sent with each request.
     */
    private static final int LIMIT = 10;

    /**
     * Zero-based index of the next page to request. Page 0 selects the full-screen progress bar
     * rather than the load-more one, and onFinish increments the index only while mStopLoadingData
     * is 0.
     */
    private int mCurrentPage = 0;

    /**
     * True while a request is running, and also from creation until the first request finishes, so
     * the adapter cannot start another page before the first one ends; onLoadMore does nothing
     * while it is true.
     */
    private boolean mLoadingMore = true;

    /**
     * Set to 1 after an empty page, a refused request or a network error. From then on onLoadMore
     * sends nothing and mCurrentPage no longer moves, until initLoadMoreParameters sets it back to
     * 0.
     */
    private int mStopLoadingData = 0;

    /**
     * First visible row when an offer was opened, restored by onResume when the list comes back;
     * -1 means there is no position to restore.
     */
    private int mLastSelection = -1;

    private ImageButton mBtnMenuLeft;

    private ProgressBarCircularIndetermininate mProgressBar, mProgressBarLoadMore;

    private ImageButton mBtnHeaderFilterSearch;

    private LinearLayout mLayoutEmptyResult;

    /**
     * Mode and data reused for every later page, so paging continues the same query; searchOffers
     * and the company branch of onResume replace them.
     */
    private String mSearchMode = "prefs";

    private String mSearchData = "";

    private TextView mTxtEmptyResult;

    private boolean mIsLaunchedFromCompanyDetails = false;

    private Company mSelectedCompany = null;

    public ListOffersFragment() {
    }

    public static ListOffersFragment newInstance() {
        ListOffersFragment fragment = new ListOffersFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(ListOffersFragment.TAG, "onCreate() Called");

        super.onCreate(savedInstanceState);
        mContext = getActivity();

        final DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // image size is half of the longest screen side
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        // Worked example: on a 1080 x 1920 screen maxSize is first 1920, then 960 pixels.
        int maxSize = height > width ? height : width;
        maxSize = maxSize / 2;

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext, "images");

        // Set memory cache to 25% of mem class
        cacheParams.setMemCacheSizePercent(0.25f);

        // The fetcher is given the halved longest side as its image size.
        mImageFetcher = new ImageFetcher(getActivity(), maxSize);

        // The ImageFetcher takes care of loading images into our imageViews
        // asynchronously
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);

        // The cache is attached here, before any adapter exists, so every image request made
        // through the adapters can use it.
        mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d(ListOffersFragment.TAG, "onActivityCreated() called");

        // Arguments are optional; without them the fragment stays in the default mode with no
        // company.
        Bundle args = getArguments();
        if (args != null) {
            mIsLaunchedFromCompanyDetails = args.getBoolean(EXTRA_LAUNCHED_FROM_COMPANY_DETAILS, false);

            mSelectedCompany = (Company) args.getSerializable(EXTRA_SELECTED_COMPANY);
        }

    }

    @Override
    public void onStart() {
        Log.d(ListOffersFragment.TAG, "onStart() called");

        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d(ListOffersFragment.TAG, "onStop() called");

        super.onStop();

        ((BaseActivity) mContext).setRightMenuFragment(null);
    }

    @Override
    public void onPause() {
        Log.d(ListOffersFragment.TAG, "onPause() called");

        super.onPause();

        // Pending image tasks are told to exit early, so no loading continues while the fragment
        // is hidden, and the cache is flushed; onResume clears the early-exit flag.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onResume() {
        Log.d(ListOffersFragment.TAG, "onResume() called");

        super.onResume();

        mImageFetcher.setExitTasksEarly(false);

        // The header buttons belong to the activity and are shared with other screens, so their
        // icon and visibility are set again on every resume.
        mBtnMenuLeft.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        if (!mIsLaunchedFromCompanyDetails) {
            // SET BACKGROUND MENU AND BUTTON SEARCH
            mBtnMenuLeft.setImageResource(R.drawable.ic_menu);

            mBtnHeaderFilterSearch.setVisibility(View.VISIBLE);
        } else {
            mBtnHeaderFilterSearch.setVisibility(View.GONE);

            mBtnMenuLeft.setImageResource(R.drawable.ic_btn_back_gray);
        }

        // Returning from the details screen finds the offers still held. No request is sent then:
        // the existing adapter is reattached and the saved row is scrolled back into view.
        if (mListOffers == null || mListOffers.isEmpty()) {
            if (mIsLaunchedFromCompanyDetails) {
                // mSelectedCompany comes from the arguments; this branch needs it to be non-null.
                // The company mode is kept so that later pages list the same company's offers.
                mSearchMode = "company";
                mSearchData = String.valueOf(mSelectedCompany.getId());
                getOffersFromServer(mSearchMode, mSearchData);
            } else {
                getOffersFromServer("prefs", "");
            }
        } else {
            if (mAdapter != null) {
                mListViewOffers.setAdapter(mAdapter);

                if (mLastSelection != -1) {
                    mListViewOffers.setSelection(mLastSelection);
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        Log.d(ListOffersFragment.TAG, "onDestroy() called");

        super.onDestroy();

        // Make sure to close the cache on activity destroy
        mImageFetcher.closeCache();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(ListOffersFragment.TAG, "onAttach() called");

        super.onAttach(activity);

        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(ListOffersFragment.TAG, "onCreateView() Called");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_list_favorites_offers, container, false);
        if (view != null) {
            mListViewOffers = (ListView) view.findViewById(R.id.list_offers);
            mProgressBar = (ProgressBarCircularIndetermininate) view.findViewById(R.id.progress_offers);
            mProgressBarLoadMore = (ProgressBarCircularIndetermininate) view.findViewById(R.id.progress_load_more);

            // Both header buttons are looked up in the activity layout, not in the inflated view,
            // so the activity must already contain them when this view is created.
            mBtnMenuLeft = (ImageButton) ((Activity) mContext).findViewById(R.id.btn_left_menu);
            mBtnHeaderFilterSearch = (ImageButton) ((Activity) mContext).findViewById(R.id.btn_right_menu);

            mLayoutEmptyResult = (LinearLayout) view.findViewById(R.id.layout_empty_result_offers);
            mTxtEmptyResult = (TextView) view.findViewById(R.id.txt_empty_result);

            mBtnMenuLeft.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            // onActivityCreated runs after onCreateView, so on first creation
            // mIsLaunchedFromCompanyDetails is still false here; onResume sets the final icon and
            // visibility.
            if (!mIsLaunchedFromCompanyDetails) {
                // SET BACKGROUND MENU AND BUTTON SEARCH
                mBtnMenuLeft.setImageResource(R.drawable.ic_menu);
            } else {
                mBtnMenuLeft.setImageResource(R.drawable.ic_btn_back_gray);
            }

            mBtnHeaderFilterSearch.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            mBtnHeaderFilterSearch.setImageResource(R.drawable.ic_settings);
            mBtnHeaderFilterSearch.setVisibility(View.VISIBLE);

            mBtnHeaderFilterSearch.setOnClickListener(this);

            // /add listener to menu button
            mBtnMenuLeft.setClickable(true);
            mBtnMenuLeft.setOnClickListener(this);

            mBtnHeaderFilterSearch.setOnClickListener(this);

            mListViewOffers.setOnItemClickListener(this);

            mTxtEmptyResult.setText(R.string.empty_result_offers);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(ListOffersFragment.TAG, "onViewCreated() called");

        super.onViewCreated(view, savedInstanceState);
    }

    private void getOffersFromServer(final String mode, final String data) {
        Log.d(ListOffersFragment.TAG, "getOffersFromServer() called ; data  : " + data);

        final OfferWS ws = new OfferWS(mContext);
        // The session token is read from the "dorvatra_prefs" preferences under a fixed key; an
        // empty value blocks the request just as being offline does.
        final String token = PreferencesUtils.readString(mContext, "dorvatra_prefs", "gjoetgjtgiojt^g455465htyhoty566767");
        // Without a connection or a stored token no request is sent, load-more is let through
        // again, and the empty view is shown only if nothing is loaded yet.
        if (DorvaTraWS.isOnline(mContext) && !TextUtils.isEmpty(token)) {
            // The request carries the current page index and LIMIT together with the mode and
            // data. Each callback below changes the shared paging fields.
            ws.search(token, mCurrentPage, LIMIT, mode, data, new OnNetworkOperationListener() {

                @Override
                public void onStart() {
                    Log.d(ListOffersFragment.TAG, "onStart() getListOffers");

                    // For page 0 the list and the empty view are replaced by the large spinner;
                    // later pages keep the list visible and show only the small spinner.
                    if (mCurrentPage == 0) {
                        // set visibility of progress bar
                        mProgressBar.setVisibility(View.VISIBLE);

                        // set visibility of default message ; empty
                        // view
                        // if there are no offer to show
                        mListViewOffers.setVisibility(View.GONE);
                        mLayoutEmptyResult.setVisibility(View.GONE);
                    } else {
                        // Show loader to signalize the user that
                        // we are loading more date
                        mProgressBarLoadMore.setVisibility(View.VISIBLE);
                    }

                    // Blocks onLoadMore for as long as this request runs.
                    mLoadingMore = true;
                }

                @Override
                public void onFinish() {
                    Log.d(ListOffersFragment.TAG, "onFinish() getListOffers");

                    // Example: after a good first page, mCurrentPage is still 0 here, so the large
                    // spinner is hidden and the page then becomes 1. After an empty page or an
                    // error, mStopLoadingData is 1 and the page stays where it was.
                    if (mCurrentPage == 0) {
                        // set visibility of progress bar
                        mProgressBar.setVisibility(View.GONE);
                        mListViewOffers.setVisibility(View.VISIBLE);
                    } else {
                        mProgressBarLoadMore.setVisibility(View.GONE);
                    }

                    // set loading more data to false
                    mLoadingMore = false;

                    // determine current page
                    if (mStopLoadingData == 0)
                        mCurrentPage++;

                    // When nothing has loaded, the empty view replaces the list; this also covers
                    // a failed first page.
                    if (mListOffers == null || mListOffers.isEmpty()) {
                        // set visibility of the defaut empty view
                        mListViewOffers.setVisibility(View.GONE);
                        mLayoutEmptyResult.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    Log.d(ListOffersFragment.TAG, "onSuccess() getListOffers :: statusCode : " + statusCode + ", content : " + content);

                    JSONObject json = null;

                    // Read before the adapter is replaced, because setting a new adapter moves the
                    // list back to the top.
                    final int currentPosition = mListViewOffers.getFirstVisiblePosition();
                    // Null or empty content changes nothing here; onFinish then decides whether to
                    // show the empty view.
                    if (content != null && !TextUtils.isEmpty(content)) {
                        // clean content from echo messages
                        String cleanContent = DorvaTraWS.cleanContentFromEchoMessages(content);

                        // check if request is ok
                        if (DorvaTraWS.isRequestOK(cleanContent)) {
                            try {
                                // A JSONException is only printed. mStopLoadingData stays 0, so
                                // onFinish still advances the page.
                                json = new JSONObject(cleanContent);

                                Log.d(ListOffersFragment.TAG, "json response : " + json);
                                JSONArray arrayData = json.optJSONArray("data");
                                // A missing or empty "data" array is taken as the end of the
                                // results.
                                if (arrayData != null && arrayData.length() > 0) {
                                    if (mListOffers == null) {
                                        mListOffers = new ArrayList<Offer>();
                                    }

                                    // parse all jobs
                                    JSONObject jsonOffer = null;
                                    for (int i = 0; i < arrayData.length(); i++) {
                                        jsonOffer = arrayData.optJSONObject(i);

                                        if (jsonOffer != null) {
                                            Log.i(ListOffersFragment.TAG, "offer(" + i + ") : " + jsonOffer.toString());
                                            // Each non-null element becomes an Offer appended to
                                            // the accumulated list; null elements are skipped.
                                            Offer offer = new Offer(jsonOffer);
                                            mListOffers.add(offer);
                                        }
                                    }

                                    for (int i = 0; i < mListOffers.size(); i++) {
                                        Offer offer = mListOffers.get(i);
                                        Log.i(ListOffersFragment.TAG, "Offer " + (i + 1) + " : " + offer.getId() + ", " + offer.getTitle());
                                    }

                                    // Every page builds a new adapter over the whole accumulated
                                    // list, and the item click and load-more listeners are
                                    // registered again on it.
                                    mAdapter = new OffersAdapter(mContext, mListOffers, mImageFetcher);

                                    mListViewOffers.setAdapter(mAdapter);
                                    mListViewOffers.setOnItemClickListener(ListOffersFragment.this);

                                    mAdapter.setOnLoadMoreListener(ListOffersFragment.this);

                                    // Example: if row 8 was the first visible row when page 1
                                    // arrived, the rebuilt list is set to show row 10.
                                    if (mCurrentPage > 0) {
                                        // select loaded data
                                        mListViewOffers.setSelection(currentPosition + 2);
                                    }
                                } else {
                                    // stop loading more data from server
                                    mStopLoadingData = 1;
                                    // select loaded data
                                    mListViewOffers.setSelection(currentPosition);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(mContext, "Error while getting offers, Request is Not OK : " + DorvaTraWS.getErrorCode(cleanContent),
                                    Toast.LENGTH_LONG).show();

                            // a problem has occured
                            // so stop loading data
                            mStopLoadingData = 1;

                            String errorCode = DorvaTraWS.getErrorCode(cleanContent);
                            // The error code "invalid_token" logs the user out and sends them to
                            // the login screen.
                            if (!TextUtils.isEmpty(errorCode) && "invalid_token".equalsIgnoreCase(errorCode)) {
                                // destroy all data
                                Utils.logoutAndRedirectUserToLoginActivity(mContext);
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable error, String content) {
                    // A network failure stops paging as a refused request does, so onFinish does not
                    // move past the failed page; onFinish handles the views.
                    mStopLoadingData = 1;
                    error.printStackTrace();
                    Log.d(ListOffersFragment.TAG, "onFailure() getListOffers called; content : " + content);
                }
            });
        } else {
            Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
            // Lets onLoadMore try again later, because no request is running.
            mLoadingMore = false;

            if (mListOffers == null || mListOffers.isEmpty()) {
                mListViewOffers.setVisibility(View.GONE);
                mLayoutEmptyResult.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            // In company mode the left button goes back; otherwise it toggles the sliding menu,
            // which needs the activity to be a SlidingFragmentActivity.
            case R.id.btn_left_menu:
                Log.d(ListOffersFragment.TAG, "btn left menu is clicked");

                if (!mIsLaunchedFromCompanyDetails) {
                    SlidingMenu leftMenu = ((SlidingFragmentActivity) mContext).getSlidingMenu();
                    if (leftMenu != null) {
                        leftMenu.toggle(true);
                    }
                } else {
                    // go to back
                    ((BaseActivity) mContext).onBackPressed();
                }
                break;
            // Shows the secondary menu holding RightMenuSearchOfferFragment; onStop sets the right
            // menu fragment back to null.
            case R.id.btn_right_menu:
                Log.d(ListOffersFragment.TAG, "btn right menu is clicked");

                BaseActivity baseActivity = (BaseActivity) mContext;
                baseActivity.setRightMenuFragment(RightMenuSearchOfferFragment.class);
                baseActivity.showSecondaryMenu();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // remember first visible item to restore the list position on return
        mLastSelection = mListViewOffers.getFirstVisiblePosition();

        Log.d(ListOffersFragment.TAG, "onItemClick() called , position : " + position);

        // Rows hold Offer objects; the logging below needs the offer's city and country to be
        // non-null.
        Offer offer = (Offer) parent.getItemAtPosition(position);
        if (offer != null) {
            Log.d(ListOffersFragment.TAG, "selected offer : " + offer.getTitle());
            Log.d(ListOffersFragment.TAG, "selected offer, city : " + offer.getCity().getName());
            Log.d(ListOffersFragment.TAG, "selected offer, country : " + offer.getCountry().getName());

            OfferDetailsFragment fragment = new OfferDetailsFragment();
            FragmentTransaction ft = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();

            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_selected_offer", offer);

            fragment.setArguments(bundle);

            // The details fragment replaces this one and goes onto the back stack, so going back
            // shows this fragment again and reuses mListOffers without a new request.
            ft.replace(R.id.fragment_container, fragment);
            ft.addToBackStack(null);

            ft.commit();

            ((FragmentActivity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Log.d(ListOffersFragment.TAG, "onBackPressed() called");
    }

    /**
     * Called by the adapter with a position that is not used here. A request is sent only when
     * none is running and paging has not stopped, and it reuses the mode and data of the last
     * query.
     */
    @Override
    public void onLoadMore(int lastPosition) {
        // check if data loading is finished
        if (!mLoadingMore) {
            if (mStopLoadingData == 0) {
                Log.d(ListOffersFragment.TAG, "load more data ; currentPage : " + mCurrentPage);

                mLoadingMore = true;

                getOffersFromServer(mSearchMode, mSearchData);
            }
        }
    }

    /**
     * Builds the search JSON with the keys keyword, localisation and type. localisation holds the
     * city id when a city is given and is empty otherwise, whether or not a country is given.
     */
    public void searchOffers(final String mode, String contractType, Country country, City city, String keywords) {
        // set data of research in parmareters
        Log.d(ListOffersFragment.TAG, "search offers by keyword : " + keywords);

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("keyword", keywords);
            String localisation = "";

            if (city != null) {
                localisation = String.valueOf(city.getId());
            } else if (country != null) {
                localisation = "";
            }

            jsonData.put("localisation", localisation);

            jsonData.put("type", contractType);

            // The new mode and data become the query for later pages. Paging is then reset, so the
            // first page builds a new list in place of the old results.
            mSearchData = jsonData.toString();
            mSearchMode = mode;

            Log.d(ListOffersFragment.TAG, "mSearchData : " + mSearchData + ", mSearchMode : " + mSearchMode);
            // init parameters in linke with server data load
            initLoadMoreParameters();

            // launch request
            getOffersFromServer(mode, mSearchData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns paging to page 0 with no saved position, no offers and paging allowed; mLoadingMore
     * stays true until the next request finishes.
     */
    private void initLoadMoreParameters() {
        mCurrentPage = 0;
        mLastSelection = -1;
        mStopLoadingData = 0;
        mLoadingMore = true;
        mListOffers = null;
    }

}
