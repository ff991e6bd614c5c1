package com.dorvatra.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A job function from the jobs list, and the base of Field, which the fields list uses with the
 * same "id" and "title" keys.
 */
public class Job implements Serializable
{
	private static final long serialVersionUID = 4187703360287405516L;

	public static final String TAG = "Job";

	/**
	 * json labels
	 */
	public static final String JSON_ID = "id";

	public static final String JSON_TITLE = "title";

	/**
	 * model
	 */
	private int mId;

	private String mTitle;

	/**
	 * Constructors
	 */
	public Job()
	{

	}

	public Job(int mId, String mTitle)
	{
		this.mId = mId;
		this.mTitle = mTitle;
	}

	/**
	 * Missing or JSON null keys keep id 0 and title null.
	 */
	public Job(JSONObject json)
	{
		if (json != null)
		{
			// isNull is true for a missing key and for JSON null, so both keep the defaults.
			if (!json.isNull(JSON_ID))
			{
				// A number sent as text, such as "12", is read as 12; other text gives 0.
				mId = json.optInt(JSON_ID);
			}

			if (!json.isNull(JSON_TITLE))
			{
				mTitle = json.optString(JSON_TITLE);
			}
		}
	}

	/**
	 * getters and setters
	 */
	public int getId()
	{
		return mId;
	}

	public void setId(int id)
	{
		this.mId = id;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle(String title)
	{
		this.mTitle = title;
	}
}
