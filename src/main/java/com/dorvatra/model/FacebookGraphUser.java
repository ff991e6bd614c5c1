package com.dorvatra.model;

import java.io.Serializable;

import com.facebook.model.GraphUser;

/**
 * The Facebook account's names, email and location, copied out of the GraphUser so the profile
 * can be stored in the preferences with Gson and read back without a session.
 */
public class FacebookGraphUser implements Serializable
{
	/**
	 * Fixed id for Java serialization; Gson skips static fields, so it is not stored in the
	 * preferences.
	 */
	private static final long serialVersionUID = -5307286932530497121L;

	private String mFirstName;

	private String mLastName;

	private String mEmail;

	private String mLocation;

	/**
	 * The email and the location are not part of the names: the caller sets them from the
	 * user's properties.
	 */
	public FacebookGraphUser(GraphUser user)
	{
		// Email and location stay null until the setters are called.
		mFirstName = user.getFirstName();
		mLastName = user.getLastName();
	}

	public String getFirstName()
	{
		return mFirstName;
	}

	public String getLastName()
	{
		return mLastName;
	}

	public String getEmail()
	{
		return mEmail;
	}

	public void setEmail(String mEmail)
	{
		this.mEmail = mEmail;
	}

	public void setLocation(String mLocation)
	{
		this.mLocation = mLocation;
	}
}
