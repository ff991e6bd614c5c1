/*
 * Holds a serializable id and name pair that can be filled directly or from a JSON object whose
 * label key supplies the name; Country extends it and reuses its JSON constructor.
 */
package com.dorvatra.model;

import java.io.Serializable;

import org.json.JSONObject;

public class City implements Serializable
{
	/**
	 * serial version uid
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Tag
	 */
	public static final String TAG = "City";

	/**
	 * json labels
	 */
	public static final String JSON_ID = "id";

	public static final String JSON_LABEL = "label";

	/**
	 * model
	 */
	private int mId;

	private String mName;

	/**
	 * Constructors
	 */
	public City()
	{

	}

	public City(String name)
	{
		this.mName = name;
	}

	public City(int id, String name)
	{
		this.mId = id;
		this.mName = name;
	}

	/**
	 * A missing or null id leaves mId at 0 and a missing label leaves the name null; a non-numeric
	 * id also yields 0 through optInt.
	 */
	public City(JSONObject json)
	{
		if (json != null)
		{
			if (!json.isNull(JSON_ID))
			{
				mId = json.optInt(JSON_ID);
			}

			if (!json.isNull(JSON_LABEL))
			{
				mName = json.optString(JSON_LABEL);
			}
		}

	}

	/**
	 * getters and setters
	 */
	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		this.mName = name;
	}

	public int getId()
	{
		return mId;
	}

	public void setId(int id)
	{
		this.mId = id;
	}

}
