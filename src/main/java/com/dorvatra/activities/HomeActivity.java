/*
 * Opens the spotlights screen inside the shared sliding-menu frame: onCreate swaps the header
 * title for the logo, places a SpotLightsFragment in fragment_container and wires the left header
 * button to toggle the menu. AdBannerActivity returns here in a cleared task.
 */
package com.dorvatra.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dorvatra.app.R;
import com.dorvatra.fragments.SpotLightsFragment;

public class HomeActivity extends BaseActivity implements View.OnClickListener{

	public static final String TAG = "HomeActivity";
	/**
	 * Folder name for the disk image cache; AdBannerActivity passes it to
	 * ImageCache.ImageCacheParams, so the banner images it fetches are stored under it.
	 */
	public static final String IMAGE_CACHE_DIR = "images";
	
	private ImageButton mBtnMenuLeft;
	
	private TextView mTxtHeaderTitle;
	private ImageView mImgHeaderLogo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		//init vars
		mTxtHeaderTitle = (TextView) findViewById(R.id.txt_header_title);
		mBtnMenuLeft = (ImageButton) findViewById(R.id.btn_left_menu);
		
		mImgHeaderLogo = (ImageView) findViewById(R.id.img_header_logo);
		
		mBtnMenuLeft.setOnClickListener(this);
		
		//make visible and invisible
		mTxtHeaderTitle.setVisibility(View.GONE);
		mImgHeaderLogo.setVisibility(View.VISIBLE);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
	    FragmentTransaction transaction = fragmentManager.beginTransaction();
	    //execute list spotLights
	    transaction.replace(R.id.fragment_container, SpotLightsFragment.newInstance());
	    // No back-stack entry is added, so back leaves the activity instead of removing the
	    // spotlights.
	    transaction.commit();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_left_menu:
				SlidingMenu leftMenu = HomeActivity.this.getSlidingMenu();
				if(leftMenu != null) {
					leftMenu.toggle(true);
				}
				break;
		}
	}
	
}
