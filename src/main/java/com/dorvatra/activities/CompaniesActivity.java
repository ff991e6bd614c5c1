/*
 * Shows the companies grid inside the shared sliding-menu frame. After BaseActivity has built the
 * left menu, onCreate inflates its own layout, shows the header logo in place of the title, places
 * a GridCompaniesFragment in fragment_container and lets the header's left button open or close
 * the menu.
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
import com.dorvatra.fragments.GridCompaniesFragment;

public class CompaniesActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "CompaniesActivity";
	
	private ImageButton mBtnMenuLeft;
	
	private TextView mTxtHeaderTitle;
	private ImageView mImgHeaderLogo;
	
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_companies);
		
		//init vars
		mTxtHeaderTitle = (TextView) findViewById(R.id.txt_header_title);
		mBtnMenuLeft = (ImageButton) findViewById(R.id.btn_left_menu);
		
		mImgHeaderLogo = (ImageView) findViewById(R.id.img_header_logo);
		
		mBtnMenuLeft.setOnClickListener(this);
		
		mTxtHeaderTitle.setVisibility(View.GONE);
		mImgHeaderLogo.setVisibility(View.VISIBLE);
		
		//Perform a transactions
		FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Marking the transaction as not back-stackable means the back key cannot undo the initial
        // grid and leave an empty container; an addToBackStack call on it would throw.
        transaction.disallowAddToBackStack();
        transaction.replace(R.id.fragment_container, GridCompaniesFragment.newInstance());
        
        transaction.commit();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_left_menu:
				SlidingMenu leftMenu = CompaniesActivity.this.getSlidingMenu();
				if(leftMenu != null) {
					// Passing true animates the menu as it slides open or shut.
					leftMenu.toggle(true);
				}
				break;
		}
	}

}
