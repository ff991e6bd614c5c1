/*
 * Runs the first step of a sign-up flow. The user either signs in with Facebook, Google+ or
 * LinkedIn, or skips to a manual form. Each social path reads a profile, stores the profile or
 * token in the shared preferences file, and passes email and names to the host through
 * OnFirstPhaseCompleted.continueToSecondStep. Facebook depends on UiLifecycleHelper forwarding and
 * onActivityResult. Google+ keeps a GoogleApiClient connected from onStart to onStop and resolves
 * failures through RC_SIGN_IN. LinkedIn uses LISessionManager callbacks. Click flags decide
 * whether an asynchronous success moves the flow forward, so automatic reconnects only record
 * state.
 */
package com.dorvatra.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.AccessToken;
import com.linkedin.platform.LISession;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;
import com.dorvatra.activities.SignUpActivity;
import com.dorvatra.app.R;
import com.dorvatra.model.FacebookGraphUser;
import com.dorvatra.model.LinkedInProfile;
import com.dorvatra.utils.PreferencesUtils;
import com.dorvatra.ws.DorvaTraWS;

import java.util.Arrays;
import java.util.Map;

import org.brickred.socialauth.android.SocialAuthAdapter;
import org.json.JSONObject;

/**
 * Listens for its own button clicks and for the Google client's connect, suspend and failure
 * events. This single instance therefore receives both user input and connection results.
 */
