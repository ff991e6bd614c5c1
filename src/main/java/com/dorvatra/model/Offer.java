/*
 * Models one job offer parsed from a JSON object. The JSON constructor reads each key only when it
 * is present and not JSON null. It copies ints and strings directly, turns the favourite flag into
 * a boolean, hands the country, city and company sub-objects to their own constructors, and parses
 * the publication date text into a Date. Fields it skips keep their Java defaults. The getters and
 * setters then read and replace fields with no further checks.
 */
package com.dorvatra.model;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class Offer implements Serializable {

    /********************************************************
     *
     *  CLASS FIELDS
     *
     ********************************************************/
    private static final long serialVersionUID = -3455482791295968533L;

    /**
     * Log tag used when the constructor logs the city object.
     */
    public static final String TAG = "Offer";

    /**
     * Key names the JSON constructor looks up; each must match the incoming field name exactly, or
     * the matching field stays at its default.
     */
    public static final String JSON_ID = "id";
    public static final String JSON_CODE = "code";
    public static final String JSON_TITLE = "title";
    public static final String JSON_COUNTRY = "country";
    public static final String JSON_CITY = "city";
    public static final String JSON_COMPANY = "company";
    public static final String JSON_JOB = "job";
    public static final String JSON_SHORT_DESCRIPTION = "short_desc";
    public static final String JSON_DESCRIPTION = "description";
    public static final String JSON_ORDER = "order";
    public static final String JSON_PUBLICATION_DATE = "publication_date";
    public static final String JSON_CONTRACT_TYPE = "contract_type";
    public static final String JSON_IS_FAVORITE = "is_favorite";

    /**
     * Pattern for the publication date text: four-digit year, month and day separated by dashes, a
     * space, then 24-hour hours, minutes and seconds separated by colons.
     */
    private static final String DATE_FORMAT_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    /**
     * Stays 0 when the id key is missing or null.
     */
    private int mId;
    private String mCode;
    private String mTitle;
    private Country mCountry;
    private City mCity;
    private String mJob;
    private String mShortDescription;
    private String mDescription;
    private int mOrder;
    /**
     * Null when the date was absent, empty or failed to parse.
     */
    private Date mPublicationDate;
    private String mContractType;
    /**
     * True only when the JSON is_favorite value reads as 1, false otherwise or when absent.
     */
    private boolean mIsFavorite;
    private Company mCompany;

    /********************************************************
     *
     *  CONSTRUCTORS
     *
     ********************************************************/

    public Offer() {
    }

    /**
     * A null argument leaves every field at its default. isNull is true both for a missing key and
     * for a JSON null, so either case skips that field. Each block sets a different field, so
     * their order does not matter.
     */
    public Offer(JSONObject json) {
        if (json != null) {

            if(!json.isNull(JSON_ID)) {

                // optInt coerces a numeric string, so "42" gives 42, and yields 0 for text that
                // isn't a number.
                mId = json.optInt(JSON_ID);

            }

            if(!json.isNull(JSON_CODE)) {

                // optString turns a non-string value into text, so a numeric code 7 is stored as
                // "7".
                mCode = json.optString(JSON_CODE);

            }

            if(!json.isNull(JSON_TITLE)) {

                mTitle = json.optString(JSON_TITLE);

            }

            if(!json.isNull(JSON_COUNTRY)) {

                // optJSONObject returns null when the value is not an object, such as a plain
                // string, which is why the result is checked before building the Country.
                JSONObject jsonCountry = json.optJSONObject(JSON_COUNTRY);

                if (jsonCountry != null) {

                    mCountry = new Country(jsonCountry);

                }

            }

            if(!json.isNull(JSON_CITY)) {

                JSONObject jsonCity = json.optJSONObject(JSON_CITY);

                // Logs the nested city object at info level, or null when the value wasn't an
                // object.
                Log.i(TAG, "city : " + jsonCity);

                if (jsonCity != null) {

                    mCity = new City(jsonCity);

                }

            }

            if(!json.isNull(JSON_COMPANY)) {

                // Like Country and City, the Company is built from its own sub-object, and a
                // non-object value leaves the field null.
                JSONObject jsonCompany = json.optJSONObject(JSON_COMPANY);

                if (jsonCompany != null) {

                    mCompany = new Company(jsonCompany);

                }

            }

            if(!json.isNull(JSON_JOB)) {

                mJob = json.optString(JSON_JOB);

            }

            if(!json.isNull(JSON_SHORT_DESCRIPTION)) {

                mShortDescription = json.optString(JSON_SHORT_DESCRIPTION);

            }

            if(!json.isNull(JSON_DESCRIPTION)) {

                mDescription = json.optString(JSON_DESCRIPTION);

            }

            if(!json.isNull(JSON_CONTRACT_TYPE)) {

                mContractType = json.optString(JSON_CONTRACT_TYPE);

            }

            if(!json.isNull(JSON_IS_FAVORITE)) {

                // Reading with default 0 and comparing to 1 means that 1 or "1" marks a favourite,
                // while 0, 2 or unparseable text do not.
                int favorite = json.optInt(JSON_IS_FAVORITE, 0);
                mIsFavorite = (favorite == 1);

            }

            if(!json.isNull(JSON_ORDER)) {

                mOrder = json.optInt(JSON_ORDER);

            }

            if(!json.isNull(JSON_PUBLICATION_DATE)) {

                // Read as a string so that an empty value can be skipped before parsing.
                String publicationDate = json.optString(JSON_PUBLICATION_DATE);

                if (!TextUtils.isEmpty(publicationDate)) {
                    // A new formatter per call avoids any shared SimpleDateFormat state; the text
                    // is interpreted in the device's default locale and time zone.
                    SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT_YYYY_MM_DD_HH_MM_SS, Locale.getDefault());

                    try {
                        // On ParseException the stack trace is printed and mPublicationDate stays
                        // null, so callers of getPublicationDate must handle null.
                        mPublicationDate = formatter.parse(publicationDate);
                        System.out.println("publicationDate : " + mPublicationDate.toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }


            }
        }
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public City getCity() {
        return mCity;
    }

    public void setCity(City city) {
        mCity = city;
    }

    public Country getCountry() {
        return mCountry;
    }

    public void setCountry(Country country) {
        mCountry = country;
    }

    public String getJob() {
        return mJob;
    }

    public void setJob(String job) {
        mJob = job;
    }

    public String getShortDescription() {
        return mShortDescription;
    }

    public void setShortDescription(String shortDescription) {
        mShortDescription = shortDescription;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    /**
     * Returns the stored Date itself, so changing it through the result also changes this offer.
     */
    public Date getPublicationDate() {
        return mPublicationDate;
    }

    public void setPublicationDate(Date publicationDate) {
        mPublicationDate = publicationDate;
    }

    public String getContractType() {
        return mContractType;
    }

    public void setContractType(String contractType) {
        mContractType = contractType;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        mIsFavorite = isFavorite;
    }

    public Company getCompany() {
        return mCompany;
    }

    public void setCompany(Company company) {
        mCompany = company;
    }
}
