/*
 * Runs sign-up as a series of fragments in one container. FirstPhaseFragment shows first and
 * reports what it has collected through continueToSecondStep, which opens SecondPhaseFragment with
 * that data and changes the phase image above the container. Results from other activities go
 * first to the LinkedIn session manager, then to the fragment in the container when the request
 * code belongs to that fragment's flow.
 */
package com.dorvatra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.linkedin.platform.LISessionManager;
import com.dorvatra.app.R;
import com.dorvatra.fragments.FirstPhaseFragment;
import com.dorvatra.fragments.SecondPhaseFragment;
import com.dorvatra.fragments.ThirdPhaseFragment;

public class SignUpActivity extends BaseActivity 
										implements android.view.View.OnClickListener,
										FirstPhaseFragment.OnFirstPhaseCompleted{
	
	public static final String TAG = "SignUpActivity";
	private TextView mTxtHeaderTitle;
	private ImageButton mBtnMenuLeft;
	private ImageView mImgPhaseNumber;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_inscription);
		setmImgPhaseNumber((ImageView) findViewById(R.id.img_phase_inscription));
		mTxtHeaderTitle = (TextView) findViewById(R.id.txt_header_title);
		mBtnMenuLeft = (ImageButton) findViewById(R.id.btn_left_menu);
		
		mBtnMenuLeft.setOnClickListener(this);
		mTxtHeaderTitle.setText(R.string.s_inscrire_all_caps);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The first phase is not on the back stack, so Back from it leaves the activity.
		transaction.disallowAddToBackStack();
		transaction.replace(R.id.fragment_container, FirstPhaseFragment.newInstance());
		transaction.commit();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_left_menu:
			SlidingMenu leftMenu = getSlidingMenu();
			if(leftMenu != null){
				// toggle(true) opens or closes the left menu with animation; nothing happens if
				// the activity has no sliding menu.
				leftMenu.toggle(true);
			}
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult() called , requestCode : " + requestCode + ", resultCode : " + resultCode + ", data : " + data);
		// The LinkedIn session manager sees every result before the request code is checked.
		LISessionManager.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		
		// Sign-in results, with code RC_SIGN_IN or 64206, go back to FirstPhaseFragment. The cast
		// needs that fragment to be in the container when the result arrives.
		if(requestCode == FirstPhaseFragment.RC_SIGN_IN || requestCode == 64206){
			FragmentManager fragmentManager = getSupportFragmentManager();
			FirstPhaseFragment f = (FirstPhaseFragment) fragmentManager.findFragmentById(R.id.fragment_container);
			
			if(f != null){
				Log.d(TAG, "f is not null, ");
				f.onActivityResult(requestCode, resultCode, data);
			}
			
		}else if(requestCode == ThirdPhaseFragment.REQUEST_CODE_BROWSE_PHOTOS){
			FragmentManager fragmentManager = getSupportFragmentManager();
			ThirdPhaseFragment f = (ThirdPhaseFragment) fragmentManager.findFragmentById(R.id.fragment_container);
			
			if(f != null){
				Log.d(TAG, "thirdphasefragment is not null, ");
				f.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Called once the first phase is completed; opens the second phase
	 * with the collected data
	 */
	@Override
	public void continueToSecondStep(String email, String firstname, String lastname, String country, String city) {
		SecondPhaseFragment secondPhaseFragment = new SecondPhaseFragment();
		Bundle args = new Bundle();
		
		// pass data to second fragment
		if(!TextUtils.isEmpty(email)){
			args.putString("extra_email", email);
		}
		if(!TextUtils.isEmpty(firstname)){
			args.putString("extra_first_name", firstname);
		}
		if(!TextUtils.isEmpty(lastname)){
			args.putString("extra_last_name", lastname);
		}
		if(!TextUtils.isEmpty(country)){
			args.putString("extra_country", country);
		}
		if(!TextUtils.isEmpty(city)){
			args.putString("extra_city", city);
		}
		secondPhaseFragment.setArguments(args);
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		transaction.replace(R.id.fragment_container, secondPhaseFragment);
		// This replace is added to the back stack, so Back returns to the first phase.
		transaction.addToBackStack(null);
		transaction.commit();	
		
		// The phase image changes as soon as the transaction is queued, not when the animation
		// ends.
		getmImgPhaseNumber().setImageResource(R.drawable.ic_inscription_phase_2);
	}
	
	public ImageView getmImgPhaseNumber() {
		return mImgPhaseNumber;
	}

	public void setmImgPhaseNumber(ImageView mImgPhaseNumber) {
		this.mImgPhaseNumber = mImgPhaseNumber;
	}
}
