/*
 * Provides the sliding-menu frame that the other screens extend. onCreate puts a MenuFragment
 * behind the content as the left menu and styles the menu once, so subclasses call super.onCreate
 * first and then set their own content view and fill fragment_container. A right-hand menu is
 * added on demand through setRightMenuFragment, which picks one of three known fragments by the
 * class's simple name, and is removed again by passing null. Opening the menu hides the soft
 * keyboard, and the back key reaches the BaseFragment in fragment_container after the default back
 * handling.
 */
package com.dorvatra.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.dorvatra.app.R;
import com.dorvatra.fragments.BaseFragment;
import com.dorvatra.fragments.MenuFragment;
import com.dorvatra.fragments.RightMenuSearchCompanyFragment;
import com.dorvatra.fragments.RightMenuSearchOfferFragment;
import com.dorvatra.fragments.RightMenuShareFragment;

public class BaseActivity extends SlidingFragmentActivity implements SlidingMenu.OnOpenedListener {

    private static final String TAG  = "BaseActivity";

    //Index menu right
    public static final String RIGHT_MENU_SHARE_FRAGMENT = "RightMenuShareFragment";
    /**
     * These values are matched against Class.getSimpleName() in setRightMenuFragment, so each must
     * equal its fragment's simple name exactly; a class whose name matches none of them gets no
     * right menu.
     */
    public static final String RIGHT_MENU_SEARCH_COMPANIES_FRAGMENT	= "RightMenuSearchCompanyFragment";
    public static final String RIGHT_MENU_SEARCH_OFFERS_FRAGMENT = "RightMenuSearchOfferFragment";

    //Left Menu Fragment
    protected MenuFragment 	mFrag;

    //Right Menu Fragment
    private Fragment mRightMenuFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBehindContentView(R.layout.menu_left_frame);
        // With no saved state a new MenuFragment is committed; after a restore the fragment
        // manager has already re-created the old one, so it is looked up to keep mFrag pointing at
        // the instance actually shown.
        if (savedInstanceState == null)
        {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            mFrag = new MenuFragment();
            t.replace(R.id.menu_left_frame, mFrag);
            t.commit();
        } else {
            //Return existing menu
            mFrag = (MenuFragment) this.getSupportFragmentManager().findFragmentById(R.id.menu_left_frame);
        }
        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        sm.setMode(SlidingMenu.LEFT);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.5f);
        // Margin touch mode lets the menu be dragged open only from the screen edge, leaving
        // swipes elsewhere to the content.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        sm.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
        sm.setOnOpenedListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        Log.d(TAG, "onBackPressed() called, count : " + count );

        //Keep in mind that the Activity might be transitioning and you might not be able to perform fragment transactions.
        super.onBackPressed();

        // The lookup runs after super.onBackPressed(), so it finds whichever fragment is current
        // once any back-stack entry has been popped; the cast requires every fragment placed in
        // fragment_container to extend BaseFragment.
        BaseFragment currentFragment = (BaseFragment) fragmentManager.findFragmentById(R.id.fragment_container);
        if(currentFragment != null) {
            currentFragment.onBackPressed();
        }else {
            Log.d(TAG, "currentFragment is null");
        }

    }

    public MenuFragment getLeftMenuFrag() {
        return mFrag;
    }

    public void setLeftMenuFrag(MenuFragment mFrag) {
        this.mFrag = mFrag;
    }

    @Override
    public void onOpened() {
        Log.d(TAG, "onOpened() called");
        // The keyboard is hidden only when the left menu fragment is attached and some view has
        // focus, because the focused view's window token is needed; HIDE_NOT_ALWAYS leaves a
        // keyboard that was forced open.
        MenuFragment f = (MenuFragment) this.getSupportFragmentManager().findFragmentById(R.id.menu_left_frame);
        if (f != null) {
            Log.d(TAG, "menufragment is not null");
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null)
                if (getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
        }else {
            Log.d(TAG, "f is nullllllllllllllll");
        }
    }

    public Fragment getRightMenuFragment() {
        return mRightMenuFragment;
    }

    /**
     * Switches the right-hand menu. Null returns to left-only mode, removes the secondary menu
     * view and forgets the fragment; a class equal by name to the current fragment's changes
     * nothing; any other class turns on both sides, inflates menu_right_frame and commits a
     * fragment chosen by simple name. For example, RightMenuSearchOfferFragment.class gives
     * "RightMenuSearchOfferFragment", so index 2 and a new RightMenuSearchOfferFragment; a name
     * matching none of the three constants leaves the index at -1 and creates nothing.
     */
    public void setRightMenuFragment(Class<? extends Fragment> fragmentClass) {

        SlidingMenu sm = getSlidingMenu();
        if(fragmentClass == null){

            sm.setMode(SlidingMenu.LEFT);

            View secondaryMenu = sm.getSecondaryMenu();
            Log.d(TAG, "secondaryMenu view : " + secondaryMenu);
            sm.removeView(secondaryMenu);
            mRightMenuFragment = null;
        }else {
            //Setting secondary menu
            if(mRightMenuFragment != null && mRightMenuFragment.getClass().getName().equals(fragmentClass.getName())) {
                Log.d(TAG, "mRightMenuFragment is not null and it is : " + fragmentClass.getName());
            }else {
                sm.setMode(SlidingMenu.LEFT_RIGHT);
                sm.setSecondaryMenu(R.layout.menu_right_frame);

                FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();

                Log.d(TAG, "fragmentClass.getName() : " + fragmentClass.getName());
                Log.d(TAG, "fragmentClass.getSimpleName() : " + fragmentClass.getSimpleName());
                Log.d(TAG, "fragmentClass.getCanonicalName() : " + fragmentClass.getCanonicalName());

                int mIndexMenu = -1;

                String simpleName = fragmentClass.getSimpleName();
                switch (simpleName) {
                    case RIGHT_MENU_SHARE_FRAGMENT:
                        mIndexMenu = 0;
                        break;
                    case RIGHT_MENU_SEARCH_COMPANIES_FRAGMENT:
                        mIndexMenu = 1;
                        break;
                    case RIGHT_MENU_SEARCH_OFFERS_FRAGMENT:
                        mIndexMenu = 2;
                        break;
                }

                switch (mIndexMenu) {
                    case 0:
                        Log.d(TAG, "RightMenuShareFragment case ");
                        mRightMenuFragment = new RightMenuShareFragment();
                        break;
                    case 1:
                        Log.d(TAG, "RightMenuSearchCompaniesFragment case ");
                        mRightMenuFragment = new RightMenuSearchCompanyFragment();
                        break;
                    case 2:
                        Log.d(TAG, "RightMenuSearchOffersFragment case ");
                        mRightMenuFragment = new RightMenuSearchOfferFragment();
                        break;
                    default:
                        break;
                }

                // A transaction with nothing to place is dropped without a commit.
                if(mRightMenuFragment != null) {
                    t.replace(R.id.menu_right_frame, mRightMenuFragment);
                    t.commit();
                }else {
                    Log.d(TAG, "mRightMenuFragment is nulllll");
                }

            }
        }

    }
}
