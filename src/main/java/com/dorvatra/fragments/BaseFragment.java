package com.dorvatra.fragments;

import android.support.v4.app.Fragment;
import android.util.Log;

/**
 * Base of the fragments shown in an activity's fragment_container: BaseActivity casts the fragment
 * found there to this class after each Back.
 */
public class BaseFragment extends Fragment {

	private static final String TAG = "BaseFragment";

	/**
	 * Called by BaseActivity on the fragment that is current once Back has been handled. Does
	 * nothing here; subclasses override it to react.
	 */
	public void onBackPressed() {
		// The class name shows which fragment got the call without overriding it.
		Log.d(TAG, "onBackPressed() called on " + getClass().getSimpleName());
	}
}
