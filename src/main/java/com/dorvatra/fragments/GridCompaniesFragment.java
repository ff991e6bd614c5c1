/*
 * Shows a paged grid of companies fetched from a web service, ten per request, and opens a detail
 * screen when one is tapped. getCompaniesFromServer appends each page to a shared list and
 * rebuilds the adapter, and the adapter's load-more callback asks for the next page. mLoadingMore,
 * mCurrentPage and mStopLoadingData together decide whether another request may start. An image
 * fetcher built in onCreate loads the thumbnails and follows the fragment's pause, resume and
 * destroy steps. A keyword search filters the companies already loaded by title.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.gc.materialdesign.views.ProgressBarCircularIndetermininate;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.dorvatra.activities.BaseActivity;
import com.dorvatra.adapters.CompaniesAdapter;
import com.dorvatra.app.R;
import com.dorvatra.bitmaps.util.ImageCache;
import com.dorvatra.bitmaps.util.ImageFetcher;
import com.dorvatra.callback.OnNetworkOperationListener;
import com.dorvatra.model.Company;
import com.dorvatra.utils.PreferencesUtils;
import com.dorvatra.utils.Utils;
import com.dorvatra.ws.CompanyWS;
import com.dorvatra.ws.DorvaTraWS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the search and header buttons, as the grid's item listener and as
 * the adapter's load-more callback.
 */
public class GridCompaniesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        CompaniesAdapter.OnLoadMoreCallBack {

    public static final String TAG = "GridCompaniesFragment";

    private GridView mGridCompanies;
    private ProgressBarCircularIndetermininate mProgressBar, mProgressBarLoadMore;
    private Context mContext;
    private ImageFetcher mImageFetcher;
    private Button mBtnSearch;
    private ImageButton mBtnMenuLeft;
    private ImageButton mBtnHeaderShare;

    /**
     * Grows by one page per successful request and keeps its contents while the fragment sits on
     * the back stack, so onResume can tell a first load from a return.
     */
    private List<Company> mListCompanies;
    /**
     * Is replaced on each loaded page, and it is the adapter an empty search keyword puts back.
     */
    private CompaniesAdapter mAdapter;

    /**
     * Zero-based page index sent with each request; the first page is 0, and the progress views
     * are chosen by whether it is 0.
     */
    private int mCurrentPage = 0;
    /**
     * True while a request runs, so that neither load-more calls nor a resume send another one;
     * before the first request no adapter can call load-more.
     */
    private boolean mLoadingMore = false;
    /**
     * Used as a flag: 0 lets paging go on, 1 stops it for good once a page comes back empty, the
     * server rejects the request or the request fails.
     */
    private int mStopLoadingData = 0;
    /**
     * Page size sent with each request; with it, page 2 asks for the companies after the first 20.
     */
    private static final int LIMIT = 10;

    /**
     * First visible grid position saved when a company is opened; -1 means no position is saved.
     */
    private int mLastSelection = -1;

    public static GridCompaniesFragment newInstance() {
        return new GridCompaniesFragment();
    }

    /**
     * Builds the image fetcher once per fragment instance, so it survives view rebuilds from the
     * back stack.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate() Called");

        super.onCreate(savedInstanceState);

        mContext = getActivity();

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The target image size is half the longer screen side, for example 960 on a 1920 by 1080
        // display.
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;

        // For image caching
        int longest = (screenHeight > screenWidth ? screenHeight : screenWidth) / 2;

        // The memory cache is given a quarter-size fraction, and the cache is kept in the fragment
        // manager passed below.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext, "images");
        cacheParams.setMemCacheSizePercent(0.25f);

        mImageFetcher = new ImageFetcher(getActivity(), longest);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart() called");
        super.onStart();
    }

    /**
     * Clears the right-hand menu fragment that the search button installs, so it does not outlast
     * this screen.
     */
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

        // Image work is made to finish early and the cache is flushed while the fragment is not
        // visible; onResume lets tasks run again.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume() called");
        super.onResume();

        mImageFetcher.setExitTasksEarly(false);

