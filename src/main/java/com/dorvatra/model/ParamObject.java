/*
 * Holds one typed user parameter as an id, a type string and a value string, with the TYPE_
 * constants naming the known types. It can be built directly, with or without an id, or from a
 * JSON object. getJSONObjectRepresentation writes the same three keys back out, so an object read
 * from JSON can be sent again in the same shape.
 */
package com.dorvatra.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamObject implements Serializable{

    /********************************************************
     *
     *  CLASS FIELDS
     *
     ********************************************************/
    private static final long serialVersionUID = 1L;

    public static final String TAG = "ParamObject";

    /**
     * For user experience
     */
    public static final String TYPE_EXPERIENCE = "experience";

    /**
     * For user qualification
     */
    public static final String TYPE_QUALIFICATION = "qualification";

    /**
     * For user functions
     */
    public static final String TYPE_FUNCTION = "function";

    /**
     * For contract type
     */
    public static final String TYPE_CONTRACT_TYPE = "contract_type";

    /**
     * For city
     */
    public static final String TYPE_CITY = "city";

    /**
     * For cv file
     */
    public static final String TYPE_CV_FILE = "cv_file";


    /**
     * For linkedIn cv link
     */
    public static final String TYPE_CV_LINKEDIN = "cv_linkedin";

    // JSON params
    public static final String JSON_ID = "id";
    /**
     * These keys are used both by the JSON constructor and by getJSONObjectRepresentation, so
     * renaming one changes reading and writing together.
     */
    public static final String JSON_TYPE = "type";
    public static final String JSON_VALUE = "value";

    private int mId;
    private String mType;
    private String mValue;

    /********************************************************
     *
     *  CONSTRUCTORS
     *
     ********************************************************/

    public ParamObject(int id, String type, String value) {
        mId = id;
        mType = type;
        mValue = value;
    }

    public ParamObject(String type, String value) {
        // The id is set to 0, and getJSONObjectRepresentation still writes it out as 0.
        mId = 0;
        mType = type;
        mValue = value;
    }

    public ParamObject(JSONObject json) {
        if(json != null) {

            if(!json.isNull(JSON_ID)) {

                // The id is read as text and then parsed, so both 7 and "7" give 7; text that is
                // not a whole number throws NumberFormatException out of the constructor.
                String id = json.optString(JSON_ID);
                mId = Integer.valueOf(id);

            }

            if(!json.isNull(JSON_TYPE)) {

                mType = json.optString(JSON_TYPE);

            }

            if(!json.isNull(JSON_VALUE)) {

                mValue = json.optString(JSON_VALUE);

            }
        }
    }

    /**
     * Builds a new JSONObject from the current fields on each call. JSONObject.put with a null
     * value removes the key, so a null type or value is left out of the result rather than written
     * as null.
     */
    public JSONObject getJSONObjectRepresentation() {

        JSONObject json = new JSONObject();

        try {

            json.put(JSON_ID, mId);
            json.put(JSON_TYPE, mType);
            json.put(JSON_VALUE, mValue);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /********************************************************
     *
     *  GETTERS & SETTERS
     *
     ********************************************************/
    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String mValue) {
        this.mValue = mValue;
    }
}
