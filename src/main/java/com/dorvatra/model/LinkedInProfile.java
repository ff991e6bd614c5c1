/*
 * Reads a serializable profile with first and last name, email address, public profile address and
 * picture address from a JSON object whose keys are camelCase, unlike the other models. It has
 * only the JSON constructor, so every instance starts from a JSON object, and a null object gives
 * an instance with all fields null.
 */
package com.dorvatra.model;

import java.io.Serializable;

import org.json.JSONObject;

public class LinkedInProfile implements Serializable
{

	private static final long serialVersionUID = 3498565537759370665L;

	private String mFirstName;
	
	private String mLastName;
	
	private String mEmailAddress;
	
	private String mProfileUrl;
	
	private String mPictureUrl;
	
	public static final String JSON_FIRST_NAME = "firstName";
	
	public static final String JSON_LAST_NAME = "lastName";
	
	public static final String JSON_EMAIL_ADDRESS = "emailAddress";
	
	public static final String JSON_PROFILE_URL = "publicProfileUrl";
	
	public static final String JSON_PICTURE_URL = "pictureUrl";
	
	/**
	 * Each field is copied only when its key is present and not JSON null; a non-string value is
	 * stored as its text form through optString.
	 */
	public LinkedInProfile(JSONObject json)
	{
		if(json!=null)
		{
			if(!json.isNull(JSON_FIRST_NAME))
			{
				mFirstName = json.optString(JSON_FIRST_NAME);
			}
			
			if(!json.isNull(JSON_LAST_NAME))
			{
				mLastName = json.optString(JSON_LAST_NAME);
			}
			
			if(!json.isNull(JSON_EMAIL_ADDRESS))
			{
				mEmailAddress = json.optString(JSON_EMAIL_ADDRESS);
			}
			
			if(!json.isNull(JSON_PROFILE_URL))
			{
				mProfileUrl = json.optString(JSON_PROFILE_URL);
			}
			
			if(!json.isNull(JSON_PICTURE_URL))
			{
				mPictureUrl = json.optString(JSON_PICTURE_URL);
			}
		}
	}
	
	/**
	 * Produces a four-line summary in which any unset field appears as the text null, e.g. a
	 * profile without a picture shows picture url followed by null.
	 */
	@Override
   public String toString()
   {
		String msg = "username : " + mFirstName + " " + mLastName + "\n" + "profile url   : " + mProfileUrl + "\n" + "picture url   : " +mPictureUrl + "\n" + "email address : "+ mEmailAddress + "\n";
	   return msg;
   }

	public String getFirstName()
   {
   	return mFirstName;
   }

	public void setFirstName(String mFirstName)
   {
   	this.mFirstName = mFirstName;
   }

	public String getLastName()
   {
   	return mLastName;
   }

	public void setLastName(String mLastName)
   {
   	this.mLastName = mLastName;
   }

	public String getEmailAddress()
   {
   	return mEmailAddress;
   }

	public void setEmailAddress(String mEmailAddress)
   {
   	this.mEmailAddress = mEmailAddress;
   }

	public String getPictureUrl()
   {
   	return mPictureUrl;
   }

	public void setPictureUrl(String mPictureUrl)
   {
   	this.mPictureUrl = mPictureUrl;
   }

	public String getProfileUrl()
   {
   	return mProfileUrl;
   }

	public void setProfileUrl(String mProfileUrl)
   {
   	this.mProfileUrl = mProfileUrl;
   }
}
