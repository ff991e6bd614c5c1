/*
 * Shows the favorite offers list inside the shared sliding-menu frame, reusing the jobs layout.
 * onCreate shows the header logo instead of the title, makes the right header button visible with
 * a settings icon and places a ListFavoritesOffersFragment in fragment_container. Only the left
 * header button is registered with this click listener, so onClick reacts solely to it, by
 * toggling the left menu.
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
import com.dorvatra.fragments.ListFavoritesOffersFragment;

public class FavoriteOffersActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "FavoriteOffersActivity";
	
	private ImageButton mBtnMenuLeft;
	private ImageButton mBtnMenuRight;
	
	private TextView mTxtHeaderTitle;
	private ImageView mImgHeaderLogo;
	
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_jobs);
		
		//init vars
		mTxtHeaderTitle = (TextView) findViewById(R.id.txt_header_title);
		mBtnMenuLeft = (ImageButton) findViewById(R.id.btn_left_menu);
		mBtnMenuRight = (ImageButton) findViewById(R.id.btn_right_menu);
		
		mImgHeaderLogo = (ImageView) findViewById(R.id.img_header_logo);
		
		mBtnMenuLeft.setOnClickListener(this);
		
		//make visible and invisible
		mTxtHeaderTitle.setVisibility(View.GONE);
		mImgHeaderLogo.setVisibility(View.VISIBLE);
		mBtnMenuRight.setBackgroundResource(R.drawable.ic_settings);
		mBtnMenuRight.setVisibility(View.VISIBLE);
		
		//Perform a transactions
		FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Disallowing the back stack keeps the back key from removing the list and leaving the
        // container empty.
        transaction.disallowAddToBackStack();
        transaction.replace(R.id.fragment_container, ListFavoritesOffersFragment.newInstance());
        
        transaction.commit();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_left_menu:
				SlidingMenu leftMenu = FavoriteOffersActivity.this.getSlidingMenu();
				if(leftMenu != null) {
					// The true argument makes the open or close animated.
					leftMenu.toggle(true);
				}
				break;
		}
	}

}
