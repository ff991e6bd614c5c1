/*
 * Shares a company or a job offer from a right-side sliding menu through Facebook, SMS, Twitter or
 * email. The caller sets the share type and the matching Company or Offer, and onClick then builds
 * the text for the tapped channel from them. Facebook work goes through a UiLifecycleHelper, which
 * gets each lifecycle callback and every activity result forwarded to it. A Twitter share may
 * first launch a login activity, and onActivityResult posts the saved tweet once it succeeds.
 * Outcomes from both are shown in a modal dialog built by showSuccessDialog.
 */
package com.dorvatra.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.dorvatra.activities.BaseActivity;
import com.dorvatra.app.R;
import com.dorvatra.model.Company;
import com.dorvatra.model.Offer;
import com.dorvatra.utils.PreferencesUtils;
import com.dorvatra.utils.Utils;
import com.ppierson.t4jtwitterlogin.T4JTwitterFunctions;
import com.ppierson.t4jtwitterlogin.T4JTwitterLoginActivity;

import twitter4j.auth.AccessToken;

public class RightMenuShareFragment extends Fragment implements View.OnClickListener{

	public static final String TAG = RightMenuShareFragment.class.getName();
	/**
	 * Passed to startActivityForResult in twitterLogin and matched in onActivityResult, so the
	 * login result can be told apart from the Facebook results that reach the same method.
	 */
	public static final int  TWITTER_LOGIN_REQUEST_CODE = 304;

	/**
	 * Allowed values for mShareType. With any other value, every share text stays empty and no
	 * success dialog is shown, although Twitter failures still show their error dialog.
	 */
	public static final int  SHARE_COMPANY_TYPE = 1;
	public static final int  SHARE_JOB_TYPE = 2;

	private View mView;
	private Context mContext;
	private RelativeLayout mMenuItemFacebook;
	private RelativeLayout mMenuItemSMS;
	private RelativeLayout mMenuItemTwitter;
	private RelativeLayout mMenuItemMail;
	private ImageButton mBtnClose;
	
	/**
	 * Only the field matching mShareType is read. For a job share, the offer's company must also
	 * be non-null, since its title and logo are read.
	 */
	private Company mCompanyToShare;
	private Offer mOfferToShare;
	private int mShareType;

	//For twitter 
	private boolean mShouldSendTweetAfterLogin = false;
	private String mTweet;
	
	//For facebook 
	private UiLifecycleHelper mUiHelper;
	
