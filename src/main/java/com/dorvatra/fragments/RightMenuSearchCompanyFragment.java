/*
 * Runs the right sliding-menu panel used to filter a company search: a keyword box plus three
 * collapsible radio lists for countries, cities and fields. onCreateView inflates the layout, and
 * initViews binds the views and registers this fragment as their click and check listener.
 * onViewCreated then either requests countries and fields from the web services or rebuilds the
 * radio buttons from lists already held. Checking a country refills the city list from that
 * country's cities. The search button hands only the keyword to the fragment in the main container
 * and then toggles the sliding menu.
 */
package com.dorvatra.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.dorvatra.activities.BaseActivity;
import com.dorvatra.app.R;
import com.dorvatra.callback.OnNetworkOperationListener;
import com.dorvatra.model.City;
import com.dorvatra.model.Country;
import com.dorvatra.model.Field;
import com.dorvatra.model.Job;
import com.dorvatra.utils.Utils;
import com.dorvatra.view.ProximaNovaRegularRadioButton;
import com.dorvatra.ws.CountryWS;
import com.dorvatra.ws.FieldWS;
import com.dorvatra.ws.DorvaTraWS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RightMenuSearchCompanyFragment extends Fragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Log tag; getName gives the fully qualified class name.
     */
    public static final String TAG = RightMenuSearchCompanyFragment.class.getName();

    /**
     * Set in onAttach, or from getActivity in onCreate or onCreateView if still null. onClick
     * casts it to FragmentActivity, BaseActivity and SlidingFragmentActivity, so the host must be
     * all three.
     */
    private Context mContext;

    /**
     * Root of the inflated layout; initViews looks every child up inside it, so it must be
     * assigned first.
     */
    private View mView;
    private EditText mTxtKeyword;
    private TextView mTxtCountry;
    private TextView mTxtCity;
    private TextView mTxtField;

    /**
     * Children are built by inflateRadioButton, and each button's tag holds its model object. The
     * city group is emptied and refilled whenever a country is checked.
     */
    private RadioGroup mRadioGroupCountries;
    private RadioGroup mRadioGroupCities;
    private RadioGroup mRadioGroupFields ;

    /**
     * Each arrow rotates to show whether its group is open; animateRadioGroupAppearance drives it
     * together with the group.
     */
    private ImageView mImgArrowCountries;
    private ImageView mImgArrowCities;
    private ImageView mImgArrowFields;

    private ImageButton mBtnClose;
    private Button mBtnSearch;

    /**
     * Stays null until a response with a non-empty "data" array arrives. It lives on the fragment,
     * not the view, so it outlasts a recreated view.
     */
    private List<Country> mListCountries;
    /**
     * Elements are read back as Job in getListOfFields, so Field must be assignable to Job.
     */
    private List<Field> mListFields;

    /**
     * Runs before onCreate, so mContext is normally set before any later callback.
     */
    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach() called");
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate() called");
        super.onCreate(savedInstanceState);

        if (mContext == null) {
            mContext = getActivity();
        }
    }

    /**
     * These lifecycle overrides only log and call super; nothing is saved to or restored from the
     * Bundle, so selections and typed keywords are not kept across recreation.
     */
    @Override
    public void onResume() {
        Log.v(TAG, "onResume() called");
        super.onResume();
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
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState() called");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated() called");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container.
     * initViews needs mView, so it runs after the inflate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView() called");

        if (mContext == null) {
            mContext = getActivity();
        }

        mView = inflater.inflate(R.layout.fragment_right_menu_search_company, container, false);
        initViews();
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated() called");
        super.onViewCreated(view, savedInstanceState);

        // Fetches run only while a list is still null or empty; a view recreated later is filled
        // from the lists already held. A response with an empty "data" array never assigns the
        // list, so the next onViewCreated asks again.
        if (mListFields == null || mListFields.isEmpty()) {
            // Fields are requested before countries, but neither request waits for the other.
            // Either callback may finish first.
            getListOfFields();
        } else {
            // Each index decides the insert position in the group and the row's alternating
            // background. The city group is not rebuilt here; it stays empty until a country is
            // checked again.
            for (int i = 0; i < mListFields.size(); i++) {
                inflateRadioButton(mRadioGroupFields, i, mListFields.get(i), "Field");
            }
        }

        if (mListCountries == null || mListCountries.isEmpty()) {
            getListOfCountries();
        } else {
            for (int i = 0; i < mListCountries.size(); i++) {
                inflateRadioButton(mRadioGroupCountries, i, mListCountries.get(i), "Country");
            }
        }
    }

    /**
     * Every ID used here must exist in fragment_right_menu_search_company, or the setter calls
     * that follow would meet a null view.
     */
    protected void initViews() {
        Log.d(TAG, "initViews called");

        mTxtCountry = (TextView) mView.findViewById(R.id.txt_country);
        mTxtCity = (TextView) mView.findViewById(R.id.txt_city);
        mTxtField = (TextView) mView.findViewById(R.id.txt_field);

        mRadioGroupCities = (RadioGroup) mView.findViewById(R.id.radio_group_cities);
        mRadioGroupCountries = (RadioGroup) mView.findViewById(R.id.radio_group_countries);
        mRadioGroupFields = (RadioGroup) mView.findViewById(R.id.radio_group_fields );

        mImgArrowCountries = (ImageView) mView.findViewById(R.id.img_arrow_country);
        mImgArrowCities = (ImageView) mView.findViewById(R.id.img_arrow_city);
        mImgArrowFields = (ImageView) mView.findViewById(R.id.img_arrow_field);

        mTxtKeyword = (EditText) mView.findViewById(R.id.txt_keyword);
        mBtnClose = (ImageButton) mView.findViewById(R.id.btn_toggle_right_menu);
        mBtnSearch = (Button) mView.findViewById(R.id.btn_search);

        // Label and arrow are both clickable and share a case in onClick, so tapping either
        // toggles the same group.
        mTxtCountry.setClickable(true);
        mTxtCity.setClickable(true);
        mTxtField.setClickable(true);
        mImgArrowCities.setClickable(true);
        mImgArrowCountries.setClickable(true);
        mImgArrowFields.setClickable(true);

        mTxtCountry.setOnClickListener(this);
        mTxtCity.setOnClickListener(this);
        mTxtField.setOnClickListener(this);
        mImgArrowCountries.setOnClickListener(this);
        mImgArrowCities.setOnClickListener(this);
        mImgArrowFields.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);

        // Every check change in the three groups is routed to onCheckedChanged, which tells them
        // apart by group ID.
        mRadioGroupCountries.setOnCheckedChangeListener(this);
        mRadioGroupCities.setOnCheckedChangeListener(this);
        mRadioGroupFields.setOnCheckedChangeListener(this);
    }

    /**
     * Dispatches on the clicked view's ID. Label and arrow IDs fall through to the same case.
     */
    @Override
    public void onClick(final View v) {
        Log.d(TAG, "onClick() called");

        switch (v.getId()) {

            case R.id.txt_country:
            case R.id.img_arrow_country:
                Log.d(TAG, "layout country clicked");
                animateRadioGroupAppearance(mRadioGroupCountries,  mImgArrowCountries );
                break;

            case R.id.txt_city:
            case R.id.img_arrow_city:
                Log.d(TAG, "layout city clicked");
                animateRadioGroupAppearance(mRadioGroupCities , mImgArrowCities);
                break;

            case R.id.txt_field:
            case R.id.img_arrow_field:
                Log.d(TAG, "layout field clicked");
                animateRadioGroupAppearance(mRadioGroupFields,  mImgArrowFields );
                break;

            case R.id.btn_search:
                Log.d(TAG, "Seacrh button clicked");
                // Looks up whatever fragment sits in R.id.fragment_container. Only the keyword
                // text is forwarded; the checked country, city and field are not read here.
                GridCompaniesFragment gridCompaniesFragment = (GridCompaniesFragment)
                        ((FragmentActivity) mContext).getSupportFragmentManager().
                                findFragmentById(R.id.fragment_container);

                if (gridCompaniesFragment != null) {
                    String keyword = mTxtKeyword.getText().toString();
                    gridCompaniesFragment.searchCompanies(keyword);
                } else {
                    Log.d(TAG, "gridCompaniesFragment is null");
                }

                ((BaseActivity) mContext).toggle(); // close right menu
                break;

            case R.id.btn_toggle_right_menu:
                SlidingMenu sm = ((SlidingFragmentActivity) mContext).getSlidingMenu();
                // Toggles only while the secondary (right) menu is open, so a click while it is
                // hidden changes nothing.
                if (sm.isSecondaryMenuShowing()) {
                    sm.toggle(true);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Receives check changes from all three groups.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // checkedId comes from the group, and a cleared group reports -1. The lookup can then
        // return null, which the country branch guards against.
        RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);

        switch (group.getId()) {

            case R.id.radio_group_countries:
                if (checkedRadioButton != null) {
                    // The tag is the Country set by inflateRadioButton. It is null when that
                    // button was built without a title.
                    Country checkedCountry = (Country) checkedRadioButton.getTag();
                    if (checkedCountry != null) {
                        Log.d(TAG, "checkedCountry : " + checkedCountry.getName());
                        List<City> listCities = checkedCountry.getCities();

                        // Update cities radio group
                        mRadioGroupCities.removeAllViews();
                        for (int i = 0; i < listCities.size(); i++) {
                            City city = listCities.get(i);
                            Log.i(TAG, "City " + (i + 1) + " : " + city.getId() + ", " + city.getName());
                            inflateRadioButton(mRadioGroupCities, i, city, "City");
                        }

                        // animate radio group collapse
                        animateRadioGroupAppearance(mRadioGroupCountries, mImgArrowCountries);
                    }
                }
                break;

            case R.id.radio_group_cities:
                // animate radio group collapse
                animateRadioGroupAppearance(mRadioGroupCities, mImgArrowCities);
                break;

            case R.id.radio_group_fields:
                // animate radio group collapse
                animateRadioGroupAppearance(mRadioGroupFields, mImgArrowFields);
                break;

            default:
                break;
        }
    }

    /**
     * Does nothing when DorvaTraWS.isOnline is false. mListCountries then stays null, so the next
     * onViewCreated tries again.
     */
    private void getListOfCountries() {
        CountryWS ws = new CountryWS(mContext);
        if (DorvaTraWS.isOnline(mContext)) {
            ws.getListOfCountries(new OnNetworkOperationListener() {
                @Override
                public void onStart() {
                    Log.d(TAG, "onStart() getListOfCountries");
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "onFinish() getListOfCountries");
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    Log.d(TAG, "onSuccess() getListOfCountries :: statusCode : " + statusCode + ", content : " + content);

                    // A null or empty body skips all handling, and nothing is shown to the user.
                    if (content != null && !TextUtils.isEmpty(content)) {
                        content = DorvaTraWS.cleanContentFromEchoMessages(content);
                        if (DorvaTraWS.isRequestOK(content)) {
                            try {
                                JSONObject json = new JSONObject(content);
                                Log.d(TAG, "json response : " + json);
                                JSONArray arrayData = json.optJSONArray("data");

                                if (arrayData != null && arrayData.length() > 0) {
                                    // A fresh list replaces any earlier one before the entries are
                                    // parsed.
                                    mListCountries = new ArrayList<>();

                                    for (int i = 0; i < arrayData.length(); i++) {
                                        // Entries that are not JSON objects give null here and are
                                        // skipped. For example, data [obj, "x", obj] yields two
                                        // countries, which get indices 0 and 1 and so alternate
                                        // backgrounds.
                                        JSONObject jsonCountry = arrayData.optJSONObject(i);
                                        if (jsonCountry != null) {
                                            Country country = new Country(jsonCountry);
                                            mListCountries.add(country);
                                        }
                                    }

                                    // print contents of mListCountries
                                    for (int i = 0; i < mListCountries.size(); i++) {
                                        Country c = mListCountries.get(i);
                                        Log.i(TAG, "Country " + (i + 1) + " : " + c.getId() + ", " + c.getName());

                                        ArrayList<City> citiesOfCountry = c.getCities();
                                        if (citiesOfCountry == null || citiesOfCountry.isEmpty()) {
                                            Log.i(TAG, "------------ this country does not have any city");
                                        } else {
                                            for (City city : citiesOfCountry) {
                                                Log.i(TAG, "-------- city = " + city.getId() + ", " + city.getName());
                                            }
                                        }
                                    }

                                    // Populate radio groups with data
                                    for (int i = 0; i < mListCountries.size(); i++) {
                                        Country country = mListCountries.get(i);
                                        Log.i(TAG, "Country " + (i + 1) + " : " + country.getId() + ", " + country.getName());
                                        inflateRadioButton(mRadioGroupCountries, i, country, "Country");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // For countries, only an "invalid_token" code, compared without case,
                            // leads to logout and a toast. Any other error code is silent here.
                            String errorCode = DorvaTraWS.getErrorCode(content);

                            if (!TextUtils.isEmpty(errorCode) && "invalid_token".equalsIgnoreCase(errorCode)) {
                                Utils.logoutAndRedirectUserToLoginActivity(mContext);
                                Toast.makeText(mContext, "Error while getting countries, Request is Not OK : " + DorvaTraWS.getErrorCode(content), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

                // Failures only log; the list and radio groups are left as they were.
                @Override
                public void onError(Throwable error, String content) {
                    error.printStackTrace();
                    Log.d(TAG, "onFailure() get countries called; content : " + content);
                }
            });
        }
    }

    /**
     * Follows the same online check, cleaning, parsing and null-skip rules as getListOfCountries,
     * but fills mListFields and the field group.
     */
    private void getListOfFields() {
        FieldWS ws = new FieldWS(mContext);
        if (DorvaTraWS.isOnline(mContext)) {
            ws.getListOfFields(new OnNetworkOperationListener() {
                @Override
                public void onStart() {
                    Log.d(TAG, "onStart() getListOfFields");
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "onFinish() getListOfFields");
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    Log.d(TAG, "onSuccess() getListOFields :: statusCode : " + statusCode + ", content : " + content);

                    if (content != null && !TextUtils.isEmpty(content)) {
                        content = DorvaTraWS.cleanContentFromEchoMessages(content);
                        if (DorvaTraWS.isRequestOK(content)) {
                            try {
                                JSONObject json = new JSONObject(content);
                                Log.d(TAG, "json response : " + json);
                                JSONArray arrayData = json.optJSONArray("data");

                                if (arrayData != null && arrayData.length() > 0) {
                                    mListFields = new ArrayList<>();

                                    for (int i = 0; i < arrayData.length(); i++) {
                                        JSONObject jsonField = arrayData.optJSONObject(i);
                                        if (jsonField != null) {
                                            Field field = new Field(jsonField);
                                            mListFields.add(field);
                                        }
                                    }

                                    // Populate radio groups with data
                                    for (int i = 0; i < mListFields.size(); i++) {
                                        // Read through the Job type; the title comes from
                                        // getTitle, not a name.
                                        Job field = mListFields.get(i);
                                        Log.i(TAG, "Field " + (i + 1) + " : " + field.getId() + ", " + field.getTitle());
                                        inflateRadioButton(mRadioGroupFields, i, field, "Field");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Unlike the country request, a toast is shown for every failed
                            // response. Logout happens only for "invalid_token".
                            String errorCode = DorvaTraWS.getErrorCode(content);

                            if (!TextUtils.isEmpty(errorCode) && "invalid_token".equalsIgnoreCase(errorCode)) {
                                Utils.logoutAndRedirectUserToLoginActivity(mContext);
                            }
                            Toast.makeText(mContext, "Erreur : " + DorvaTraWS.getErrorCode(content), Toast.LENGTH_LONG).show();

                        }
                    }
                }

                // Only logs; mListFields keeps its previous value, null or a full list.
                @Override
                public void onError(Throwable error, String content) {
                    error.printStackTrace();
                    Log.d(TAG, "onFailure() getListOfFields called; content : " + content);
                }
            });
        }
    }

    /**
     * Builds one styled row and inserts it at index. index must not exceed the group's child
     * count, or addView throws. type must match obj's class, or the cast below fails. A null obj
     * adds nothing.
     */
    protected void inflateRadioButton(RadioGroup radioGroup, int index, Object obj, String type) {
        if (obj != null) {
            Resources res = mContext.getResources();

            ProximaNovaRegularRadioButton radioButton = new ProximaNovaRegularRadioButton(mContext);

            // Remove default appearance of RadioButton, i.e. remove its circle
            radioButton.setButtonDrawable(new StateListDrawable());
            radioButton.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0,
                    R.drawable.custom_radio_button_selector,
                    0);

            // applyDimension multiplies dp by the screen density. For example, 48dp at density 1.5
            // gives 72px, and at 2.0 gives 96px. The int cast below drops any fraction.
            float heightInPixels = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    48,
                    res.getDisplayMetrics() );

            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    (int) heightInPixels);

            // alternate row background color
            if (index % 2 == 0) {
                radioButton.setBackgroundColor(res.getColor(R.color.white_bg_activities));
            } else {
                radioButton.setBackgroundColor(res.getColor(android.R.color.white));
            }

            radioButton.setTextColor(res.getColor(R.color.gray_dark));

            // 4dp of horizontal padding, for example 8px at density 2.0. Vertical padding is zero.
            float paddingInPixels = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    4,
                    res.getDisplayMetrics() );

            radioButton.setPadding((int)paddingInPixels, 0, (int) paddingInPixels, 0);

            String title = null;

            // Fields show their title; countries and cities show their name. Any other type string
            // leaves title null.
            if (TextUtils.equals(type, "Field")) {
                Field field = (Field) obj;
                title = field.getTitle();
            } else if (TextUtils.equals(type, "Country")) {
                Country country = (Country) obj;
                title = country.getName();
            } else if (TextUtils.equals(type, "City")) {
                City city = (City) obj;
                title = city.getName();
            }

            // With a null title the button is still added, but with no text and no tag.
            // onCheckedChanged then finds a null tag and ignores the country pick.
            if (title != null) {
                radioButton.setText(title);
                radioButton.setTag(obj);
            }

            radioGroup.addView(radioButton, index, layoutParams);
        }
    }

    /**
     * Toggles the group based only on its current visibility. It shows the group when not VISIBLE
     * and hides it otherwise.
     */
    private void animateRadioGroupAppearance(final RadioGroup radioGroup, ImageView imgArrow) {
        if (radioGroup.getVisibility() != View.VISIBLE) { // show radio group
            Log.d(TAG, "radioGroup is not visible, show it with side in animation");

            // rotate arrow for expanding
            Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_rotate_quart);
            // View animations do not change the view's real properties. fillAfter keeps the arrow
            // drawn in its rotated end position.
            rotateAnimation.setFillAfter(true);
            imgArrow.startAnimation(rotateAnimation);

            // show another animation for translation in Y
            Animation slideInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_top);
            // Made visible before the animation starts so the slide-in is drawn.
            radioGroup.setVisibility(View.VISIBLE);
            radioGroup.startAnimation(slideInAnimation);
        } else { // hide radio group
            Log.d(TAG, "radioGroup is visible, hide it with side out animation");

            // rotate arrow back for collapsing
            Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_rotate_quart_back);
            rotateAnimation.setFillAfter(true);
            imgArrow.startAnimation(rotateAnimation);

            // The group stays VISIBLE until the slide-out ends, so a second tap during it takes
            // this hide branch again.
            Animation slideOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_top);
            slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation a) {
                }
                public void onAnimationRepeat(Animation a) {
                }
                public void onAnimationEnd(Animation a) {
                    // hide radio group at the end of the animation
                    radioGroup.setVisibility(View.GONE);
                }});
            radioGroup.startAnimation(slideOutAnimation);
        }
    }
}
