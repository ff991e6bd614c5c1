/*
 * Signs a candidate in when the validate button is tapped or the keyboard's Done action fires on
 * the password field. The inputs are checked locally, then the candidate login service is called.
 * On an accepted reply, the returned token, a logged-in flag and the password are stored in
 * preferences, and the home screen starts as a new task. A non-cancelable progress dialog built in
 * initViews is shown and dismissed by the network callbacks. An invalid field gets a bounce
 * animation on its container rather than a message.
 */
package com.dorvatra.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dorvatra.app.R;
import com.dorvatra.callback.OnNetworkOperationListener;
import com.dorvatra.utils.PreferencesUtils;
import com.dorvatra.utils.Utils;
import com.dorvatra.ws.CandidateWS;
import com.dorvatra.ws.DorvaTraWS;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements OnClickListener {

	public static final String TAG = LoginActivity.class.getSimpleName();

	private EditText txtLogin;
	private EditText txtPassword;
	private Button btnLogin;
	private RelativeLayout layoutPasswordForgotten;
	private ImageButton btnMenuLeft;
	private ProgressDialog progressDialog;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
	}

	@SuppressLint("InlinedApi")
	private void initViews() {
		txtLogin = (EditText) findViewById(R.id.txt_login);
		txtPassword = (EditText) findViewById(R.id.txt_password);
		btnLogin = (Button) findViewById(R.id.btn_validate);
		layoutPasswordForgotten = (RelativeLayout) findViewById(R.id.layout_password_forgotten);
		btnMenuLeft = (ImageButton) findViewById(R.id.btn_left_menu);
		
		btnMenuLeft.setOnClickListener(this);		
		btnLogin.setOnClickListener(this);
		layoutPasswordForgotten.setOnClickListener(this);
		txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	// Routing Done through the button's path makes it behave exactly like tapping
		        	// validate; returning true consumes the action.
		        	onClick(btnLogin);
		            handled = true;
		        }
		        return handled;
		    }
		});
		// Honeycomb and later wrap the activity in the Holo light dialog theme; earlier versions
		// use the default dialog style.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
		    progressDialog = new ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
		} else {
		  progressDialog = new ProgressDialog(this);      
		}

		progressDialog.setMessage(getString(R.string.progress_connection_loading));
		// Non-cancelable, so only the network callbacks below close it.
		progressDialog.setCancelable(false);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_validate:
			InputMethodManager imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtPassword.getWindowToken(), 0);
			View viewValidate = (View) btnLogin.getParent().getParent();
			viewValidate.invalidate();
			// The login is trimmed but the password is taken as typed, so spaces inside or around
			// a password are kept.
			String login = txtLogin.getText().toString().trim();
			final String password = txtPassword.getText().toString();
			// An empty or malformed login skips the network call entirely and only shakes the
			// email field in the else branch.
			if (Utils.isEmailAddressValid(login) && !TextUtils.isEmpty(login)) {
				if (TextUtils.isEmpty(password)) {
					View viewPassword= (View) txtPassword.getParent();
					Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_with_bounce);
					viewPassword.startAnimation(animation);
					break;
				}
				
				final CandidateWS candidateWS = new CandidateWS(this);
				// When offline, the same connection-error toast as a network failure is shown
				// without calling the service.
				if (DorvaTraWS.isOnline(this)) {
					candidateWS.login(login, password, new OnNetworkOperationListener () {

						@Override
						public void onStart() {
							Log.d(TAG, "onStart() login");
							if (progressDialog != null && !progressDialog.isShowing()) {
								progressDialog.show();
							}
						}

						@Override
						public void onFinish() {
							Log.d(TAG, "onFinish() login");
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							// Dismissing here as well as in onFinish does no harm because each
							// call checks isShowing first.
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Log.d(TAG, "statusCode : " + statusCode);
							if (content != null && !TextUtils.isEmpty(content)) {
								// Echoed text is stripped before isRequestOK and JSON parsing, so
								// both see only the service's reply.
								content = DorvaTraWS.cleanContentFromEchoMessages(content);
								if (DorvaTraWS.isRequestOK(content)) {
									JSONObject json;
									try {
										json = new JSONObject(content);
										Log.d(TAG, "json response received");
										// optJSONObject returns null for a reply without a data
										// object, which then leads to no navigation and no error.
										JSONObject jsonData = json.optJSONObject("data");
										if (jsonData != null) {
											String token = jsonData.optString("token");
											if (token != null) {
												Log.d(TAG, "token received");
												// All three values share one preference file; code
												// that reads them must use these exact key strings.
												PreferencesUtils.writeString(LoginActivity.this, "dorvatra_prefs", "gjoetgjtgiojt^g455465htyhoty566767", token);
												PreferencesUtils.writeBoolean(LoginActivity.this, "dorvatra_prefs", "pref_tgteoek,klflkgmflk/+/M", true);
												PreferencesUtils.writeString(LoginActivity.this, "dorvatra_prefs", "45_tgtejoerkzr,f\u00f9'", password);
												Log.d(TAG, "the password is saved on preferences");
												Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
												// Clearing the task means back from the home screen
												// does not return to login.
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(intent);
												overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
											}
										}
									} catch (JSONException e) {
										// A malformed reply is only logged; the dialog is already
										// closed and the user stays on this screen.
										e.printStackTrace();
									}
								} else {
									// A reply rejected by isRequestOK is passed unchanged to the
									// error display.
									Utils.displayErrorMessage(LoginActivity.this, content);
								}
							}
						}

						@Override
						public void onError(Throwable error, String content) {
							error.printStackTrace();
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Log.d(TAG, "onFailure() called; content : " + content);
							Toast.makeText(LoginActivity.this, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
						}
					});
				} else {
					Toast.makeText(LoginActivity.this, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
				}
			} else {
				View viewEmail = (View) txtLogin.getParent();
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_with_bounce);
				viewEmail.startAnimation(animation);
			}
			break;
		case R.id.layout_password_forgotten:
			Log.d(TAG, "password forgotten clicked");
			Intent intent = new Intent(this, PasswordForgottenActivity.class);
			startActivity(intent);	
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.btn_left_menu:
			SlidingMenu leftMenu = getSlidingMenu();
			if (leftMenu != null) {
				leftMenu.toggle(true);
			}
			break;
		default:
			break;
		}
	}

}
