/*
 * Turns one JSON object into a serializable banner record with an id, display order, link, image
 * name and optional nested country, city and company, each nested value built by its own JSON
 * constructor. Keys that are absent or explicit JSON null leave the field at its Java default, so
 * an empty or null input gives a banner with id 0 and null references. The image getter turns the
 * stored file name into a full address under a fixed base path.
 */
package com.dorvatra.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class AdBanner implements Serializable
{
	private static final long serialVersionUID = -34554827568533L;

	public static final String TAG = "AdBanner";

	private static final String BASE_URL = "http://app.example/bo/files/interstitial/";

	// private
	private int mId;

	private int mOrder;

	private Country mCountry;

	private City mCity;

	private Company mCompany;

	private String mImage;

	private String mLink;

	/**
	 * Json keys
	 */
	public static final String JSON_ID = "id";

	public static final String JSON_LINK = "link";

	public static final String JSON_COUNTRY = "country";

	public static final String JSON_CITY = "city";

	public static final String JSON_COMPANY = "company";

	public static final String JSON_IMAGE = "image";

	public static final String JSON_ORDER = "order";

	// Constructors
	public AdBanner()
	{

	}

	/**
	 * Nested objects are built only when the key holds a JSON object; a string or number under
	 * country, city or company is skipped because optJSONObject returns null for it.
	 */
	public AdBanner(JSONObject json)
	{
		if (json != null)
		{
			if (!json.isNull(JSON_ID))
			{
				mId = json.optInt(JSON_ID);
			}

			if (!json.isNull(JSON_LINK))
			{
				setLink(json.optString(JSON_LINK));
			}

			if (!json.isNull(JSON_COUNTRY))
			{
				final JSONObject jsonCountry = json.optJSONObject(JSON_COUNTRY);
				if (jsonCountry != null)
				{
					mCountry = new Country(jsonCountry);
				}
			}

			if (!json.isNull(JSON_CITY))
			{
				final JSONObject jsonCity = json.optJSONObject(JSON_CITY);
				Log.i(TAG, "city : " + jsonCity);
				if (jsonCity != null)
				{
					mCity = new City(jsonCity);
				}
			}

			if (!json.isNull(JSON_COMPANY))
			{
				final JSONObject jsonCompany = json.optJSONObject(JSON_COMPANY);
				if (jsonCompany != null)
				{
					mCompany = new Company(jsonCompany);
				}
			}

			if (!json.isNull(JSON_IMAGE))
			{
				setImage(json.optString(JSON_IMAGE));
			}

			if (!json.isNull(JSON_ORDER))
			{
				mOrder = json.optInt(JSON_ORDER);
			}
		}
	}

	public int getId()
	{
		return mId;
	}

	public void setId(int mId)
	{
		this.mId = mId;
	}

	public City getCity()
	{
		return mCity;
	}

	public void setCity(City mCity)
	{
		this.mCity = mCity;
	}

	public Country getCountry()
	{
		return mCountry;
	}

	public void setCountry(Country mCountry)
	{
		this.mCountry = mCountry;
	}

	public int getOrder()
	{
		return mOrder;
	}

	public void setOrder(int mOrder)
	{
		this.mOrder = mOrder;
	}

	public Company getCompany()
	{
		return mCompany;
	}

	public void setCompany(Company mCompany)
	{
		this.mCompany = mCompany;
	}

	public String getLink()
	{
		return mLink;
	}

	public void setLink(String mLink)
	{
		this.mLink = mLink;
	}

	/**
	 * Returns the stored name appended to the fixed base path, e.g. a stored name of a.png gives
	 * the base path followed by a.png; setImage and the JSON constructor store only the bare name.
	 */
	public String getImage()
	{
		return BASE_URL + mImage;
	}

	public void setImage(String mImage)
	{
		this.mImage = mImage;
	}

}