        // An empty list means nothing has been loaded yet, so page 0 is fetched unless its request
        // is still running. Otherwise the view was rebuilt after returning from the back stack: the
        // existing adapter is reattached and the position saved in onItemClick is restored.
        if (mListCompanies == null || mListCompanies.isEmpty()) {
            if (!mLoadingMore) {
                getCompaniesFromServer();
            }
        } else {
            if (mAdapter != null) {
                mGridCompanies.setAdapter(mAdapter);

                if (mLastSelection != -1) {
                    mGridCompanies.setSelection(mLastSelection);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() called");
        super.onDestroy();

        // Closes the image cache here, not in onPause, because the fetcher lives as long as the
        // fragment instance.
        mImageFetcher.closeCache();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach() called");
        super.onAttach(activity);

        // Taken again here because onAttach runs before onCreate, and the other methods cast
        // mContext to Activity, FragmentActivity, SlidingFragmentActivity or BaseActivity, so the
        // host must be all of these.
        mContext = activity;
    }

    /**
     * Grid, search button and progress views come from the fragment layout, while the menu and
     * share buttons belong to the host activity's header.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView() Called");

        View fragmentView = inflater.inflate(R.layout.fragment_grid_companies, container, false);
        if (fragmentView != null) {
            mGridCompanies = (GridView) fragmentView.findViewById(R.id.grid_companies);

            mBtnSearch = (Button) fragmentView.findViewById(R.id.btn_search);

            mProgressBar = (ProgressBarCircularIndetermininate) fragmentView.findViewById(R.id.progress_companies);
            mProgressBarLoadMore = (ProgressBarCircularIndetermininate) fragmentView.findViewById(R.id.progress_load_more);

            // The header buttons are looked up in the activity, so their listeners are set to this
            // fragment each time the view is built.
            mBtnMenuLeft = (ImageButton) ((Activity) mContext).findViewById(R.id.btn_left_menu);
            mBtnHeaderShare = (ImageButton) ((Activity) mContext).findViewById(R.id.btn_right_menu);

            mBtnSearch.setOnClickListener(this);
            mBtnMenuLeft.setOnClickListener(this);
            mBtnHeaderShare.setOnClickListener(this);

            // Initialize views
            mBtnMenuLeft.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            mBtnMenuLeft.setImageResource(R.drawable.ic_menu);

            mBtnHeaderShare.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            mBtnHeaderShare.setImageResource(R.drawable.ic_share);
            // The share button is hidden on this screen; its click listener is still set.
            mBtnHeaderShare.setVisibility(View.GONE);

            mGridCompanies.setOnItemClickListener(this);
        }

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated() called");
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Requests page mCurrentPage with LIMIT items using the stored token, and the callbacks switch
     * progress views, append results and move the page counter.
     */
    private void getCompaniesFromServer() {
        CompanyWS companyWS = new CompanyWS(mContext);
        // The token is read from the app's preferences; an empty result blocks the request below.
        String token = PreferencesUtils.readString(mContext, "dorvatra_prefs", "gjoetgjtgiojt^g455465htyhoty566767");

        // No request is made when offline or when no token is stored. In that case none of the
        // callbacks run, so load-more is let through again here.
        if (DorvaTraWS.isOnline(mContext) && !TextUtils.isEmpty(token)) {
            companyWS.getListOfCompanies(token, mCurrentPage, LIMIT, new OnNetworkOperationListener() {
                @Override
                public void onStart() {
                    Log.d(TAG, "onStart() getListOfCompanies");

                    // Page 0 hides the grid behind the full-screen spinner, while later pages only
                    // show the small load-more spinner.
                    if (mCurrentPage == 0) {
                        mProgressBar.setVisibility(View.VISIBLE);
                        mGridCompanies.setVisibility(View.GONE);
                    } else {
                        mProgressBarLoadMore.setVisibility(View.VISIBLE);
                    }

                    // Set here as well as in onLoadMore, so a request started from onResume also
                    // blocks load-more calls until onFinish.
                    mLoadingMore = true;
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "onFinish() getListOfCompanies");

                    if (mCurrentPage == 0) {
                        mProgressBar.setVisibility(View.GONE);
                        mGridCompanies.setVisibility(View.VISIBLE);
                    } else {
                        mProgressBarLoadMore.setVisibility(View.GONE);
                    }

                    mLoadingMore = false;

                    // The page counter only moves on while paging is allowed, so the next
                    // load-more asks for the following page.
                    if (mStopLoadingData == 0) {
                        ++mCurrentPage;
                    }
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    Log.d(TAG, "onSuccess() getListOfCompanies :: statusCode : " + statusCode + ", content : " + content);

                    // Taken before the adapter is replaced, because setting a new adapter resets
                    // the grid's scroll position.
                    int currentPosition = mGridCompanies.getFirstVisiblePosition();

                    // An empty or null body is skipped without changing any state.
                    if (content != null && !TextUtils.isEmpty(content)) {
                        String response = DorvaTraWS.cleanContentFromEchoMessages(content);

                        if (DorvaTraWS.isRequestOK(response)) {
                            try {
                                JSONObject json = new JSONObject(response);

                                Log.d(TAG, "json response : " + json);

                                JSONArray arrayData = json.optJSONArray("data");

                                // An empty or missing data array means there are no more pages;
                                // the else branch stops paging and keeps the current position.
                                if (arrayData != null && arrayData.length() > 0) {
                                    if (mListCompanies == null) {
                                        mListCompanies = new ArrayList<Company>();
                                    }

                                    // Entries that are not JSON objects are skipped, so a page may
                                    // add fewer than LIMIT companies.
                                    for (int i = 0; i < arrayData.length(); i++) {
                                        JSONObject jsonCompany = arrayData.optJSONObject(i);

                                        if (jsonCompany != null) {
                                            Company company = new Company(jsonCompany);
                                            mListCompanies.add(company);
                                        }
                                    }

                                    for (int i = 0; i < mListCompanies.size(); i++) {
                                        Company c = mListCompanies.get(i);
                                        Log.i(TAG, "Company " + (i + 1) + " : " + c.getId() + ", " + c.getTitle());
                                    }
                                    // A new adapter is built over the whole accumulated list, then
                                    // the item and load-more listeners are attached to it again.
                                    mAdapter = new CompaniesAdapter(mContext, mListCompanies, mImageFetcher);
                                    mGridCompanies.setAdapter(mAdapter);
                                    mGridCompanies.setOnItemClickListener(GridCompaniesFragment.this);
                                    mAdapter.setOnLoadMoreListener(GridCompaniesFragment.this);

                                    // After a later page the grid is scrolled back near the
                                    // earlier spot: if position 8 was first visible, selection
                                    // goes to 10.
                                    if (mCurrentPage > 0) {
                                        mGridCompanies.setSelection(currentPosition + 2);
                                    }
                                } else {
                                    mStopLoadingData = 1;
                                    mGridCompanies.setSelection(currentPosition);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(mContext, "Error while getting companies, Request is Not OK : " + DorvaTraWS.getErrorCode(response), Toast.LENGTH_LONG).show();

                            // Any rejected request stops paging; an invalid_token error code also
                            // logs the user out and opens the login screen.
                            mStopLoadingData = 1;

                            String errorCode = DorvaTraWS.getErrorCode(response);

                            if (!TextUtils.isEmpty(errorCode) && "invalid_token".equalsIgnoreCase(errorCode)) {
                                Utils.logoutAndRedirectUserToLoginActivity(mContext);
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable error, String content) {
                    // A failed request stops paging too, so the page number stays on it.
                    mStopLoadingData = 1;
                    error.printStackTrace();
                    Log.d(TAG, "onFailure() getListOfCompanies called; content : " + content);
                }
            });
        } else {
            mLoadingMore = false;
        }
    }

    /**
     * The left menu button toggles the sliding menu, and the search button installs the company
     * search fragment as the right menu and opens it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left_menu:
                Log.d(TAG, "btn left menu clicked");
                SlidingMenu leftMenu = ((SlidingFragmentActivity) mContext).getSlidingMenu();
                if (leftMenu != null) {
                    leftMenu.toggle(true);
                }
                break;
            case R.id.btn_search:
                Log.d(TAG, "btn search clicked");
                BaseActivity baseActivity = (BaseActivity) mContext;
                baseActivity.setRightMenuFragment(RightMenuSearchCompanyFragment.class);
                baseActivity.showSecondaryMenu();
                break;
        }
    }

    /**
     * Opens the tapped company in a detail fragment that replaces this one and is put on the back
     * stack, so Back brings this fragment back.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long itemId) {
        // Saved so that onResume can scroll the rebuilt grid back to this spot.
        mLastSelection = mGridCompanies.getFirstVisiblePosition();

        Log.d(TAG, "onItemClick() called , position : " + position);

        Company selectedCompany = (Company) adapter.getItemAtPosition(position);
        if (selectedCompany != null) {
            CompanyDetailsFragment companyDetailsFragment = new CompanyDetailsFragment();

            FragmentTransaction transaction = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();

            Bundle args = new Bundle();
            // The company is passed whole as a Serializable argument under this key.
            args.putSerializable("extra_selected_company", selectedCompany);

            companyDetailsFragment.setArguments(args);

            transaction.replace(R.id.fragment_container, companyDetailsFragment);
            transaction.addToBackStack(null);
            transaction.commit();

            ((FragmentActivity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Called by the adapter as the grid nears its end; ignored while a request runs or after
     * paging has stopped.
     */
    @Override
    public void onLoadMore(int totalItemsCount) {
        if(!mLoadingMore && mStopLoadingData==0){
            Log.d(TAG, "load more data ; currentPage : " + mCurrentPage);

            // Set before the request so repeated callbacks during the same scroll cannot start a
            // second request.
            mLoadingMore = true;
            getCompaniesFromServer();
        }
    }

    public void searchCompanies(String keyword) {
        Log.d(TAG, "search companies by keyword : " + keyword);

        // Only the companies already loaded are searched, by title without regard to case. An
        // empty keyword puts back the full grid, which pages on as before.
        if (mListCompanies != null) {
            List<Company> foundCompanies = new ArrayList<Company>();
            for (Company company : mListCompanies) {
                if (company.getTitle().toLowerCase().contains(keyword.toLowerCase())) {
                    foundCompanies.add(company);
                }
            }
            // A filtered adapter gets no load-more listener here, so the filtered grid does not
            // page until the full adapter is restored.
            mGridCompanies.setAdapter(TextUtils.isEmpty(keyword) ? mAdapter : new CompaniesAdapter(mContext, foundCompanies, mImageFetcher));
        }
    }
}