public class FirstPhaseFragment extends BaseFragment implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = "FirstPhaseFragment";
    /**
     * Assigned in onAttach and again in onCreate. It is cast to Activity, FragmentActivity and
     * SignUpActivity below, so the host must be all three.
     */
    private Context mContext;

    private TextView mTxtSocialNetworkIntroduction;
    private TextView mTxtSignUpIntroduction;

    private ImageButton mBtnFacebook;
    private ImageButton mBtnGooglePlus;
    private ImageButton mBtnLinkedIn;
    private Button mBtnSignUp;

    /**
     * Must receive every lifecycle call forwarded below, or Facebook session state and pending
     * logins are lost.
     */
    private UiLifecycleHelper mUiHelper;
    /**
     * Shared by the lifecycle helper and by both open paths in onClickLogin, so every Facebook
     * state change reaches onSessionStateChange.
     */
    private Session.StatusCallback mStatusCallback = new SessionStatusCallback();

    private SocialAuthAdapter mSocialAuthAdapter;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Holds the last connection failure from the Google client. It is null until the first
     * failure, and resolveSignInError needs it to launch a resolution.
     */
    private ConnectionResult mConnectionResult;
    /**
     * Request code for Google sign-in resolution. It is kept distinct from the Facebook request
     * code so onActivityResult can route each result.
     */
    public static final int RC_SIGN_IN = 0;
    /**
     * True while a resolution screen is open. This stops onConnectionFailed from storing a new
     * result or launching a second resolution on top of it.
     */
    private boolean mIntentInProgress;
    /**
     * Set when the Google button is pressed. Only while it is set do onConnected and
     * resolveSignInError continue to the next step. It is cleared after continuing, or when a
     * resolution comes back without RESULT_OK.
     */
    private boolean mSignInClicked;

    /**
     * The host activity as listener, cast in onAttach. All social paths pass null for aboutMe and
     * birthday.
     */
    private OnFirstPhaseCompleted mCallback;
    /**
     * Marks a Facebook login the user started. Session callbacks and the profile request advance
     * the flow only while it is true, and clear it when they do.
     */
    private boolean mIsFacebookSignInClicked;

    public static FirstPhaseFragment newInstance() {
        FirstPhaseFragment fragment = new FirstPhaseFragment();
        return fragment;
    }

    /**
     * Contract the host activity must implement. onAttach throws ClassCastException otherwise.
     */
    public interface OnFirstPhaseCompleted {
        public void continueToSecondStep(String email, String name, String lastName,
                                         String aboutMe, String birthday);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        // Creates the Facebook ui life cycle and calls all the methods of life cycle.
        mUiHelper = new UiLifecycleHelper(getActivity(), mStatusCallback);
        // Passing the saved state lets the helper restore a Facebook session after the activity is
        // recreated.
        mUiHelper.onCreate(savedInstanceState);

        // Google plus initialization
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects on every start. With no account granted yet this usually ends in
        // onConnectionFailed, which only stores the result unless the button was pressed.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnects only a live client, so a stop during a pending connection is left alone.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mUiHelper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // For scenarios where the main activity is launched and user
        // session is not null, the session state change notification may
        // not be triggered. Trigger it if it's open/closed.
        Session session = Session.getActiveSession();
        if (session != null && (session.isOpened() || session.isClosed())) {
            onSessionStateChange(session, session.getState(), null);
        }
        mUiHelper.onResume();

        //Updates the image according to the step (In this case, step 1)
        ((SignUpActivity) mContext).getmImgPhaseNumber().setImageResource(R.drawable.ic_inscription_phase_1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        mUiHelper.onSaveInstanceState(savedState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mContext = activity;

        try {
            // Fails fast at attach time rather than later, when a login callback would call into
            // the host.
            mCallback = (OnFirstPhaseCompleted) activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFirstPhaseCompleted");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_inscription_phase_1, container, false);

        if (view != null) {
            /* Retrieve References of the views */
            mTxtSignUpIntroduction = (TextView) view.findViewById(R.id.txt_intro_inscription_direct);
            mTxtSocialNetworkIntroduction = (TextView) view.findViewById(R.id.txt_social_network_inscription);

            mBtnFacebook = (ImageButton) view.findViewById(R.id.btn_facebook);
            mBtnGooglePlus = (ImageButton) view.findViewById(R.id.btn_google_plus);
            mBtnLinkedIn = (ImageButton) view.findViewById(R.id.btn_linkedin);
            mBtnSignUp = (Button) view.findViewById(R.id.btn_sign_up);

            /* Register Listeners */
            mBtnFacebook.setOnClickListener(this);
            mBtnGooglePlus.setOnClickListener(this);
            mBtnLinkedIn.setOnClickListener(this);
            mBtnSignUp.setOnClickListener(this);

            // The string resources hold HTML markup, so they are parsed into styled text instead
            // of shown raw.
            mTxtSocialNetworkIntroduction.setText(Html.fromHtml(getString(R.string.intro_inscription_social_networks)));
            mTxtSignUpIntroduction.setText(Html.fromHtml(getString(R.string.intro_inscription_direct)));
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_facebook:
                // The flag is set before opening the session, so the state callback and result
                // handler treat the outcome as user-initiated.
                mIsFacebookSignInClicked = true;
                // The same request code is matched in onActivityResult to route the Facebook login
                // result.
                this.onClickLogin(64206);
                break;
            case R.id.btn_linkedin:
                // LinkedIn login is attempted only when isOnline reports connectivity; otherwise
                // only a toast is shown.
                if (DorvaTraWS.isOnline(mContext)) {
                    linkedInLogin();
                } else {
                    Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_google_plus:
                // Pressing during a pending connection does nothing. Otherwise the flag is set and
                // a stored failure is resolved at once, or a later onConnectionFailed or
                // onConnected picks the flag up.
                if (!mGoogleApiClient.isConnecting()) {
                    mSignInClicked = true;
                    resolveSignInError();
                }
                break;
            case R.id.btn_sign_up:
                // The manual path has no profile to pass, so it replaces this fragment directly
                // instead of going through mCallback. The back stack entry lets Back return here.
                SecondPhaseFragment secondPhaseFragment = new SecondPhaseFragment();
                FragmentTransaction fragmentTransaction =
                        ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, secondPhaseFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                //Transition animation
                ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                //Updates the image according to the step (In this case, step 2)
                ((SignUpActivity) mContext).getmImgPhaseNumber().setImageResource(R.drawable.ic_inscription_phase_2);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int responseCide, Intent data) {
        Log.d(TAG, "onActivityResult called : requestCode : " + requestCode +
                ", resultCode : " + responseCide + ", data : " + data);

        super.onActivityResult(requestCode, responseCide, data);
        // A Facebook login screen's answer may sign in another account than the stored profile's.
        if (requestCode == 64206) {
            PreferencesUtils.remove(mContext, "dorvatra_prefs", "kvtrRFR__trjt(('('(ji'");
        }
        // Forwarded after the stored profile is removed, so any state callback this triggers finds
        // no profile stored.
        mUiHelper.onActivityResult(requestCode, responseCide, data);

        switch (requestCode) {
            /* Facebook Request Code */
            case 64206:
                // Hands the result to the active session so it can finish opening before isOpened
                // is checked below.
                Session.getActiveSession().onActivityResult((Activity) mContext, requestCode, responseCide, data);

                final Session session = Session.getActiveSession();

                if (null != session) {

                    if (session.isOpened()) {
                        // Request the user profile ("public_profile", "email" and "user_location")
                        Request.newMeRequest(session, new Request.GraphUserCallback() {
                            @Override
                            public void onCompleted(GraphUser user, Response response) {
                                Log.d(TAG, "user : " + user + ", response : " + response.toString());
                                try {
                                    if (null != user) {
                                        Log.d(TAG, "user is not null");
                                        String location = "";
                                        String email = "";
                                        Map<String, Object> params = user.asMap();

                                        Object objEmail = params.get("email");
                                        // A missing or empty email becomes null, not an empty
                                        // string. For example, an account without a shared email
                                        // passes null to continueToSecondStep.
                                        if (null != objEmail && !TextUtils.isEmpty(objEmail.toString())) {
                                            email = objEmail.toString();
                                        } else {
                                            email = null;
                                        }
                                        String access_token = session.getAccessToken();

                                        // Location stays an empty string when the profile has no
                                        // place or the place has no name.
                                        GraphPlace place = user.getLocation();
                                        if (null != place) {
                                            Object locationObj = place.getProperty("name");
                                            if (null != locationObj) {
                                                location = locationObj.toString();
                                            }
                                        }

                                        FacebookGraphUser faceBookUser = new FacebookGraphUser(user);
                                        faceBookUser.setEmail(email);
                                        faceBookUser.setLocation(location);

                                        // Replaces the profile removed earlier in
                                        // onActivityResult. The access token is kept under its own
                                        // key.
                                        PreferencesUtils.writeObject(mContext, "dorvatra_prefs", "kvtrRFR__trjt(('('(ji'", faceBookUser);
                                        PreferencesUtils.writeString(mContext, "dorvatra_prefs", "klmkgnmtgnmjvnf5453(!\ufffd!", access_token);

                                        if (mIsFacebookSignInClicked) {
                                            Log.d(TAG, "launch Second Phase after login facebook");
                                            // Cleared before calling the host, so a later state
                                            // change or repeated callback does not advance the
                                            // flow a second time.
                                            mIsFacebookSignInClicked = false;
                                            mCallback.continueToSecondStep(email, faceBookUser.getFirstName(),
                                                    faceBookUser.getLastName(), null, null);
                                        }
                                    } else {
                                        Log.d(TAG, "facebook user is null");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).executeAsync();
                    } else {
                        Log.d(TAG, "Facebook Session is not opened");
                    }
                } else {
                    Log.d(TAG, "Facebook Session is null");
                }

                break;
            /* GooglePlus Request Code*/
            case RC_SIGN_IN:
                // A cancelled resolution clears the click flag. Otherwise the next
                // onConnectionFailed would reopen the resolution screen straight away.
                if (responseCide != Activity.RESULT_OK) {
                    mSignInClicked = false;
                }

                // The resolution is over either way, so the flag is reset and a new connection
                // attempt gives a fresh result or a connection.
                mIntentInProgress = false;
                if (!mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                }
                break;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, "onConnectionFaile called; result  : " + result);
        // Results arriving while a resolution screen is open are ignored, so the stored result
        // always belongs to the attempt that screen is resolving.
        if (!mIntentInProgress) {
            // store mConnectionResult
            mConnectionResult = result;

            if (mSignInClicked) {
                // the user has already clicked 'sign-in' so we attempt to resolve all
                // error until the user is signed in , or they cancel
                resolveSignInError();
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "onConnected() called");
        // We've resolved any connection errors.  mGoogleApiClient can be used to
        // access Google APIs on behalf of the user.
        Person Ppl = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
        if (null != Ppl) {
            String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
            Log.d(TAG, "Email              : " + email);
            Log.d(TAG, "DisplayName        : " + Ppl.getDisplayName());
            Log.d(TAG, "About Me           : " + Ppl.getAboutMe());
            Log.d(TAG, "Birthday           : " + Ppl.getBirthday());
            Log.d(TAG, "CircledByCount     : " + Ppl.getCircledByCount());
            Log.d(TAG, "Gender             : " + Ppl.getGender());
            Log.d(TAG, "CurrentLocation    : " + Ppl.getCurrentLocation());
            Log.d(TAG, "PersonId           : " + Ppl.getId());
            Log.d(TAG, "Language           : " + Ppl.getLanguage());
            Log.d(TAG, "NickName           : " + Ppl.getNickname());
            Log.d(TAG, "+OneCount          : " + Ppl.getPlusOneCount());
            Log.d(TAG, "Name               : " + Ppl.getName());
            Log.d(TAG, "Image URL          : " + Ppl.getImage().getUrl());
            Log.d(TAG, "Object Type        : " + Ppl.getObjectType());

            // Records that a Google profile was read. resolveSignInError reads this flag when
            // there is nothing left to resolve.
            PreferencesUtils.writeBoolean(mContext, "dorvatra_prefs", "\ufffdk,mkv,mvnmrjvnrgbjk", true);

            // check the value of mSignInClicked whether user clicked
            Log.d(TAG, "mSignInClicked : " + mSignInClicked);
            // Advances only after a button press. For example, the automatic connect in onStart
            // for a previously granted account reaches here with mSignInClicked false, so only the
            // flag and toast happen.
            if (mSignInClicked && mCallback != null) {
                mSignInClicked = false;
                String firstName = Ppl.getName().getGivenName();
                String lastName = Ppl.getName().getFamilyName();
                //Continue to the Next Phase
                mCallback.continueToSecondStep(email, firstName, lastName, null, null);
            }
        }
        Toast.makeText(mContext, "User is Connected : ", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended() called, cause : " + cause);
        // Asks the client to reconnect right away; the outcome again comes through onConnected or
        // onConnectionFailed.
        mGoogleApiClient.connect();
    }

    /**
     * This method is used to resolve all the error which occurred while google sign-in.
     */
    private void resolveSignInError() {
        Log.d(TAG, "resolveSignInError() called");
        // With a resolvable failure, a resolution screen is launched with RC_SIGN_IN. Its answer
        // is handled by the RC_SIGN_IN case in onActivityResult.
        if (null != mConnectionResult && mConnectionResult.hasResolution()) {
            Log.d(TAG, "mConnectionResult has resolution");
            try {
                mIntentInProgress = true;
                // Launched on the host activity, since mContext holds it.
                mConnectionResult.startResolutionForResult((Activity) mContext, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        } else {
            Log.d(TAG, "mConnectionResult is null or has already signed in , mConnectionResult : " + mConnectionResult);
            // This branch runs when there is no stored result, or when the stored result has no
            // resolution. The user continues without signing in again only when the flag written in
            // onConnected is set and the client is connected, since only then is there a profile.
            boolean isUserLoggedIn = PreferencesUtils.readBoolean(mContext, "dorvatra_prefs", "\ufffdk,mkv,mvnmrjvnrgbjk");
            if(isUserLoggedIn && mGoogleApiClient.isConnected()) {
                Toast.makeText(mContext, "user already logged in", Toast.LENGTH_LONG).show();
                // The profile is read live from the connected client rather than from stored data,
                // so names match the current account.
                Person Ppl = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                // check the value of mSignInClicked whether user clicked
                if (mSignInClicked && mCallback != null) {
                    mSignInClicked = false;
                    String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
                    Person.Name name = Ppl.getName();
                    String firstName = name.getGivenName();
                    String lastName = name.getFamilyName();

                    //Continue to the Next Phase
                    mCallback.continueToSecondStep(email, firstName, lastName, null, null);
                }
            }
        }
    }

    /**
     * Private class SessionStatusCallback to check all the session state for facebook.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // All Facebook state changes funnel into one handler, whether they come from the
            // lifecycle helper or a session open request.
            onSessionStateChange(session, state, exception);
        }
    }

    /**
     * Called on Facebook session state changes; reacts to the session being opened or closed.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        Log.d(TAG, "onSessionStateChange() called");
        if (state.isOpened()) {
            Log.i(TAG, "Logged in...");

            // when user clicks the facebook sign in button only calls.
            if(mIsFacebookSignInClicked) {
                // Reuses a stored profile when one exists. When none is stored, the request below
                // completes later, so the read after it still finds nothing. Continuing is then
                // left to the profile request in onActivityResult, which checks the same flag.
                FacebookGraphUser fbUser = (FacebookGraphUser) PreferencesUtils.readObject(mContext, "dorvatra_prefs", "kvtrRFR__trjt(('('(ji'", FacebookGraphUser.class);
                if(null == fbUser) {
                    Log.d(TAG, "fbUser is null");
                    Request.newMeRequest(session, new Request.GraphUserCallback() {
                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            Log.d(TAG, "user : " + user + ", response : " + response.toString());
                            try {
                                if (null != user) {
                                    Log.d(TAG, "user is not null");
                                    String location = "";
                                    String email = "";
                                    Map<String, Object> params = user.asMap();

                                    Object objEmail = params.get("email");
                                    if(null != objEmail && !TextUtils.isEmpty(objEmail.toString())) {
                                        email = objEmail.toString();
                                    } else {
                                        email = null;
                                    }
                                    String access_token = session.getAccessToken();

                                    GraphPlace place = user.getLocation();
                                    if(null != place) {
                                        Object locationObj = place.getProperty("name");
                                        if(null != locationObj) {
                                            location = locationObj.toString();
                                        }
                                    }

                                    FacebookGraphUser faceBookUser = new FacebookGraphUser(user);
                                    faceBookUser.setEmail(email);
                                    faceBookUser.setLocation(location);

                                    PreferencesUtils.writeObject(mContext, "dorvatra_prefs", "kvtrRFR__trjt(('('(ji'", faceBookUser);
                                    PreferencesUtils.writeString(mContext, "dorvatra_prefs", "klmkgnmtgnmjvnf5453(!\ufffd!", access_token);
                                } else {
                                    Log.d(TAG, "facebook user is null");
                                }
                            } catch ( Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).executeAsync();
                }
                FacebookGraphUser storedFbUser = (FacebookGraphUser) PreferencesUtils.readObject(mContext, "dorvatra_prefs", "kvtrRFR__trjt(('('(ji'", FacebookGraphUser.class);
                if(null != storedFbUser) {
                    // Cleared before continuing so another open-state notification, such as the
                    // one onResume triggers, does not repeat the step.
                    mIsFacebookSignInClicked = false;
                    //Starts the next phase. Launches the Sign Up Activity
                    mCallback.continueToSecondStep(storedFbUser.getEmail(),
                            storedFbUser.getFirstName(), storedFbUser.getLastName(),
                            null, null);
                }
            }
        } else if (state.isClosed()) {
            Log.i(TAG, "Logged out...");
        }
    }

    private void onClickLogin(int requestCode) {
        Log.i(TAG, "onClickLogin() called");
        Session session = Session.getActiveSession();
        // A new session, neither opened nor closed, is opened for read with profile, email and
        // location permissions and the caller's request code. Any other session goes through
        // openActiveSession with login UI allowed and the same callback.
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(this).setPermissions(Arrays.asList("public_profile", "email", "user_location"))
                    .setCallback(mStatusCallback).setRequestCode(requestCode));
        } else {
            Session.openActiveSession(getActivity(), this, true, mStatusCallback);
        }
    }

    /**
     * Returns true for an opened session and false for a closed one. Any other active state, such
     * as created but not opened, leaves false. With no active session, a stored Facebook profile
     * counts as logged in. A stored object of another type gives false through the
     * ClassCastException handler.
     */
    protected boolean isUserLoggedInFacebook() {
        boolean isLoggedIn = false;
        try {
            Session session = Session.getActiveSession();
            if (null != session) {
                if (session.isOpened()) {
                    isLoggedIn = true;
                } else if (session.isClosed()) {
                    isLoggedIn = false;
                }
            } else {
                FacebookGraphUser faceBookUser = (FacebookGraphUser) PreferencesUtils.readObject(mContext,
                        "dorvatra_prefs", "kvtrRFR__trjt(('('(ji'",
                        FacebookGraphUser.class);
                if (null != faceBookUser) {
                    isLoggedIn = true;
                }
            }

        } catch (ClassCastException cce) {
            isLoggedIn = false;
            cce.printStackTrace();
        }


        return isLoggedIn;
    }

    /**
     * Authenticates the LinkedIn user, or clears the session if already logged in.
     */
    private void linkedInLogin() {
        // The button toggles: without a valid session it starts login, and with one it clears the
        // session and records the new state without advancing.
        boolean isLoggedIn = isUserLoggedInLinkedIn();
        Log.d(TAG, "linkedInLogin() called, isLoggedIn : " + isLoggedIn);
        LISessionManager sessionManager = LISessionManager.getInstance(mContext);
        if (!isLoggedIn) {
            // login Action
            sessionManager.init((Activity) mContext, buildScope(), new AuthListener() {

                @Override
                public void onAuthSuccess() {
                    // Authentication was successful. You can now do
                    // other calls with the SDK.
                    Log.d(TAG, "onAuthSuccess() called");
                    setUpdateState();
                    getLIProfileInformation();
                }

                @Override
                public void onAuthError(LIAuthError error) {
                    // Handle authentication errors
                    Log.d(TAG, "onAuthError() called : " + error.toString());
                    // The token state is still recorded on failure, so the stored value reflects
                    // what the SDK holds after the attempt.
                    setUpdateState();
                    Toast.makeText(mContext, "linkedin sign in failed " + error.toString(), Toast.LENGTH_LONG).show();
                }
            }, true);
        } else {
            sessionManager.clearSession();
            setUpdateState();
        }
    }

    private void getLIProfileInformation() {
        APIHelper helper = APIHelper.getInstance(mContext);

        // Asks for exactly the fields LinkedInProfile reads, including email-address, which the
        // email scope in buildScope permits.
        helper.getRequest(mContext, "https://api.linkedin.com/v1/people/~:(" +
                        "first-name,last-name,public-profile-url,picture-url,email-address,location" +
                        ")",
                new ApiListener() {
                    @Override
                    public void onApiSuccess(ApiResponse apiResponse) {
                        JSONObject jresponse = apiResponse.getResponseDataAsJson();
                        Log.d(TAG, "jsonResponse : " + jresponse);
                        // A null JSON body leaves the user on this step with no message.
                        if (null != jresponse) {
                            LinkedInProfile linkedInProfile = new LinkedInProfile(jresponse);
                            // Stored under its own key, separate from the Facebook profile, before
                            // the host is called.
                            PreferencesUtils.writeObject(mContext, "dorvatra_prefs",
                                    "frfzrmeflq\u00f9r,gae\u00f9gk", linkedInProfile);

                            Log.d(TAG, "linkedInProfile : " + linkedInProfile);

                            //Continue to the Next Phase
                            mCallback.continueToSecondStep(linkedInProfile.getEmailAddress(),
                                    linkedInProfile.getFirstName(), linkedInProfile.getLastName(),
                                    null, null);
                        }
                    }

                    @Override
                    public void onApiError(LIApiError liApiError) {
                        Log.d(TAG, "onApiError() called. Error : " + liApiError.toString());
                        // Any API failure is reported with the generic connection-error message.
                        Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
                    }
                });

    }

    /**
     * Stores the token's string form whenever the session has one. Validity is only logged and
     * does not decide whether it is stored.
     */
    private void setUpdateState() {
        Log.d(TAG, "setUpdateState() called");
        isUserLoggedInLinkedIn();
        LISessionManager sessionManager = LISessionManager.getInstance(mContext);
        LISession session = sessionManager.getSession();
        boolean accessTokenValid = session.isValid();
        Log.d(TAG, "accessTokenValid : " + accessTokenValid);
        AccessToken accessToken = session.getAccessToken();
        Log.d(TAG, "accessToken LinkedIN present : " + (null != accessToken));
        if (null != accessToken) {
            PreferencesUtils.writeString(mContext, "dorvatra_prefs", "kfjlkfm,qlkf,mkefve", accessToken.toString());
            String message = accessTokenValid ? "you are online" : "You are offline";
            Log.d(TAG, message);
        }
    }

    private boolean isUserLoggedInLinkedIn() {
        LISessionManager sessionManager = LISessionManager.getInstance(mContext);
        LISession session = sessionManager.getSession();
        // A valid session token counts as logged in; no stored LinkedIn profile is consulted.
        boolean accessTokenValid = session.isValid();
        return accessTokenValid;
    }

    // Build the list of member permissions our LinkedIn session requires
    private static Scope buildScope() {
        // Basic profile and email address are the only permissions requested, matching the fields
        // fetched in getLIProfileInformation.
        return Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS);
    }
}
