/*
 * Hosts the offers list: onCreate inflates a layout with a header and a fragment container, shows
 * the logo in place of the title, and reveals the right header button with a settings icon. It
 * then puts a fresh list fragment into the container. Only the left-menu button is wired to
 * onClick, where it toggles the sliding menu.
 */
package com.dorvatra.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dorvatra.app.R;
import com.dorvatra.fragments.ListOffersFragment;

public class ListOffersActivity extends BaseActivity implements OnClickListener {
	public static final String TAG = ListOffersActivity.class.getSimpleName();

	private ImageButton mBtnMenuLeft;
	private ImageButton mBtnMenuRight;
	private TextView mTxtHeaderTitle;
	private ImageView mImgHeaderLogo;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_jobs);
		
		mTxtHeaderTitle = (TextView) findViewById(R.id.txt_header_title);
		mBtnMenuLeft = (ImageButton) findViewById(R.id.btn_left_menu);
		mBtnMenuRight = (ImageButton) findViewById(R.id.btn_right_menu);
		mImgHeaderLogo = (ImageView) findViewById(R.id.img_header_logo);

		mBtnMenuLeft.setOnClickListener(this);
		mTxtHeaderTitle.setVisibility(View.GONE);
		mImgHeaderLogo.setVisibility(View.VISIBLE);
		mBtnMenuRight.setBackgroundResource(R.drawable.ic_settings);
		mBtnMenuRight.setVisibility(View.VISIBLE);
		
		FragmentManager fragmentManager = getSupportFragmentManager(); 
    	FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Keeping the replace off the back stack means back leaves the activity instead of popping
		// to an empty container.
		transaction.disallowAddToBackStack();
		transaction.replace(R.id.fragment_container, ListOffersFragment.newInstance());
		transaction.commit();	
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left_menu:
			// A null menu makes the tap a no-op; toggle(true) animates the open or close.
			SlidingMenu leftMenu = getSlidingMenu();
			if (leftMenu != null) {
				leftMenu.toggle(true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		super.onBackPressed();
	}
	
}
