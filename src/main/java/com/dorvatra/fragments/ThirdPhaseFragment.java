/*
 * Shows a form step where a candidate picks a contract type, a function, a qualification level and
 * a years-of-experience range from collapsible radio groups, and gives either a LinkedIn profile
 * URL or a CV image picked from the gallery. The function group is filled from a jobs web service
 * response once the view exists. On validation all four choices are required, and the LinkedIn
 * field is required only while no picked image is ready. A valid form is sent as a JSON array of
 * parameters through setParams, and at the same time the scaled PNG is uploaded. Each of the two
 * success callbacks checks the other's flag (mIsParamsSaved, mIsCVUploadFinished) before replacing
 * this fragment with ForthPhaseFragment. When the arguments carry the profile flag, stored
 * parameter ids are attached, and no navigation or sign-up header change happens.
 */
package com.dorvatra.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISession;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;
import com.dorvatra.activities.MyProfileActivity;
import com.dorvatra.activities.SignUpActivity;
import com.dorvatra.app.R;
import com.dorvatra.callback.OnNetworkOperationListener;
import com.dorvatra.model.Candidate;
import com.dorvatra.model.Job;
import com.dorvatra.model.LinkedInProfile;
import com.dorvatra.model.ParamObject;
import com.dorvatra.utils.PreferencesUtils;
import com.dorvatra.utils.Utils;
import com.dorvatra.view.ProximaNovaRegularRadioButton;
import com.dorvatra.ws.CandidateWS;
import com.dorvatra.ws.JobWS;
import com.dorvatra.ws.DorvaTraWS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick switch on the view id serves the validate button, the four section headers and
 * the CV library link; the LinkedIn field gets its own listener in onCreateView.
 */
