/*
 * Builds the app's left slide-out menu and turns taps on its rows into navigation. onCreateView
 * reads a login flag and a token from the dorvatra_prefs preferences, picks the connected or the
 * guest layout, and passes both values to initViews. initViews finds the rows and registers this
 * fragment as click listener only on rows that belong to the chosen layout. onClick toggles the
 * host's menu, then either starts the activity tied to the tapped row, skipping it when that
 * activity is already in front, or, for logout, shows a confirmation dialog. mContext, set on
 * attach, is the host reference used throughout and must be a BaseActivity.
 */
package com.dorvatra.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dorvatra.activities.BaseActivity;
import com.dorvatra.activities.CompaniesActivity;
import com.dorvatra.activities.FavoriteOffersActivity;
import com.dorvatra.activities.HomeActivity;
import com.dorvatra.activities.InfosActivity;
import com.dorvatra.activities.ListOffersActivity;
import com.dorvatra.activities.LoginActivity;
import com.dorvatra.activities.MyProfileActivity;
import com.dorvatra.activities.SignUpActivity;
import com.dorvatra.app.R;
import com.dorvatra.utils.PreferencesUtils;
import com.dorvatra.utils.Utils;

public class MenuFragment extends Fragment implements OnClickListener {

    public static final String TAG = "LeftMenuFragment";
    /**
     * Root of the inflated menu layout; set in onCreateView and read by initViews, so initViews
     * must only run after inflation.
     */
    private View mView;
    /**
     * Host activity stored in onAttach; onClick casts it to both BaseActivity and Activity, so any
     * other host type makes a menu tap fail with a ClassCastException.
     */
    private Context mContext;
    /**
     * Menu rows; only rows present in the inflated layout are non-null, since findViewById returns
     * null for IDs the layout lacks.
     */
    private RelativeLayout mMenuItemHome;
    private RelativeLayout mMenuItemSearch;
    private RelativeLayout mMenuItemCompany;
    private RelativeLayout mMenuItemProfile;
    private RelativeLayout mMenuItemFavorite;
    private RelativeLayout mMenuItemLogout;
    private RelativeLayout mMenuItemSignUp;
    private RelativeLayout mMenuItemLogin;
    private RelativeLayout mMenuItemInfo;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Initialize context //
        if (mContext == null) {
            // Fallback for when onAttach has not set the context; once the fragment is attached,
            // getActivity() returns the host.
            mContext = getActivity();
        }    
    }
    
    @Override
    public void onResume() {
        Log.v(TAG, "onResume()");
        super.onResume();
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    } 
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        
        
        // Initialize context if necessary //
        if (mContext == null) {
            mContext = getActivity();
        }
        
        // Check if the user is logged in or not for displaying the correct one left menu //
        boolean userIsLoggedIn = PreferencesUtils.readBoolean(mContext, "dorvatra_prefs", "pref_tgteoek,klflkgmflk/+/M");
        String userLoginToken = PreferencesUtils.readString(mContext, "dorvatra_prefs", "gjoetgjtgiojt^g455465htyhoty566767"); 
        int menuId;
        
        // For example, flag true with an empty token picks the guest layout and deletes the token
        // entry, and so does flag false with any stored token.
        if (userIsLoggedIn && !TextUtils.isEmpty(userLoginToken)) {        
            menuId = R.layout.fragment_left_menu_connected;
        } else {
            menuId = R.layout.fragment_left_menu;
            // Removing the token keeps guest state consistent: later reads see no token until a
            // new one is written.
            PreferencesUtils.remove(mContext, "dorvatra_prefs", "gjoetgjtgiojt^g455465htyhoty566767");
        }
        
        // Get left menu view //
        mView = inflater.inflate(menuId, container, false);
        // The same two values are passed so initViews takes the same branch as the layout choice
        // above; if the checks diverged, listeners would be set on rows missing from the layout.
        initViews(userIsLoggedIn, userLoginToken);
        
        return mView;
    }
    
    /**
     * Looks up every row in mView regardless of layout, then wires listeners according to the same
     * logged-in test used when choosing the layout.
     */
    protected void initViews(boolean userIsLoggedIn, String userLoginToken) {
        Log.d(TAG, "initViews called");
        
        // Global initialization //
        mMenuItemHome = (RelativeLayout) mView.findViewById(R.id.layout_menu_home);
        mMenuItemInfo = (RelativeLayout) mView.findViewById(R.id.layout_menu_info);
        mMenuItemSignUp = (RelativeLayout) mView.findViewById(R.id.layout_menu_signup);
        mMenuItemLogin = (RelativeLayout) mView.findViewById(R.id.layout_menu_login);
        
        mMenuItemCompany = (RelativeLayout) mView.findViewById(R.id.layout_menu_company);
        mMenuItemSearch = (RelativeLayout) mView.findViewById(R.id.layout_menu_search);
        mMenuItemProfile = (RelativeLayout) mView.findViewById(R.id.layout_menu_profile);
        mMenuItemFavorite = (RelativeLayout) mView.findViewById(R.id.layout_menu_favorite);
        mMenuItemLogout = (RelativeLayout) mView.findViewById(R.id.layout_menu_logout);
                
        // Home and info are wired in both branches, so both layouts must contain these two rows.
        mMenuItemHome.setOnClickListener(this);
        mMenuItemInfo.setOnClickListener(this);
        
        // Left menu is for connected users or not ? //
        if (userIsLoggedIn && !TextUtils.isEmpty(userLoginToken)) {
            // For connected users //            
            mMenuItemSearch.setOnClickListener(this);
            mMenuItemCompany.setOnClickListener(this);
            mMenuItemProfile.setOnClickListener(this);
            mMenuItemFavorite.setOnClickListener(this);
            // Guest-only rows get no listener here; their fields may be null and this branch never
            // touches them.
            mMenuItemLogout.setOnClickListener(this);
        } else {
            // For non connected users //
            mMenuItemSignUp.setOnClickListener(this);
            // Connected-only rows get no listener here, so in the guest layout only home, info,
            // signup and login react to taps.
            mMenuItemLogin.setOnClickListener(this);
        }
    }
    
    /**
     * Handles taps on every row wired in initViews; the menu is toggled before the switch, so even
     * a tap that leads nowhere closes or opens it.
     */
    @Override
    public void onClick(View v) {  
        // Always toggle menu first
        ((BaseActivity) mContext).toggle();        
        // The same host is viewed as a plain Activity for the instanceof checks below.
        Activity currentActivity = (Activity) mContext;
        
        switch (v.getId()) {
        // Each navigation case follows one pattern: if the host already is the target activity
        // nothing is started, so tapping Home inside HomeActivity only toggles the menu; otherwise
        // an explicit intent starts the target from the host.
        case R.id.layout_menu_home:
            // Check if current activity is not the home activity before opening it
            if (currentActivity instanceof HomeActivity) {
                Log.d(TAG, "current activity is the home activity");
            } else {
                Log.d(TAG, "current activity is not the home activity");
                Intent createHomeActivity = new Intent(mContext, HomeActivity.class);
                // No intent flags are set and the host is not finished, so the host stays beneath
                // the new activity.
                mContext.startActivity(createHomeActivity);                
            }
            break;
            
        case R.id.layout_menu_signup:
            // Check if current activity is not the signup activity before opening it
            if (currentActivity instanceof SignUpActivity) {
                Log.d(TAG, "current activity is the signup activity");
            } else {
                Log.d(TAG, "current activity is not the signup activity");
                Intent createSignUpActivity = new Intent(mContext, SignUpActivity.class);
                mContext.startActivity(createSignUpActivity);
            }
            break;
            
        case R.id.layout_menu_login:
            // Check if current activity is not the login activity before opening it
            if (currentActivity instanceof LoginActivity) {
                Log.d(TAG, "current activity is the login activity");
            } else {
                Log.d(TAG, "current activity is not the login activity");
                Intent createLoginActivity = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(createLoginActivity);
            }
            break;
            
        case R.id.layout_menu_info:
            // Check if current activity is not the infos activity before opening it
            if (currentActivity instanceof InfosActivity) {
                Log.d(TAG, "current activity is the infos activity");
            } else {
                Log.d(TAG, "current activity is not the infos activity");
                Intent createInfosActivity = new Intent(mContext, InfosActivity.class);
                mContext.startActivity(createInfosActivity);
            }
            break;
                        
        case R.id.layout_menu_search:
            // Check if current activity is not the list offers activity before opening it
            if (currentActivity instanceof ListOffersActivity) {
                Log.d(TAG, "current activity is the list offers activity");
            } else {
                Log.d(TAG, "current activity is not the list offers activity");
                Intent createListOffersActivity = new Intent(mContext, ListOffersActivity.class);
                mContext.startActivity(createListOffersActivity);
            }
            break;
            
        case R.id.layout_menu_company:
            // Check if current activity is not the companies activity before opening it
            if (currentActivity instanceof CompaniesActivity) {
                Log.d(TAG, "current activity is the companies activity");
            } else {
                Log.d(TAG, "current activity is not the companies activity");
                Intent createCompaniesActivity = new Intent(mContext, CompaniesActivity.class);
                mContext.startActivity(createCompaniesActivity);
            }
            break;
            
        case R.id.layout_menu_favorite:
            // Check if current activity is not the favorite offers activity before opening it
            if (currentActivity instanceof FavoriteOffersActivity) {
                Log.d(TAG, "current activity is the favorite offers activity");
            } else {
                Log.d(TAG, "current activity is not the favorite offers activity");
                Intent createFavoriteOffersActivity = new Intent(mContext, FavoriteOffersActivity.class);
                mContext.startActivity(createFavoriteOffersActivity);
            }
            break;
            
        case R.id.layout_menu_profile:
            // Check if current activity is not the profile activity before opening it
            if (currentActivity instanceof MyProfileActivity) {
                Log.d(TAG, "current activity is the profile activity");
            } else {
                Log.d(TAG, "current activity is not the profile activity");
                Intent createMyProfileActivity = new Intent(mContext, MyProfileActivity.class);
                mContext.startActivity(createMyProfileActivity);
            }
            break;
            
        case R.id.layout_menu_logout:
            // Show a logout confirmation dialog with Yes / No
            
            Dialog dialog = new Dialog(mContext);
            // The title feature must be requested before setContentView below, or Android throws
            // at runtime.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_confirm_logout, null, false);
            // Taps outside the dialog do not close it; the back key can still cancel it because
            // cancelable is left at its default.
            dialog.setCanceledOnTouchOutside(false); 
            dialog.setContentView(view);
            // A transparent window background lets the custom layout's own drawing show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Buttons are found through the dialog after setContentView, since they live in its
            // content view rather than in the menu.
            Button btnYes = (Button) dialog.findViewById(R.id.btn_yes);
            
            // No: just dismiss the popup
            Button btnNo = (Button) dialog.findViewById(R.id.btn_no);
            btnNo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing is the only effect of No; preferences and the current screen stay
                    // unchanged.
                    dialog.dismiss();                    
                }
            });
            
            btnYes.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first, then the helper receives the host context to
                    // log out and redirect to the login screen.
                    dialog.dismiss();
                    Utils.logoutAndRedirectUserToLoginActivity(mContext);
                }
            });            
            // show() returns at once; logout only happens later, from the Yes listener.
            dialog.show();
            break;
        }
    }

}
