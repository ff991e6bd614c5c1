/*
 * A small working replacement for the SlidingMenu library's SlidingMenu: a FrameLayout holding the
 * left menu, the optional right (secondary) menu and the content on top. Only one of the three is
 * visible at a time; the others are GONE. No sliding or dragging: the menus open and close at once.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int LEFT_RIGHT = 2;

    public static final int TOUCHMODE_MARGIN = 0;

    private static final int SHOWING_CONTENT = 0;
    private static final int SHOWING_MENU = 1;
    private static final int SHOWING_SECONDARY_MENU = 2;

    public interface OnOpenedListener {
        public void onOpened();
    }

    private View mMenu;
    private View mSecondaryMenu;
    private View mContent;
    private int mMode = LEFT;
    private int mShowing = SHOWING_CONTENT;
    private OnOpenedListener mOnOpenedListener;

    public SlidingMenu(Context context) {
        super(context);
    }

    // <-- Views -->

    /** Puts the view on top of the menus, in place of the previous content. */
    public void setContent(View view) {
        removeView(mContent);
        mContent = view;
        addView(view);
        updateVisibility();
    }

    public void setMenu(int layoutResId) {
        removeView(mMenu);
        mMenu = inflate(layoutResId);
        addView(mMenu, 0);
        updateVisibility();
    }

    public void setSecondaryMenu(int layoutResId) {
        removeView(mSecondaryMenu);
        mSecondaryMenu = inflate(layoutResId);
        addView(mSecondaryMenu, 0);
        updateVisibility();
    }

    public View getSecondaryMenu() {
        return mSecondaryMenu;
    }

    // <-- Settings -->

    /** In LEFT mode the secondary menu does not open. */
    public void setMode(int mode) {
        mMode = mode;
    }

    // Shadow, offset, fade and touch modes belong to the sliding animation, which this
    // replacement does not have: they are accepted and ignored.
    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setBehindOffsetRes(int resId) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setTouchModeAbove(int mode) {
    }

    public void setTouchModeBehind(int mode) {
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOnOpenedListener = listener;
    }

    // <-- Showing -->

    /** True while either menu is showing. */
    public boolean isMenuShowing() {
        return mShowing != SHOWING_CONTENT;
    }

    public boolean isSecondaryMenuShowing() {
        return mShowing == SHOWING_SECONDARY_MENU;
    }

    public void showMenu() {
        show(SHOWING_MENU);
    }

    public void showSecondaryMenu() {
        if (mMode == LEFT_RIGHT) {
            show(SHOWING_SECONDARY_MENU);
        }
    }

    public void showContent() {
        show(SHOWING_CONTENT);
    }

    /** Closes the menu that is showing, or opens the left menu. */
    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    /** Same as toggle(): there is no animation. */
    public void toggle(boolean animate) {
        toggle();
    }

    /**
     * The OnOpenedListener runs at once, inside this call, not after a slide as in the library.
     */
    private void show(int showing) {
        mShowing = showing;
        updateVisibility();
        if (showing != SHOWING_CONTENT && mOnOpenedListener != null) {
            mOnOpenedListener.onOpened();
        }
    }

    /**
     * The content is GONE while a menu shows; in the library it slides aside and stays partly
     * visible.
     */
    private void updateVisibility() {
        setShown(mMenu, mShowing == SHOWING_MENU);
        setShown(mSecondaryMenu, mShowing == SHOWING_SECONDARY_MENU);
        setShown(mContent, mShowing == SHOWING_CONTENT);
    }

    private static void setShown(View view, boolean shown) {
        if (view != null) {
            view.setVisibility(shown ? VISIBLE : GONE);
        }
    }

    private View inflate(int layoutResId) {
        return LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
    }
}
