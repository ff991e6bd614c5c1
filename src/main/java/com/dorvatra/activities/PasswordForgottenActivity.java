/*
 * Handles the request for a password reset email. Validate, or the keyboard's Done action, checks
 * the address locally and, if it passes, sends it through CandidateWS.resetPassword behind a
 * progress dialog the user cannot cancel. If the server accepts the request, a toast confirms that
 * the email was sent and the activity closes with a slide-out animation. A rejected request shows
 * the server's error message, and a network error shows a connection message. The left button
 * toggles the sliding menu.
 */
package com.dorvatra.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dorvatra.app.R;
import com.dorvatra.callback.OnNetworkOperationListener;
import com.dorvatra.utils.Utils;
import com.dorvatra.ws.CandidateWS;
import com.dorvatra.ws.DorvaTraWS;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordForgottenActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String TAG = "PasswordForgottenActivity";
	private EditText txtEmail;
	private Button btnValidate;
	private ImageButton btnMenuLeft;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_forgotten);

		initViews();

	}

	/**
	 * Every close, including the one after a successful reset, slides the screen out to the right.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@SuppressLint("InlinedApi")
	private void initViews() {

		txtEmail = (EditText) findViewById(R.id.txt_email);
		btnValidate = (Button) findViewById(R.id.btn_validate);
		btnMenuLeft = (ImageButton) findViewById(R.id.btn_left_menu);
		btnMenuLeft.setOnClickListener(this);
		btnValidate.setOnClickListener(this);

		txtEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Done on the soft keyboard behaves like pressing Validate. Any other action
				// returns false, so default handling applies.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					onClick(btnValidate);
					handled = true;
				}
				return handled;
			}
		});

		// The Holo light dialog theme exists only from Honeycomb on; older versions use the
		// activity's own theme for the dialog.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			progressDialog = new ProgressDialog(new ContextThemeWrapper(
					this, android.R.style.Theme_Holo_Light_Dialog));

		} else {
			progressDialog = new ProgressDialog(this);
		}

		progressDialog.setMessage(getString(R.string.progress_password_resetting));
		// Not cancelable, so Back cannot dismiss the dialog while the request is running.
		progressDialog.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_validate:
			// hide the soft keyboard once the button is pressed
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden before validation so that the error toast or the progress
			// dialog is not covered.
			imm.hideSoftInputFromWindow(txtEmail.getWindowToken(), 0);
			((View) (btnValidate.getParent().getParent())).invalidate();

			String email = txtEmail.getText().toString().trim();

			// An empty or malformed address shakes the field and shows a toast; no request is
			// sent.
			if (TextUtils.isEmpty(email) || !Utils.isEmailAddressValid(email)) {
				txtEmail.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_with_bounce));
				Toast.makeText(this, R.string.empty_fields, Toast.LENGTH_LONG).show();

			} else {
				CandidateWS ws = new CandidateWS(this);
				ws.resetPassword(email, new OnNetworkOperationListener() {

					@Override
					public void onStart() {
						Log.d(TAG, "onStart() password reset");
						if (progressDialog != null && !progressDialog.isShowing())
							progressDialog.show();
					}

					@Override
					public void onFinish() {
						Log.d(TAG, "onFinish() password reset");
						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						// Dismissed here as well, so the dialog is gone before finish() closes the
						// activity below.
						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();

						Log.d(TAG, "statusCode : " + statusCode + ", content : " + content);

						if (content != null && !TextUtils.isEmpty(content)) {

							if (DorvaTraWS.isRequestOK(content)) {
								try {
									// The body is parsed only for logging. A JSONException skips
									// both the toast and finish, leaving the screen open.
									JSONObject json = new JSONObject(content);
									Log.d(TAG, "json response : " + json);

									Toast.makeText(PasswordForgottenActivity.this,
											R.string.message_password_forgotten_email_sent_successfully,
											Toast.LENGTH_LONG).show();

									finish();

								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {
								// The error message is taken from the server's response body.
								Utils.displayErrorMessage(PasswordForgottenActivity.this, content);
							}
						}
					}

					@Override
					public void onError(Throwable error, String content) {
						error.printStackTrace();
						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
						Log.d(TAG, "onFailure() called; content : " + content);
						Toast.makeText(PasswordForgottenActivity.this, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
					}
				});

			}
			break;
		// Only logs; no action is taken for this id.
		case R.id.layout_password_forgotten:
			Log.d(TAG, "password forgotten clicked");
			break;

		case R.id.btn_left_menu:
			SlidingMenu leftMenu = getSlidingMenu();
			if (leftMenu != null) {
				leftMenu.toggle();
			}
			break;
		default:
			break;
		}
	}
}
