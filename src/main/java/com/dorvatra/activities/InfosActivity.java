/*
 * Shows a contact screen whose header displays the logo in place of the title, and whose text
 * views act as actions. The website, phone and email views and the left-menu button all go through
 * the activity's single onClick, dispatched by view id. The page-link view has its own listener,
 * which builds its intent through newFacebookIntent. Each action reads the text currently shown in
 * its view, so the layout's text supplies the target, and initViews must run after setContentView.
 */
package com.dorvatra.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dorvatra.app.R;

public class InfosActivity extends BaseActivity implements OnClickListener {
	public static final String TAG = InfosActivity.class.getSimpleName();
	/**
	 * Passed to newFacebookIntent both as the browser target and as the href embedded in the app
	 * link.
	 */
	private static final String DORVATRA_FACEBOOK_PAGE_URL = "https://www.facebook.com/100000000000000";
	
	private TextView mTxtHeaderTitle;
	private ImageView mImgHeaderLogo;
	private ImageButton mBtnMenuLeft;

	private TextView mTxtWebsiteContact;
	private TextView mTxtEmailContactSuggestions;
	private TextView mTxtPhoneNumber;
	private TextView mTxtFacebookPage;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infos);
		initViews();
	}

	@SuppressLint("InlinedApi")
	private void initViews() {
		mTxtHeaderTitle = (TextView) findViewById(R.id.txt_header_title);
		mImgHeaderLogo = (ImageView) findViewById(R.id.img_header_logo);
		mBtnMenuLeft = (ImageButton) findViewById(R.id.btn_left_menu);
		mImgHeaderLogo.setVisibility(View.VISIBLE);
		mTxtHeaderTitle.setVisibility(View.GONE);
		
		mTxtWebsiteContact = (TextView) findViewById(R.id.txt_website_contact);
		mTxtEmailContactSuggestions = (TextView) findViewById(R.id.txt_email_contact_suggestion);
		mTxtPhoneNumber = (TextView) findViewById(R.id.txt_phone_contact);
		mTxtFacebookPage = (TextView) findViewById(R.id.txt_info_contact_suggestions);
		// The movement method makes link spans inside this text clickable, and setClickable lets
		// the view deliver taps to the listener set below.
		mTxtFacebookPage.setMovementMethod(LinkMovementMethod.getInstance());
		mTxtFacebookPage.setClickable(true);
		mTxtFacebookPage
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
				        Intent intent = newFacebookIntent(getPackageManager(), DORVATRA_FACEBOOK_PAGE_URL);
						startActivity(intent);
					}
				});
		mTxtWebsiteContact.setOnClickListener(this);
		mTxtEmailContactSuggestions.setOnClickListener(this);
		mTxtPhoneNumber.setOnClickListener(this);
		mBtnMenuLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_website_contact:
			String url = mTxtWebsiteContact.getText().toString();
			if (!url.startsWith("http://") && !url.startsWith("https://"))
			   url = "http://" + url;
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
			break;
		case R.id.txt_phone_contact:
			// ACTION_CALL places the call directly rather than opening the dialer, so it needs the
			// call permission; the number is the view's text behind a tel: prefix.
			Intent callIntent = new Intent(Intent.ACTION_CALL);				 
			callIntent.setData(Uri.parse("tel:"+mTxtPhoneNumber.getText().toString()));
			startActivity(callIntent);
			break;
		case R.id.txt_email_contact_suggestion:
			Intent intentEmailSuggestion = new Intent(Intent.ACTION_SEND);
			intentEmailSuggestion.putExtra(Intent.EXTRA_EMAIL, new String[]{mTxtEmailContactSuggestions.getText().toString()});
			intentEmailSuggestion.putExtra(Intent.EXTRA_SUBJECT, "Suggestion");
			// The rfc822 type limits the chooser to email apps; the recipient is the address shown
			// in the view, and the subject is always "Suggestion".
			intentEmailSuggestion.setType("message/rfc822");
			startActivity(Intent.createChooser(intentEmailSuggestion, "Choose an email provider :"));
			break;
		case R.id.btn_left_menu:
			SlidingMenu leftMenu = getSlidingMenu();
			// getSlidingMenu may return null, in which case the tap does nothing; toggle(true)
			// animates the menu open or closed.
			if (leftMenu != null) {
				leftMenu.toggle(true);
			}
			break;
		default:
			break;
		}
	}
	
	// Opens the page in the Facebook app when it is installed, otherwise in the browser.
	public static Intent newFacebookIntent(PackageManager pm, String url) {
	    Uri uri = Uri.parse(url);
	    try {
	    	// Used only as an existence check: it throws NameNotFoundException when the package is
	    	// not installed, leaving uri as the plain web address.
	    	pm.getPackageInfo("com.facebook.katana", 0);
		    uri = Uri.parse("fb://facewebmodal/f?href=" + url);
		    return new Intent(Intent.ACTION_VIEW, uri);
	    } catch (PackageManager.NameNotFoundException e) {
	    	e.printStackTrace();
	        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    } finally {
	    	return new Intent(Intent.ACTION_VIEW, uri);
	    }
	}

}