public class ThirdPhaseFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "ThirdPhaseFragment";
    public static final String LINKEDIN_URL = "linkedin.com";
    /**
     * Request code passed to startActivityForResult for the gallery pick and matched in
     * onActivityResult; other codes fall through to the default branch.
     */
    public static final int REQUEST_CODE_BROWSE_PHOTOS = 3503;
    /**
     * Divisor for both the width and the height of the picked image, so 2 keeps a quarter of the
     * pixels, e.g. 2000x1500 becomes 1000x750.
     */
    public static final int SCALE = 2;
    /**
     * Host activity, set in onAttach and again in onCreate; the code casts it to SignUpActivity,
     * MyProfileActivity, FragmentActivity or Activity depending on the flow.
     */
    private Context mContext;

    private TextView mTxtCVLinkedIn;
    private TextView mTxtCVLibrary;
    private TextView mTxtContractType;
    private TextView mTxtFunctionType;
    private TextView mTxtQualificationLevel;
    private TextView mTxtNbYearsOfExperience;

    /**
     * Error labels below each section; validation shows or hides them on every press of the
     * validate button.
     */
    private TextView mTxtErrorCVLinkedIn;
    private TextView mTxtErrorContractType;
    private TextView mTxtErrorFunctionType;
    private TextView mTxtErrorQualificationLevel;
    private TextView mTxtErrorNbYearsOfExperience;

    /**
     * The checked button of each group supplies the value sent, taken from that button's tag
     * rather than its text.
     */
    private RadioGroup mRadioGroupContractType;
    private RadioGroup mRadioGroupFunctionType;
    private RadioGroup mRadioGroupQualficationLevel;
    private RadioGroup mRadioGroupNbYearsOfExperience;

    /**
     * Arrows rotated forward when their group expands and back when it collapses, keeping the
     * final angle after the animation.
     */
    private ImageView mImgArrowContractType;
    private ImageView mImgArrowFunctionType;
    private ImageView mImgArrowQualificationLevel;
    private ImageView mImgArrowNbYearsOfExperience;
    /**
     * Scaled copy of the picked image, written by the background thread in onActivityResult.
     */
    private Bitmap mBitmapCV = null;
    private Button mBtnValidateAndContinue;
    /**
     * Stream over the temporary PNG; opened by the background thread, then rewound and handed to
     * uploadCVFile on each valid validation.
     */
    private FileInputStream mFileInputStream = null;
    private ScrollView mScrollView;

    /**
     * Job list rebuilt on each successful jobs response; its order sets the order of the inserted
     * function buttons.
     */
    private ArrayList<Job> mListJobs;
    /**
     * Holds -1 when no field failed, otherwise the top of the field whose check failed last, in
     * the order LinkedIn, contract, function, qualification, experience.
     */
    private int mOffsetToScroll;
    /**
     * Shown only around the setParams request, not around the CV upload or the jobs request.
     */
    private ProgressDialog mProgressDialog;
    /**
     * mIsCVUploadFinished starts true so a setParams success can navigate when no upload was ever
     * sent; it is set false just before an upload and true in the upload's onFinish.
     */
    boolean mIsCVUploadStarted = false;
    boolean mIsCVUploadFinished = true;
    /**
     * Set true only by a successful setParams reply; the upload's success navigates only when it
     * is true.
     */
    boolean mIsParamsSaved = false;
    boolean mIsCVLinkedInEntered = false;
    /**
     * True once the background thread has written the scaled PNG and opened mFileInputStream; it
     * decides both whether LinkedIn is required and whether an upload is sent.
     */
    boolean mIsCVPhotoEntered = false;

    /**
     * Fragment arguments; read for the profile flag and passed unchanged to ForthPhaseFragment on
     * navigation.
     */
    private Bundle mBundleSelectedCountry;

    /**
     * Callback contract with a single method for moving on to the next step.
     */
    public interface OnSecondPhaseCompleted {
        void continueToForthStep();
    }

    /**
     * When true, onResume skips the sign-up header and listener setup, parameter ids are attached
     * before sending, and neither callback navigates.
     */
    private boolean mIsLaunchedFromMyProfile = false;

    /**
     * Creates the fragment without arguments, so unless the caller sets some,
     * mBundleSelectedCountry stays null and the profile flag stays false.
     */
    public static ThirdPhaseFragment newInstance() {
        return new ThirdPhaseFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate() called");
        super.onCreate(savedInstanceState);
        // onAttach has already stored the activity; this sets the same reference again from
        // getActivity().
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here, after onCreateView has run, so the profile flag is not yet
        // known while the view is being built.
        mBundleSelectedCountry = getArguments();
        if (mBundleSelectedCountry != null) {
            // A missing key gives false, which selects the sign-up flow.
            mIsLaunchedFromMyProfile = mBundleSelectedCountry.getBoolean("fmlsqrufro45L", false);
        }
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart() called");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop() called");
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // In the profile flow the listeners are attached later by fillInformations, after it
        // pre-checks the stored values, so those setChecked calls do not toggle the groups.
        if (!mIsLaunchedFromMyProfile) {
            ((SignUpActivity) mContext).getmImgPhaseNumber().setImageResource(R.drawable.ic_inscription_phase_3);
            // Attached here rather than in onCreateView, so the groups react to checks only once
            // the fragment is resumed.
            mRadioGroupContractType.setOnCheckedChangeListener(mOnContractTypeCheckedChangeListener);
            mRadioGroupFunctionType.setOnCheckedChangeListener(mOnFunctionTypeCheckedChangeListener);
            mRadioGroupNbYearsOfExperience.setOnCheckedChangeListener(mOnNbOfYearsOfExperiencesCheckedChangeListener);
            mRadioGroupQualficationLevel.setOnCheckedChangeListener(mOnQualificationLevelCheckedChangeListener);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        Log.i(TAG, "onAttach() called");
        super.onAttach(activity);
        // Keeps the attached activity as the context used by every web service, preference and
        // toast call.
        mContext = activity;
    }

    @SuppressLint("InlinedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView() called");
        // Every findViewById below is guarded by this null check; with a null view no fields are
        // set and nothing is registered.
        View view = inflater.inflate(R.layout.fragment_inscription_phase_3, container, false);
        if (view != null) {
            mScrollView = (ScrollView) view.findViewById(R.id.scroll_view_third_phase);
            mTxtCVLinkedIn = (TextView) view.findViewById(R.id.txt_cv_linkedin);
            mTxtCVLibrary = (TextView) view.findViewById(R.id.txt_cv_library);

            mTxtContractType = (TextView) view.findViewById(R.id.txt_type_contrat);
            mTxtFunctionType = (TextView) view.findViewById(R.id.txt_type_fonction);
            mTxtQualificationLevel = (TextView) view.findViewById(R.id.txt_qualification_level);
            mTxtNbYearsOfExperience = (TextView) view.findViewById(R.id.txt_nb_years_experience);

            mImgArrowContractType = (ImageView) view.findViewById(R.id.img_arrow_type_contrat);
            mImgArrowFunctionType = (ImageView) view.findViewById(R.id.img_arrow_type_fonction);
            mImgArrowQualificationLevel = (ImageView) view.findViewById(R.id.img_arrow_type_qualification);
            mImgArrowNbYearsOfExperience = (ImageView) view.findViewById(R.id.img_arrow_type_nb_years_experience);

            mRadioGroupContractType = (RadioGroup) view.findViewById(R.id.radio_group_type_contrat);
            mRadioGroupFunctionType = (RadioGroup) view.findViewById(R.id.radio_group_type_fonction);
            mRadioGroupQualficationLevel = (RadioGroup) view.findViewById(R.id.radio_group_qualification_level);
            mRadioGroupNbYearsOfExperience = (RadioGroup) view.findViewById(R.id.radio_group_nb_years_experience);

            mTxtErrorContractType = (TextView) view.findViewById(R.id.txt_error_type_contrat);
            mTxtErrorFunctionType = (TextView) view.findViewById(R.id.txt_error_type_fonction);
            mTxtErrorQualificationLevel = (TextView) view.findViewById(R.id.txt_error_qualification_level);
            mTxtErrorNbYearsOfExperience = (TextView) view.findViewById(R.id.txt_error_nb_years_of_experience);
            mTxtErrorCVLinkedIn = (TextView) view.findViewById(R.id.txt_error_cv_linkedin);

            mBtnValidateAndContinue = (Button) view.findViewById(R.id.btn_validate_and_continue);

            // Five of these views lead to an action in onClick: the validate button, the library
            // link and the four section headers; any other id falls to the default branch.
            mBtnValidateAndContinue.setOnClickListener(this);
            mTxtCVLibrary.setOnClickListener(this);
            mTxtContractType.setOnClickListener(this);
            mTxtFunctionType.setOnClickListener(this);
            mTxtQualificationLevel.setOnClickListener(this);
            mTxtNbYearsOfExperience.setOnClickListener(this);
            mImgArrowContractType.setOnClickListener(this);
            mImgArrowFunctionType.setOnClickListener(this);
            mImgArrowQualificationLevel.setOnClickListener(this);
            mImgArrowNbYearsOfExperience.setOnClickListener(this);

            // A valid LinkedIn session means a profile may already be stored; its URL is shown and
            // the field is locked so the user cannot start another login.
            if (isUserLoggedInLinkedIn()) {
                // Reads the profile saved by getLIProfileInformation under the same preference
                // file and key; a null result leaves the field as laid out.
                LinkedInProfile linkedInProfile = (LinkedInProfile) PreferencesUtils.readObject(mContext, "dorvatra_prefs", "frfzrmeflq\u00f9r,gae\u00f9gk", LinkedInProfile.class);
                if (linkedInProfile != null) {
                    mTxtCVLinkedIn.setText(linkedInProfile.getProfileUrl());
                    mTxtCVLinkedIn.setEnabled(false);
                    mTxtCVLinkedIn.setClickable(false);
                    mTxtCVLinkedIn.setOnClickListener(null);
                }
            } else {
                // Without a valid session the field acts as a button that starts the LinkedIn
                // login.
                mTxtCVLinkedIn.setEnabled(true);
                mTxtCVLinkedIn.setClickable(true);
                mTxtCVLinkedIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "onClick() Cv LinkedIn called");
                        // Login is attempted only when DorvaTraWS reports a connection; otherwise
                        // the shared no-connection message is shown.
                        if (DorvaTraWS.isOnline(mContext)) {
                            linkedInLogin();
                        } else {
                            Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            // On API 11 and later the dialog uses the light Holo dialog theme; earlier versions
            // use the activity's own theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mProgressDialog = new ProgressDialog(new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light_Dialog));
            } else {
                mProgressDialog = new ProgressDialog(mContext);
            }
            mProgressDialog.setMessage(getString(R.string.progress_connection_loading));
            // The dialog cannot be dismissed by the user; it is closed in onFinish, onSuccess or
            // onError of setParams.
            mProgressDialog.setCancelable(false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i(TAG, "onViewCreated() called");
        super.onViewCreated(view, savedInstanceState);
        // The jobs request starts after the view exists, so mRadioGroupFunctionType is set when
        // the response inserts its buttons.
        getListOfJobs();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d(TAG, "onActivityResult called : requestCode : " + requestCode + ", resultCode : " + resultCode + ", data : " + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gallery pick is handled; its result is processed only on RESULT_OK, so a
        // cancelled pick leaves the previous image and flag as they were.
        switch (requestCode) {
            case REQUEST_CODE_BROWSE_PHOTOS:
                if (resultCode == Activity.RESULT_OK) {
                    mIsCVPhotoEntered = false;
                    // Decoding, scaling and writing the file run off the UI thread.
                    // mIsCVPhotoEntered turns true only once this thread has opened the stream of
                    // this pick, so validation asks for the LinkedIn link until then.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            InputStream inputStream = null;
                            try {
                                // Opens the URI returned by the picker; a failure here is caught
                                // below and leaves the flag false.
                                inputStream = mContext.getContentResolver().openInputStream(data.getData());
                                // BitmapFactory returns null for data it cannot decode; getWidth
                                // on null then throws, which the catch below turns into a false
                                // flag.
                                final Bitmap originalBitmap = BitmapFactory.decodeStream(inputStream);

                                // Each side is halved with integer division, so a 1001x751 image
                                // becomes 500x375. An image narrower or shorter than 2 pixels
                                // gives a width or height of 0, and createScaledBitmap throws,
                                // so mIsCVPhotoEntered stays false.
                                mBitmapCV = Bitmap.createScaledBitmap(originalBitmap, originalBitmap.getWidth() / SCALE, originalBitmap.getHeight() / SCALE, true);
                                // converting bitmap to input stream

                                final File outputDirectory = mContext.getCacheDir();
                                // The current time in milliseconds is part of the prefix and
                                // createTempFile adds its own random part, so each pick gets a new
                                // file in the cache directory.
                                final File tmpFile = File.createTempFile("cv" + System.currentTimeMillis(), "png", outputDirectory);
                                // The PNG is built in memory first and then written to the file in
                                // one call.
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                mBitmapCV.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                                byte[] bitmapdata = bos.toByteArray();

                                //write the bytes in file
                                FileOutputStream fos = new FileOutputStream(tmpFile);
                                try {
                                    // The finally block closes the output stream even when the
                                    // write or flush throws.
                                    fos.write(bitmapdata);
                                    fos.flush();
                                } finally {
                                    fos.close();
                                }
                                // This stream is handed to the upload later. It is opened once per
                                // picked image, and each upload reads it again from the start. The
                                // stream of an earlier pick is closed.
                                if (mFileInputStream != null) {
                                    mFileInputStream.close();
                                }
                                mFileInputStream = new FileInputStream(tmpFile);
                                mIsCVPhotoEntered = true;

                            } catch (Exception e) {
                                e.printStackTrace();
                                // After a failed decode or write the flag stays false, so the
                                // LinkedIn field is required again and nothing is uploaded.
                                mIsCVPhotoEntered = false;
                            }
                            // The content stream is closed after success or failure; a failing
                            // close is only printed.
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // These hold each group's checked id; getCheckedRadioButtonId returns -1 when nothing is
        // checked.
        int contractTypeCheckedId, functionTypeCheckedId, qualificationLevelCheckedId, nbYearsOfExperienceCheckedId;
        switch (v.getId()) {
            case R.id.btn_validate_and_continue:
                String contractType = null;
                String functionType = null;
                String qualificationLevel = null;
                String nbYearsOfExperience = null;
                boolean isFormValid = true;
                boolean isCVLinkedInEmpty;
                // Reset on each validation; it is only written to the log below.
                mIsCVLinkedInEntered = false;
                // Starts as -1 so the scroll step runs only when at least one check below records
                // a field position.
                mOffsetToScroll = -1;
                Log.d(TAG, "validate and continue clicked, isCVLinkedInEntered : " + mIsCVLinkedInEntered + ", isCVPhotoEntered : " + mIsCVPhotoEntered);
                contractTypeCheckedId = mRadioGroupContractType.getCheckedRadioButtonId();
                functionTypeCheckedId = mRadioGroupFunctionType.getCheckedRadioButtonId();
                qualificationLevelCheckedId = mRadioGroupQualficationLevel.getCheckedRadioButtonId();
                nbYearsOfExperienceCheckedId = mRadioGroupNbYearsOfExperience.getCheckedRadioButtonId();

                // TextView.getText gives the displayed text, which is empty until a profile URL
                // has been set.
                CharSequence cvLinkedIn = mTxtCVLinkedIn.getText();

                // With a ready image the LinkedIn field may stay empty; its text, possibly empty,
                // is still sent as the cv_linkedin parameter.
                if (!mIsCVPhotoEntered) {
                    // Resolves to the TextView/CharSequence overload; it shows the error text when
                    // the field is empty and hides the label as INVISIBLE otherwise, so the label
                    // keeps its space.
                    isCVLinkedInEmpty = checkEmptyField(mTxtCVLinkedIn, mTxtErrorCVLinkedIn, cvLinkedIn, R.string.error_message_cv_linkedin_empty);
                    if (isCVLinkedInEmpty) {
                        isFormValid = false;
                        mOffsetToScroll = mTxtCVLinkedIn.getTop();
                    }
                }

                // Each group's error label is shown when nothing is checked and hidden with GONE
                // otherwise; each failure overwrites the scroll target.
                if (contractTypeCheckedId == -1) {
                    isFormValid = false;
                    mTxtErrorContractType.setVisibility(View.VISIBLE);
                    mOffsetToScroll = mTxtContractType.getTop();
                } else {
                    mTxtErrorContractType.setVisibility(View.GONE);
                    // Radio button tags carry the value sent; for the function group the tag is
                    // the job title set in inflateRadioButton.
                    RadioButton checkedRadioButton = (RadioButton) mRadioGroupContractType.findViewById(contractTypeCheckedId);
                    if (checkedRadioButton != null) {
                        contractType = (String) checkedRadioButton.getTag();
                    }
                }

                if (functionTypeCheckedId == -1) {
                    isFormValid = false;
                    mTxtErrorFunctionType.setVisibility(View.VISIBLE);
                    mOffsetToScroll = mTxtFunctionType.getTop();
                } else {
                    mTxtErrorFunctionType.setVisibility(View.GONE);
                    RadioButton checkedRadioButton = (RadioButton) mRadioGroupFunctionType.findViewById(functionTypeCheckedId);
                    if (checkedRadioButton != null) {
                        functionType = (String) checkedRadioButton.getTag();
                    }
                }

                if (qualificationLevelCheckedId == -1) {
                    isFormValid = false;
                    mTxtErrorQualificationLevel.setVisibility(View.VISIBLE);
                    mOffsetToScroll = mTxtQualificationLevel.getTop();
                } else {
                    mTxtErrorQualificationLevel.setVisibility(View.GONE);
                    RadioButton checkedRadioButton = (RadioButton) mRadioGroupQualficationLevel.findViewById(qualificationLevelCheckedId);
                    if (checkedRadioButton != null) {
                        qualificationLevel = (String) checkedRadioButton.getTag();
                    }
                }

                if (nbYearsOfExperienceCheckedId == -1) {
                    isFormValid = false;
                    mTxtErrorNbYearsOfExperience.setVisibility(View.VISIBLE);
                    mOffsetToScroll = mTxtNbYearsOfExperience.getTop();
                } else {
                    mTxtErrorNbYearsOfExperience.setVisibility(View.GONE);
                    RadioButton checkedRadioButton = (RadioButton) mRadioGroupNbYearsOfExperience.findViewById(nbYearsOfExperienceCheckedId);
                    if (checkedRadioButton != null) {
                        nbYearsOfExperience = (String) checkedRadioButton.getTag();
                    }
                }


                // Both requests below run only when all four groups have a choice and, without an
                // image, the LinkedIn field is not empty.
                if (isFormValid) {
                    // Session token saved in preferences; it is passed to both setParams and
                    // uploadCVFile.
                    String token = PreferencesUtils.readString(mContext, "dorvatra_prefs", "gjoetgjtgiojt^g455465htyhoty566767");
                    // Five parameters are always sent in the same order: contract, function,
                    // qualification, experience, LinkedIn.
                    JSONArray arrayParams = new JSONArray();
                    ParamObject paramContract = new ParamObject("contract_type", contractType);
                    ParamObject paramFunction = new ParamObject("function", functionType);
                    ParamObject paramQualification = new ParamObject("qualification", qualificationLevel);
                    ParamObject paramExperience = new ParamObject("experience", nbYearsOfExperience);
                    ParamObject paramCVLinkedIn = new ParamObject("cv_linkedin", cvLinkedIn.toString());

                    // In the profile flow each parameter gets the id already stored in the loaded
                    // profile; -1 from getParameterId means no stored parameter, and the id is
                    // left unset.
                    if (mIsLaunchedFromMyProfile) {
                        int paramContractId = getParameterId("contract_type");
                        int paramFunctionId = getParameterId("function");
                        int paramQualificationId = getParameterId("qualification");
                        int paramExperienceId = getParameterId("experience");
                        int paramLinkedInId = getParameterId("cv_linkedin");

                        if (paramContractId != -1) {
                            paramContract.setId(paramContractId);
                        }
                        if (paramFunctionId != -1) {
                            paramFunction.setId(paramFunctionId);
                        }
                        if (paramQualificationId != -1) {
                            paramQualification.setId(paramQualificationId);
                        }
                        if (paramExperienceId != -1) {
                            paramExperience.setId(paramExperienceId);
                        }
                        if (paramLinkedInId != -1) {
                            paramCVLinkedIn.setId(paramLinkedInId);
                        }

                    }

                    // The JSON form of each ParamObject includes the id only if the ParamObject
                    // adds it; this code just sets it when one was found.
                    arrayParams.put(paramContract.getJSONObjectRepresentation());
                    arrayParams.put(paramFunction.getJSONObjectRepresentation());
                    arrayParams.put(paramQualification.getJSONObjectRepresentation());
                    arrayParams.put(paramExperience.getJSONObjectRepresentation());
                    arrayParams.put(paramCVLinkedIn.getJSONObjectRepresentation());
                    Log.i(TAG, "arrayParams : " + arrayParams.toString());

                    // One service object sends both the parameter request and the CV upload.
                    final CandidateWS ws = new CandidateWS(mContext);
                    // Cleared before the request so an upload success cannot navigate on the
                    // strength of an earlier save.
                    mIsParamsSaved = false;
                    // Offline, only a toast is shown; the upload branch below makes its own online
                    // check.
                    if (DorvaTraWS.isOnline(mContext)) {
                        ws.setParams(token, arrayParams, new OnNetworkOperationListener() {
                            @Override
                            public void onStart() {
                                Log.d(TAG, "onStart() setParams");
                                // Shown from onStart only if it is not already visible.
                                if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                                    mProgressDialog.show();
                                }
                            }

                            @Override
                            public void onFinish() {
                                Log.d(TAG, "onFinish() setParams");
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, String content) {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                Log.d(TAG, "onSuccess() setParams , statusCode : " + statusCode + ", content : " + content);
                                if (content != null && !TextUtils.isEmpty(content)) {
                                    // Echo output is stripped before the status check and error
                                    // code lookup, which parse the cleaned reply.
                                    String cleanContent = DorvaTraWS.cleanContentFromEchoMessages(content);
                                    if (DorvaTraWS.isRequestOK(cleanContent)) {
                                        Log.i(TAG, "Form is valid , Go to the forth Step of Sign up");
                                        mIsParamsSaved = true;
                                        // Navigation after setParams waits only on
                                        // mIsCVUploadFinished. That flag is false from the moment
                                        // the upload is sent until it finishes, so while an upload
                                        // runs, its own success navigates instead.
                                        if (mIsCVUploadFinished && !mIsLaunchedFromMyProfile) {
                                            // Replaces the fragment container with the fourth step
                                            // and adds the change to the back stack, so Back
                                            // returns to this form.
                                            ForthPhaseFragment forthPhaseFragment = new ForthPhaseFragment();
                                            FragmentTransaction transaction = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
                                            forthPhaseFragment.setArguments(mBundleSelectedCountry);
                                            transaction.replace(R.id.fragment_container, forthPhaseFragment);
                                            transaction.addToBackStack(null);
                                            transaction.commit();
                                            ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                            ((SignUpActivity) mContext).getmImgPhaseNumber().setImageResource(R.drawable.ic_inscription_phase_4);
                                        }

                                    } else {
                                        // An invalid_token error logs the user out and opens the
                                        // login screen; the error toast is shown for every failing
                                        // reply.
                                        String errorCode = DorvaTraWS.getErrorCode(cleanContent);
                                        if (!TextUtils.isEmpty(errorCode) && "invalid_token".equalsIgnoreCase(errorCode)) {
                                            Utils.logoutAndRedirectUserToLoginActivity(mContext);
                                        }
                                        Toast.makeText(mContext, "Erreur Param\u00e8tres : " + DorvaTraWS.getErrorCode(cleanContent), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable error, String content) {
                                // A transport failure only closes the dialog and logs;
                                // mIsParamsSaved stays false, so an upload success afterwards does
                                // not navigate.
                                error.printStackTrace();
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                Log.d(TAG, "onFailure() setParams called; content : " + content);
                            }
                        });
                    } else {
                        Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
                    }

                    // The upload starts only when the picked image's stream is ready. It runs
                    // alongside the setParams request, not after it, so the order in which the two
                    // responses arrive is not fixed.
                    if (mIsCVPhotoEntered) {
                        // The upload is attempted only while the picked image is ready; offline, a
                        // toast is shown instead.
                        if (DorvaTraWS.isOnline(mContext)) {
                            try {
                                // An earlier validation read the stream to its end.
                                mFileInputStream.getChannel().position(0);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Set false before the call so a setParams reply arriving before the
                            // upload's onStart waits for the upload instead of navigating.
                            mIsCVUploadFinished = false;
                            ws.uploadCVFile(token, "cv_file", mFileInputStream, new OnNetworkOperationListener() {
                                @Override
                                public void onStart() {
                                    Log.d(TAG, "onStart() uploadCVFile");
                                    mIsCVUploadStarted = true;
                                    mIsCVUploadFinished = false;
                                }

                                @Override
                                public void onFinish() {
                                    Log.d(TAG, "onFinish() uploadCVFile");
                                    // Marks the upload as done for any later setParams success,
                                    // whether the upload itself succeeded or not.
                                    mIsCVUploadFinished = true;
                                }

                                @Override
                                public void onSuccess(int statusCode, String content) {
                                    Log.d(TAG, "onSuccess() uploadCVFile , statusCode : " + statusCode + ", content : " + content);
                                    if (content != null && !TextUtils.isEmpty(content)) {
                                        // This check reads the raw reply, while the setParams
                                        // callback checks the echo-stripped one.
                                        if (DorvaTraWS.isRequestOK(content)) {
                                            // This is the path to the fourth step when the
                                            // setParams reply arrived while the upload was still
                                            // running; otherwise that reply navigates.
                                            if (mIsParamsSaved && !mIsLaunchedFromMyProfile) {
                                                Log.i(TAG, "Form is valid , CV Uploaded successfully");
                                                ForthPhaseFragment forthPhaseFragment = new ForthPhaseFragment();
                                                FragmentTransaction transaction = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
                                                forthPhaseFragment.setArguments(mBundleSelectedCountry);
                                                transaction.replace(R.id.fragment_container, forthPhaseFragment);
                                                transaction.addToBackStack(null);
                                                transaction.commit();
                                                ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                ((SignUpActivity) mContext).getmImgPhaseNumber().setImageResource(R.drawable.ic_inscription_phase_4);
                                            }

                                        } else {
                                            // Same invalid_token handling as setParams; other
                                            // errors are shown through Utils.displayErrorMessage
                                            // with the raw reply.
                                            String errorCode = DorvaTraWS.getErrorCode(content);
                                            if (!TextUtils.isEmpty(errorCode) && "invalid_token".equalsIgnoreCase(errorCode)) {
                                                Utils.logoutAndRedirectUserToLoginActivity(mContext);
                                            }
                                            Log.d(TAG, "uploadCVFile Error " + DorvaTraWS.getErrorMessage(content));
                                            Utils.displayErrorMessage(mContext, content);
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable error, String content) {
                                    // A transport failure shows the no-connection message whatever
                                    // the cause.
                                    error.printStackTrace();
                                    Log.d(TAG, "onFailure() uploadCVFile called; content : " + content);
                                    Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // Reached only when validation failed; the error labels changed above are
                    // already set.
                    Log.d(TAG, "scroll to offset : " + mOffsetToScroll);
                    if (mOffsetToScroll != -1) {
                        // The scroll waits for a global layout pass, which the visibility changes
                        // of the error labels request, so it runs after the form has been laid out
                        // again.
                        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            public void onGlobalLayout() {
                                // The listener removes itself at once, so the scroll happens a
                                // single time per failed validation.
                                mScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                // Posting runs the scroll after the current layout pass has
                                // finished.
                                mScrollView.post(new Runnable() {
                                    public void run() {
                                        mScrollView.fullScroll(View.FOCUS_UP);
                                        // The view scrolls to the top first and then 20 px above
                                        // the failing field's top, once: the listener removes
                                        // itself on the first layout pass after the validation.
                                        mScrollView.scrollTo(0, mOffsetToScroll - 20);
                                    }
                                });
                            }
                        });
                    }
                }
                break;

            case R.id.txt_type_contrat:
                // Tapping a section header toggles its group open or closed through the same
                // animation used after a choice.
                animateRadioGroupAppearance(mRadioGroupContractType, mImgArrowContractType);
                break;

            case R.id.txt_type_fonction:
                animateRadioGroupAppearance(mRadioGroupFunctionType, mImgArrowFunctionType);
                break;

            case R.id.txt_qualification_level:
                animateRadioGroupAppearance(mRadioGroupQualficationLevel, mImgArrowQualificationLevel);
                break;

            case R.id.txt_nb_years_experience:
                animateRadioGroupAppearance(mRadioGroupNbYearsOfExperience, mImgArrowNbYearsOfExperience);
                break;

            case R.id.txt_cv_library:
                // launch gallery to select photo
                Intent browseIntent = new Intent(Intent.ACTION_GET_CONTENT);
                // CATEGORY_OPENABLE limits the picker to content that openInputStream can open,
                // which onActivityResult relies on.
                browseIntent.addCategory(Intent.CATEGORY_OPENABLE);
                browseIntent.setType("image/*");
                ((Activity)mContext).startActivityForResult(browseIntent, REQUEST_CODE_BROWSE_PHOTOS);
                break;

            default:
                break;
        }
    }

    /**
     * Retrieve the appropriate parameter Id by the {@param typeParameter}
     *
     * @param typeParamter the parameter Type
     * @return
     *          the appropriate parameter Id by the {@param typeParamter}
     */
    private int getParameterId(final String typeParamter) {
        // Returns the stored id for one of five parameter names, matched case-insensitively; -1
        // when the host is not MyProfileActivity (the ClassCastException is caught), when no
        // profile is loaded, when that parameter is missing, or when the name matches none of the
        // five.
        try {
            MyProfileActivity profileActivity = (MyProfileActivity) mContext;
            if (profileActivity != null) {
                // The profile comes from the host activity; this fragment does not load it.
                Candidate profile = profileActivity.getUserProfile();
                if (profile != null) {
                    if ("contract_type".equalsIgnoreCase(typeParamter)) {
                        ParamObject contractParam = profile.getContractType();
                        if (contractParam != null) {
                            return contractParam.getId();
                        }
                    }
                    if ("qualification".equalsIgnoreCase(typeParamter)) {
                        ParamObject qualificationParam = profile.getQualificationLevel();
                        if (qualificationParam != null) {
                            return qualificationParam.getId();
                        }
                    }
                    if ("function".equalsIgnoreCase(typeParamter)) {
                        ParamObject functionParam = profile.getFunctionType();
                        if (functionParam != null) {
                            return functionParam.getId();
                        }
                    }
                    if ("experience".equalsIgnoreCase(typeParamter)) {
                        ParamObject experienceParam = profile.getNbOfYearsOfExperience();
                        if (experienceParam != null) {
                            return experienceParam.getId();
                        }
                    }
                    if ("cv_linkedin".equalsIgnoreCase(typeParamter)) {
                        ParamObject linkedInParam = profile.getLinkedInProfile();
                        if (linkedInParam != null) {
                            return linkedInParam.getId();
                        }
                    }
                }
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // Every path that finds no id ends here, and callers treat -1 as no stored id.
        return -1;
    }

    /**
     * Check the validity of the parameter {@param fieldValue}
     *
     * @param txtField
     *          the field to check
     * @param txtErrorField
     *          the error field which will contains the default message is the field is empty
     * @param fieldValue
     *          the value of the field
     * @param errorResId
     *          the default message to set in case of the field is empty
     * @return
     *          <code>true</code> if the field is empty
     *          <code>false</code> if not
     */
    private boolean checkEmptyField(EditText txtField, TextView txtErrorField, Editable fieldValue, int errorResId) {
        // TextUtils.isEmpty treats null and a zero-length value as empty: the label is then shown
        // with errorResId and true is returned; otherwise the label is hidden as INVISIBLE,
        // cleared, and false is returned.
        boolean isEmpty = false;
        if (TextUtils.isEmpty(fieldValue)) {
            txtErrorField.setVisibility(View.VISIBLE);
            txtErrorField.setText(errorResId);
            isEmpty = true;
        } else {
            txtErrorField.setVisibility(View.INVISIBLE);
            txtErrorField.setText("");
        }
        return isEmpty;
    }

    /**
     * Check the validity of the parameter {@param fieldValue}
     *
     * @param txtField
     *          the field to check
     * @param txtErrorField
     *          the error field which will contains the default message is the field is empty
     * @param fieldValue
     *          the value of the field
     * @param errorResId
     *          the default message to set in case of the field is empty
     * @return
     *          <code>true</code> if the field is empty
     *          <code>false</code> if not
     */
    private boolean checkEmptyField(TextView txtField, TextView txtErrorField, CharSequence fieldValue, int errorResId) {
        // Same rules as the Editable overload, for a plain TextView; onClick uses this one for the
        // LinkedIn field, e.g. an empty field shows the error and returns true.
        boolean isEmpty = false;
        if (TextUtils.isEmpty(fieldValue)) {
            txtErrorField.setVisibility(View.VISIBLE);
            txtErrorField.setText(errorResId);
            isEmpty = true;
        } else {
            txtErrorField.setVisibility(View.INVISIBLE);
            txtErrorField.setText("");
        }
        return isEmpty;
    }

    /**
     * Retrieve the list of Jobs in order to set it in the corresponding radio group
     */
    private void getListOfJobs() {
        // Offline, no request is sent and no message is shown; the function group keeps only the
        // buttons defined in the layout.
        JobWS ws = new JobWS(mContext);
        if (DorvaTraWS.isOnline(mContext)) {
            ws.getListOfJobs(new OnNetworkOperationListener() {
                @Override
                public void onStart() {
                    Log.d(TAG, "onStart() getListOfJobs");

                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "onFinish() getListOfJobs");
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    Log.d(TAG, "onSuccess() getListOfJobs :: statusCode : " + statusCode + ", content : " + content);
                    // Replies with no content are ignored; the echo-stripped reply is checked for
                    // status and then parsed.
                    if (content != null && !TextUtils.isEmpty(content)) {
                        String cleanContent = DorvaTraWS.cleanContentFromEchoMessages(content);
                        if (DorvaTraWS.isRequestOK(cleanContent)) {
                            try {
                                JSONObject json = new JSONObject(cleanContent);
                                Log.d(TAG, "json response : " + json);
                                // optJSONArray gives null when data is missing or not an array; a
                                // null or empty array leaves mListJobs and the group unchanged.
                                JSONArray arrayData = json.optJSONArray("data");
                                if (arrayData != null && arrayData.length() > 0) {
                                    // A fresh list on each success, so a repeated response does
                                    // not add to the previous list, although the buttons inserted
                                    // earlier remain in the group.
                                    mListJobs = new ArrayList<Job>();
                                    // optJSONObject returns null for entries that are not objects,
                                    // and those are skipped.
                                    for (int i = 0; i < arrayData.length(); i++) {
                                        JSONObject jsonJob = arrayData.optJSONObject(i);
                                        if (jsonJob != null) {
                                            Job job = new Job(jsonJob);
                                            mListJobs.add(job);
                                        }
                                    }
                                    // Buttons are inserted at their index in mListJobs, so skipped
                                    // entries leave no gaps; with 3 jobs they take positions 0, 1
                                    // and 2, ahead of any children from the layout.
                                    for (int i = 0; i < mListJobs.size(); i++) {
                                        Job job = mListJobs.get(i);
                                        Log.i(TAG, "Job " + (i + 1) + " : " + job.getId() + ", " + job.getTitle());
                                        inflateRadioButton(mRadioGroupFunctionType, i, job);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Same invalid_token handling as the other calls, followed by a toast
                            // with the error code.
                            String errorCode = DorvaTraWS.getErrorCode(cleanContent);
                            if (!TextUtils.isEmpty(errorCode) && "invalid_token".equalsIgnoreCase(errorCode)) {
                                Utils.logoutAndRedirectUserToLoginActivity(mContext);
                            }
                            Toast.makeText(mContext, "Error Jobs : " + DorvaTraWS.getErrorCode(cleanContent), Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onError(Throwable error, String content) {
                    // A transport failure is only logged, leaving the function group without
                    // inserted buttons.
                    error.printStackTrace();
                    Log.d(TAG, "onFailure() getListOfJobs called; content : " + content);

                }
            });

        }
    }

    /**
     * Builds one full-width row for a job and inserts it at index; a null job adds nothing.
     */
    protected void inflateRadioButton(final RadioGroup radioGroup, final int index, final Job job) {
        if (job != null) {
            final Resources res = mContext.getResources();
            ProximaNovaRegularRadioButton radioButton = new ProximaNovaRegularRadioButton(mContext);
            // An empty StateListDrawable removes the standard radio circle; the selector is drawn
            // on the right through the compound drawable instead.
            radioButton.setButtonDrawable(new StateListDrawable());
            radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.custom_radio_button_selector, 0);
            // 48 dp converted to pixels for the current screen, e.g. 96 px at density 2.0, then
            // truncated to int for the row height.
            float heightInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0F, res.getDisplayMetrics());
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, (int) heightInPixels);
            // Rows alternate background colours by index: 0, 2, 4 get white_bg_activities and 1,
            // 3, 5 get plain white.
            if (index % 2 == 0) {
                radioButton.setBackgroundColor(res.getColor(R.color.white_bg_activities));
            } else {
                radioButton.setBackgroundColor(res.getColor(android.R.color.white));
            }
            radioButton.setTextColor(res.getColor(R.color.gray_dark));
            // 4 dp of horizontal padding, e.g. 8 px at density 2.0; vertical padding is zero.
            float paddingInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F, res.getDisplayMetrics());
            radioButton.setPadding((int) paddingInPixels, 0, (int) paddingInPixels, 0);
            radioButton.setText(job.getTitle());
            // The tag equals the title, so the title is what validation sends as function and what
            // fillInformations matches.
            radioButton.setTag(job.getTitle());
            radioGroup.addView(radioButton, index, layoutParams);
        }
    }

    /**
     * Each of the four listeners logs the checked button and toggles its own group; a user choice
     * is made while the group is shown, so the toggle collapses it.
     */
    private RadioGroup.OnCheckedChangeListener mOnContractTypeCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            final RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
            Log.d(TAG, "radioGroup.getId() : " + group.getId() + ", checkedRadioButton : " + checkedRadioButton.getText());
            animateRadioGroupAppearance(mRadioGroupContractType, mImgArrowContractType);
        }
    };

    /**
     * Collapses the years-of-experience group after a choice.
     */
    private RadioGroup.OnCheckedChangeListener mOnNbOfYearsOfExperiencesCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            final RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
            Log.d(TAG, "radioGroup.getId() : " + group.getId() + ", checkedRadioButton : " + checkedRadioButton.getText());
            animateRadioGroupAppearance(mRadioGroupNbYearsOfExperience, mImgArrowNbYearsOfExperience);
        }
    };

    /**
     * Collapses the function group after a choice, including one among the buttons inserted from
     * the jobs response.
     */
    private RadioGroup.OnCheckedChangeListener mOnFunctionTypeCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            final RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
            Log.d(TAG, "radioGroup.getId() : " + group.getId() + ", checkedRadioButton : " + checkedRadioButton.getText());
            animateRadioGroupAppearance(mRadioGroupFunctionType, mImgArrowFunctionType);
        }
    };

    /**
     * Collapses the qualification group after a choice.
     */
    private RadioGroup.OnCheckedChangeListener mOnQualificationLevelCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            final RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
            Log.d(TAG, "radioGroup.getId() : " + group.getId() + ", checkedRadioButton : " + checkedRadioButton.getText());
            animateRadioGroupAppearance(mRadioGroupQualficationLevel, mImgArrowQualificationLevel);
        }
    };

    /**
     * Animate Radio Group appearance
     *
     * @param radioGroup   the radio group to appear/disappear
     * @param imgArrow the arrow to rotate
     */
    private void animateRadioGroupAppearance(final RadioGroup radioGroup, final ImageView imgArrow) {
        // Any visibility other than VISIBLE (GONE or INVISIBLE) leads to expanding; a visible
        // group collapses.
        Animation slideInAnimation;
        if (radioGroup.getVisibility() != View.VISIBLE) {
            Animation rotateArrow = AnimationUtils.loadAnimation(mContext, R.anim.anim_rotate_quart);
            // setFillAfter keeps the arrow at its rotated angle after the animation ends instead
            // of snapping back.
            rotateArrow.setFillAfter(true);
            imgArrow.startAnimation(rotateArrow);

            slideInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_top);
            // The group and each child are made visible before the slide starts so the slide-in
            // can be seen; the collapse path hid the children too.
            radioGroup.setVisibility(View.VISIBLE);
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                View child = radioGroup.getChildAt(i);
                child.setVisibility(View.VISIBLE);
            }
            slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            radioGroup.startAnimation(slideInAnimation);
        } else {
            // The reverse rotation returns the arrow to its starting angle.
            Animation rotateArrow = AnimationUtils.loadAnimation(mContext, R.anim.anim_rotate_quart_back);
            rotateArrow.setFillAfter(true);
            imgArrow.startAnimation(rotateArrow);

            // For the collapse, the group stays visible while it slides out.
            Animation slideOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_top);
            slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only when the slide-out ends are the group and its children set to GONE, so
                    // the animation can be seen before the section shrinks.
                    radioGroup.setVisibility(View.GONE);
                    for (int i = 0; i < radioGroup.getChildCount(); i++) {
                        View child = radioGroup.getChildAt(i);
                        child.setVisibility(View.GONE);
                    }
                }
            });
            radioGroup.startAnimation(slideOutAnimation);
        }
    }


    /**
     * Retrieve the radio button by the tag passed as a parameter found in the radio group and set it as checked
     *
     * @param contractType         the contract type to fill
     * @param functionType         the function type to fill
     * @param qualificationLevel   the qualification level to fill
     * @param nbYearsOfExperience  the number of years of experience to fill
     * @param linkedinProfile the linkedin profile to fill
     */
    public void fillInformations(String contractType, String functionType, String qualificationLevel, String nbYearsOfExperience, String linkedinProfile) {

        // Pre-checks the stored values by matching button tags; a value no button carries leaves
        // that group as it is, and a function checked before the jobs response arrives finds no
        // inserted button.
        RadioButton radioButtonContractType = getRadioButtonByTag(mRadioGroupContractType, contractType);
        if (radioButtonContractType != null) {
            radioButtonContractType.setChecked(true);
        }

        RadioButton radioButtonFunction = getRadioButtonByTag(mRadioGroupFunctionType, functionType);
        if (radioButtonFunction != null) {
            radioButtonFunction.setChecked(true);
        }

        RadioButton radioButtonQualificationLevel = getRadioButtonByTag(mRadioGroupQualficationLevel, qualificationLevel);
        if (radioButtonQualificationLevel != null) {
            radioButtonQualificationLevel.setChecked(true);
        }

        RadioButton radioButtonExperience = getRadioButtonByTag(mRadioGroupNbYearsOfExperience, nbYearsOfExperience);
        if (radioButtonExperience != null) {
            radioButtonExperience.setChecked(true);
        }

        // Null before onCreateView has run; the LinkedIn text is then not set.
        if (mTxtCVLinkedIn != null) {
            mTxtCVLinkedIn.setText(linkedinProfile);
        }

        // The listeners are attached only after the pre-checks above, so those setChecked calls do
        // not toggle the groups.
        mRadioGroupContractType.setOnCheckedChangeListener(mOnContractTypeCheckedChangeListener);
        mRadioGroupFunctionType.setOnCheckedChangeListener(mOnFunctionTypeCheckedChangeListener);
        mRadioGroupNbYearsOfExperience.setOnCheckedChangeListener(mOnNbOfYearsOfExperiencesCheckedChangeListener);
        mRadioGroupQualficationLevel.setOnCheckedChangeListener(mOnQualificationLevelCheckedChangeListener);
    }

    private RadioButton getRadioButtonByTag(RadioGroup radioGroup, String tag) {
        // findViewWithTag searches the group and its children, returning the first view whose tag
        // equals the given one; it is cast to RadioButton.
        RadioButton radioButton = (RadioButton) radioGroup.findViewWithTag(tag);
        return radioButton;
    }

    private void linkedInLogin() {
        // Without a valid session the SDK login starts; with one, the session is cleared instead.
        boolean isLoggedIn = isUserLoggedInLinkedIn();
        Log.d(TAG, "linkedInLogin() called, isLoggedIn : " + isLoggedIn);
        final LISessionManager sessionManager = LISessionManager.getInstance(mContext);
        if (!isLoggedIn) {
            // The SDK starts authorisation from the host activity with the scopes from buildScope,
            // and reports through the listener below.
            sessionManager.init((Activity) mContext, buildScope(),
                    new AuthListener() {
                        @Override
                        public void onAuthSuccess() {
                            // On success the access token is saved first, then the profile is
                            // requested.
                            Log.d(TAG, "onAuthSuccess() called");
                            setUpdateState();
                            getLIProfileInformation();

                        }

                        @Override
                        public void onAuthError(LIAuthError error) {
                            // A failure still runs setUpdateState, which saves a token only if the
                            // session has one, and then shows the SDK error.
                            Log.d(TAG, "onAuthError() called : " + error.toString());
                            setUpdateState();
                            Toast.makeText(mContext, "linkedin sign in failed " + error.toString(), Toast.LENGTH_LONG).show();
                        }
                    },
                    true);
        } else {
            // Clearing the session makes isUserLoggedInLinkedIn false afterwards.
            sessionManager.clearSession();
            setUpdateState();
        }
    }

    private void getLIProfileInformation() {
        // Requests name, public profile URL, picture, email and location of the signed-in member
        // through the SDK helper.
        APIHelper apiHelper = APIHelper.getInstance(mContext);
        apiHelper.getRequest(mContext, "https://api.linkedin.com/v1/people/~"
                + ":(first-name,last-name,public-profile-url,picture-url,email-address,location)", new ApiListener() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                JSONObject jsonResponse = apiResponse.getResponseDataAsJson();
                Log.d(TAG, "jsonResponse : " + jsonResponse);
                if (jsonResponse != null) {
                    // The profile is saved under the same preference key read in onCreateView, so
                    // a later view creation shows the URL locked.
                    LinkedInProfile linkedInProfile = new LinkedInProfile(jsonResponse);
                    if (linkedInProfile != null) {
                        PreferencesUtils.writeObject(mContext, "dorvatra_prefs", "frfzrmeflq\u00f9r,gae\u00f9gk", linkedInProfile);
                        Log.d(TAG, "linkedInProfile : " + linkedInProfile);
                        // After this the field shows the URL and ignores taps; unlike
                        // onCreateView, it is not disabled.
                        mTxtCVLinkedIn.setText(linkedInProfile.getProfileUrl());
                        mTxtCVLinkedIn.setClickable(false);
                        mTxtCVLinkedIn.setOnClickListener(null);
                    }
                }
            }

            @Override
            public void onApiError(LIApiError error) {
                // An API error is only logged; the field keeps its listener, so the user can try
                // again.
                Log.d(TAG, "onApiError() called. Error : " + error.toString());
            }
        });
    }

    private void setUpdateState() {
        Log.d(TAG, "setUpdateState() called");
        // The builder only forms the log line saying whether the session is valid.
        StringBuilder strBuilder = new StringBuilder();
        isUserLoggedInLinkedIn();
        LISessionManager sessionManager = LISessionManager.getInstance(mContext);
        LISession session = sessionManager.getSession();
        // Validity here is the SDK session's own check of its access token.
        boolean accessTokenValid = session.isValid();
        Log.d(TAG, "accessTokenValid : " + accessTokenValid);
        // The access token is stored only when there is one: a failed or cleared session has none.
        if (session.getAccessToken() != null) {
            // Saved under its own preference key, separate from the app's session token read in
            // onClick.
            PreferencesUtils.writeString(mContext, "dorvatra_prefs", "kfjlkfm,qlkf,mkefve", session.getAccessToken().toString());
        }
        strBuilder.append(accessTokenValid ? "you are online" : "You are offline");
        Log.d(TAG, strBuilder.toString());
    }

    /**
     * Reports whether the SDK's current session holds a valid access token; used when building the
     * view, before each login attempt and after authorisation.
     */
    private boolean isUserLoggedInLinkedIn() {
        LISessionManager sessionManager = LISessionManager.getInstance(mContext);
        LISession session = sessionManager.getSession();
        boolean accessTokenValid = session.isValid();
        return accessTokenValid;
    }

    // Build the list of member permissions our LinkedIn session requires

    private static Scope buildScope() {
        // Email address, full profile and contact info are requested together on each login
        // attempt.
        return Scope.build(Scope.R_EMAILADDRESS, Scope.R_FULLPROFILE, Scope.R_CONTACTINFO);
    }

}