	@Override
	public void onAttach(Activity activity) {
		Log.d(TAG, "onAttach() called");
		super.onAttach(activity);
		// Kept as the context, and later cast to Activity, BaseActivity and
		// SlidingFragmentActivity, so the host activity must be all of these.
		mContext = activity;
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() called");
		super.onCreate(savedInstanceState);
		// Fallback in case onAttach has not stored the activity yet.
		if(mContext == null){
			mContext = getActivity();
		}
		// Must exist before onResume, onPause, onSaveInstanceState, onDestroy and onActivityResult
		// run, because they all call it without a null check. It is created without a session
		// status callback.
		mUiHelper = new UiLifecycleHelper((Activity)mContext, null);
		mUiHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume() called");
		super.onResume();
		mUiHelper.onResume();
	}


	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause() called");
		mUiHelper.onPause();

	}

	@Override
	public void onStart() {
		Log.d(TAG, "onStart() called");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.d(TAG, "onStop() called");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy() called");
		super.onDestroy();
		mUiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState() called");
		super.onSaveInstanceState(outState);
		mUiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated() called");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView() called");
		if(mContext == null){
			mContext = getActivity();
		}
		// attachToRoot is false because the returned view is attached by the fragment manager.
		// initViews needs mView to be set before it runs.
		mView = inflater.inflate(R.layout.fragment_right_menu_share, container, false);
		initViews();
		return mView;
	}

	protected void initViews() {
		Log.d(TAG, "initViews called");

		// The layout must contain all five ids; otherwise findViewById returns null and the
		// setClickable calls below throw.
		mMenuItemFacebook = (RelativeLayout)mView.findViewById(R.id.layout_menu_facebook);
		mMenuItemSMS = (RelativeLayout)mView.findViewById(R.id.layout_menu_sms);
		mMenuItemTwitter = (RelativeLayout)mView.findViewById(R.id.layout_menu_twitter);
		mMenuItemMail = (RelativeLayout)mView.findViewById(R.id.layout_menu_mail);
		mBtnClose = (ImageButton) mView.findViewById(R.id.btn_toggle_right_menu);

		mMenuItemFacebook.setClickable(true);
		mMenuItemSMS.setClickable(true);
		mMenuItemTwitter.setClickable(true);
		mMenuItemMail.setClickable(true);

		mMenuItemFacebook.setOnClickListener(this);
		mMenuItemSMS.setOnClickListener(this);
		mMenuItemTwitter.setOnClickListener(this);
		mMenuItemMail.setOnClickListener(this);
		mBtnClose.setOnClickListener(this);
	}


	/*-----------------------------------------------------------------------------------
	 *  onActivityResult()
	 *--------------------------------------------------------------------------------
	 */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult called RightMenuShareFragment requestCode : " + requestCode + " , resultCode : " + resultCode  );
		// The Twitter branch below only acts on this fragment's own request code.
		super.onActivityResult(requestCode, resultCode, data);
		/* For twitter login onActivityResult */
		if(requestCode == TWITTER_LOGIN_REQUEST_CODE){
			// 1 : twitter login succeeded
			if (resultCode == 1) {
				Log.d(TAG, " twitter login successfull" );
				if (data != null) {
					AccessToken token = (AccessToken) data.getSerializableExtra("extra_access_token_twitter");
					// The access token is saved under the twitter_oauth / oauth_access_token names
					// so it can be reused on later shares.
					PreferencesUtils.writeObject(mContext, "twitter_oauth", "oauth_access_token", token); 
					String TwitterID = T4JTwitterLoginActivity.getID();
					Log.d("TAG", TwitterID + " ID TWITTER");
					// Posts the text saved in onClick before the login was launched.
					if(mShouldSendTweetAfterLogin){
						postTweet(mTweet);
					}
				}
			}else{
				Log.d(TAG, "twitter loggin failed");
			}
		}
		/* For facebook onActivityResult */
		mUiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				Log.e(TAG, String.format("Error: %s", error.toString()));
				showSuccessDialog(R.string.message_facebook_post_error);
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				Log.i(TAG,"Success!");
				// -1 marks "no message", so an unknown share type shows nothing on success.
				int msgResId = -1;
				if(mShareType == SHARE_COMPANY_TYPE){
					msgResId = R.string.message_facebook_company_posted_successfully;
				}else if(mShareType == SHARE_JOB_TYPE){
					msgResId = R.string.message_facebook_offer_posted_successfully;
				}
				if(msgResId != -1){
					showSuccessDialog(msgResId);
				}
			}
		});
	}


	/*-----------------------------------------------------------------------------------
	 *  View.OnClickListener
	 *--------------------------------------------------------------------------------
	 */

	@Override
	public void onClick(View v) {
		((BaseActivity)mContext).toggle();
		
		// The host's toggle() has already run for every tap, close button included. The switch
		// then picks the action by view id.
		switch (v.getId()) {
		case R.id.btn_toggle_right_menu:
			// Toggles only while the secondary menu is showing, so tapping close never opens it.
			SlidingMenu sm = ((SlidingFragmentActivity)mContext).getSlidingMenu();
			if(sm.isSecondaryMenuShowing()){
				sm.toggle(true);
			}
			break;
		case R.id.layout_menu_facebook:
			// Facebook
			Log.d(TAG, "Share item with Facebook");
			
			// Empty defaults keep the dialog parameters non-null when the share type is unknown.
			String name = "";
			String caption = "";
			String description = "";
			String picture = "";
			String link = "http://www.share-link.example";
			
			if(mShareType == SHARE_COMPANY_TYPE){
				name = mCompanyToShare.getTitle();
				caption = mCompanyToShare.getShortDescription();
				description = String.format(getResources().getString(R.string.share_company_message), mCompanyToShare.getTitle());
				picture = mCompanyToShare.getLogo();
			}
			else if(mShareType == SHARE_JOB_TYPE){
				name = mOfferToShare.getTitle();
				caption = mOfferToShare.getShortDescription();
				description = String.format(getResources().getString(R.string.share_job_message), mOfferToShare.getTitle() , mOfferToShare.getCompany().getTitle());
				picture = mOfferToShare.getCompany().getLogo();
			}
			
			// Uses the native share dialog when it can be presented. Otherwise it falls back to
			// the web feed dialog, which relies on the active Session.
			if (FacebookDialog.canPresentShareDialog(mContext, FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
				FacebookDialog shareDialog = (new FacebookDialog.ShareDialogBuilder((Activity)mContext))
						.setLink(link)
						.setCaption(caption)
						.setDescription(description)
						.setPicture(picture)
						.setName(name)
						.build();
				// Tracking the pending call is what lets onActivityResult route the returned
				// result to the callback above.
				mUiHelper.trackPendingDialogCall(shareDialog.present());
			} else {
				publishFeedDialog(name, caption, description, picture, link);
			}

			break;
		case R.id.layout_menu_sms:

			Toast.makeText(mContext, "SMS share clicked", Toast.LENGTH_LONG).show();
			Log.d(TAG, "Share item with SMS");
			String msg = "";
			// The job message format takes the offer title first and the company title second. The
			// same order is used in the Twitter and mail branches.
			if(mShareType == SHARE_COMPANY_TYPE){
				msg = msg + String.format(getResources().getString(R.string.share_company_message), mCompanyToShare.getTitle());
			}
			else if(mShareType == SHARE_JOB_TYPE){
				msg = String.format(getResources().getString(R.string.share_job_message),  mOfferToShare.getTitle() , mOfferToShare.getCompany().getTitle());
			}

			Utils.sendSMSViaIntentChooser(mContext, "+212600000000", msg);
			break;
		case R.id.layout_menu_twitter:
			Toast.makeText(mContext, "Twitter share clicked", Toast.LENGTH_LONG).show();
			Log.d(TAG, "Share item with Twitter");
			
			String tweet = "";
			if(mShareType == SHARE_COMPANY_TYPE){
				tweet = mCompanyToShare.getTitle() + " : " + mCompanyToShare.getDescription();
				tweet = String.format(getResources().getString(R.string.share_company_message), mCompanyToShare.getTitle());
			}
			else if(mShareType == SHARE_JOB_TYPE){
				tweet = mOfferToShare.getTitle() + " "  + mOfferToShare.getShortDescription();
				tweet = String.format(getResources().getString(R.string.share_job_message),  mOfferToShare.getTitle() , mOfferToShare.getCompany().getTitle());
			}
			
			
			// If already connected, the tweet is posted at once. Otherwise it is saved and the
			// login is started, and the flow resumes in onActivityResult.
			if(T4JTwitterLoginActivity.isConnected(mContext)){
				postTweet(tweet);
			}else{
				//Start twitter login
				mShouldSendTweetAfterLogin = true;
				mTweet = tweet;
				twitterLogin();
			}
			break;
		case R.id.layout_menu_mail:
			Toast.makeText(mContext, "Mail share clicked", Toast.LENGTH_LONG).show();
			Log.d(TAG, "Share item with Mail");
			
			// The mail body uses the "_a_bientot" variants of the share messages; the subject is
			// the company or offer title.
			String email = "your.email@gmail.com";
			String subject = "";
			String body = "";
			if(mShareType == SHARE_COMPANY_TYPE){
				subject = mCompanyToShare.getTitle();
				body = String.format(getResources().getString(R.string.share_company_message_a_bientot), mCompanyToShare.getTitle());
			}
			else if(mShareType == SHARE_JOB_TYPE){
				subject = mOfferToShare.getTitle();
				body = String.format(getResources().getString(R.string.share_job_message_a_bientot),  mOfferToShare.getTitle() , mOfferToShare.getCompany().getTitle());
			}
			
			
			Utils.sendEmail(mContext, email, subject, body);
			break;

		default:
			break;
		}
	}

	/*-----------------------------------------------------------------------------------
	 *  Private Methods
	 *--------------------------------------------------------------------------------
	 */

	private void postTweet(String tweet) {
		// Reads the consumer key and secret from string resources. getActivity() must be non-null
		// here, so the fragment has to be attached, which matters when this is called from
		// onActivityResult. On success the message is picked by share type; on failure the error
		// message is shown whatever the type.
		T4JTwitterFunctions.postToTwitter(getActivity().getApplicationContext(), getActivity(), 
				getString(R.string.TWITTER_CONSUMER_KEY), getString(R.string.TWITTER_CONSUMER_SECRET), 
				tweet, new T4JTwitterFunctions.TwitterPostResponse() {

			@Override
			public void OnResult(Boolean success) {
				int msgResId = -1; 
				if (success) {
					if(mShareType == SHARE_COMPANY_TYPE){
						msgResId = R.string.message_tweet_company_posted_successfully;
					}else if(mShareType == SHARE_JOB_TYPE){
						msgResId = R.string.message_tweet_offer_posted_successfully;
					}
				} else {
					msgResId = R.string.message_tweet_error;
				}
				if(msgResId != -1){
					showSuccessDialog(msgResId);
				}
			}
		});

	}


	/**
	 * Checks the connection again so a login is not started while one is active. The fragment's
	 * own startActivityForResult is used so the result comes back to this fragment with
	 * TWITTER_LOGIN_REQUEST_CODE.
	 */
	private void twitterLogin() {
		if (!T4JTwitterLoginActivity.isConnected(mContext)) {
			Intent twitterLoginIntent = new Intent(mContext, T4JTwitterLoginActivity.class);
			twitterLoginIntent.putExtra("twitter_consumer_key", getString(R.string.TWITTER_CONSUMER_KEY));
			twitterLoginIntent.putExtra("twitter_consumer_secret", getString(R.string.TWITTER_CONSUMER_SECRET));
			this.startActivityForResult(twitterLoginIntent, TWITTER_LOGIN_REQUEST_CODE);
		}
	}


	/**
	 * Feed dialog parameters mirror the share dialog fields, using the same name, caption,
	 * description, picture and link.
	 */
	private void publishFeedDialog(String name, String caption, String description, String picture, String urlStr) {
		Bundle params = new Bundle();
		params.putString("name", name);
		params.putString("caption", caption);
		params.putString("description", description);
		params.putString("link", urlStr);
		params.putString("picture", picture);

		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder((Activity)mContext,
				Session.getActiveSession(),
				params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						// Unlike the native share path, outcomes here are reported with toasts,
						// not showSuccessDialog. A null error with no post_id is treated as a
						// cancel.
						if (error == null) {
							// When the story is posted, echo the success
							// and the post Id.
							final String postId = values.getString("post_id");
							if (postId != null) {
								Toast.makeText(getActivity(),
										"Posted story, id: "+postId,
										Toast.LENGTH_SHORT).show();
							} else {
								// User clicked the Cancel button
								Toast.makeText(getActivity().getApplicationContext(), 
										"Publish cancelled", 
										Toast.LENGTH_SHORT).show();
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							// User clicked the "x" button
							Toast.makeText(getActivity().getApplicationContext(), 
									"Publish cancelled", 
									Toast.LENGTH_SHORT).show();
						} else {
							// Generic, ex: network error
							Toast.makeText(getActivity().getApplicationContext(), 
									"Error posting story", 
									Toast.LENGTH_SHORT).show();
						}
					}

				})
				.build();
		feedDialog.show();	
	}




	/**
	 * Modal dialog that neither Back nor an outside touch can close, so only OK dismisses it. It
	 * is used for both success and error messages.
	 */
	protected void showSuccessDialog(int msgResId) {
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_success_signup);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		TextView txtDialogBody = (TextView) dialog.findViewById(R.id.txt_dialog_body);
		TextView txtDialogTitle = (TextView) dialog.findViewById(R.id.txt_dialog_title);
		Button btnOK = (Button) dialog.findViewById(R.id.btn_ok);

		txtDialogTitle.setText(R.string.alert_title);
		txtDialogBody.setText(msgResId);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}



	/*-----------------------------------------------------------------------------------
	 *  Setters / Getters
	 *--------------------------------------------------------------------------------
	 */

	public Company getCompanyToShare() {
		return mCompanyToShare;
	}


	/**
	 * The share type and the matching company or offer must be set before a menu item is tapped,
	 * since onClick reads them directly.
	 */
	public void setCompanyToShare(Company mCompanyToShare) {
		this.mCompanyToShare = mCompanyToShare;
	}


	public Offer getOfferToShare() {
		return mOfferToShare;
	}


	public void setOfferToShare(Offer mJobToShare) {
		this.mOfferToShare = mJobToShare;
	}


	public int getShareType() {
		return mShareType;
	}


	/**
	 * Should be SHARE_COMPANY_TYPE or SHARE_JOB_TYPE; it also picks the message used in the
	 * Facebook and Twitter result dialogs.
	 */
	public void setShareType(int mShareType) {
		this.mShareType = mShareType;
	}

}
