/*
 * Extends City with a list of the country's cities and the raw JSON text it was built from, which
 * can be turned back into a JSON object later.
 */
package com.dorvatra.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Country extends City implements Serializable
{
	private static final long serialVersionUID = -2099254397283556406L;

	public static final String TAG = "Country";

	// json labels
	public static final String JSON_CITIES = "cities";

	// list of cities for this country
	private ArrayList<City> mCities;

	private String mJson;

	/**
	 * Constructors
	 */
	public Country()
	{
		super();
		mCities = new ArrayList<City>();
	}

	public Country(int id, String name)
	{
		super(id, name);
		mCities = new ArrayList<City>();
	}

	/**
	 * The id and name come from City's constructor; the cities list is created only when the array
	 * has entries, so unlike the other constructors this one leaves it null for a missing or empty
	 * array.
	 */
	public Country(JSONObject json)
	{
		super(json);
		if (json != null)
		{
			mJson = json.toString();
			if (!json.isNull(JSON_CITIES))
			{
				final JSONArray arrayCities = json.optJSONArray(JSON_CITIES);

				if (arrayCities != null && arrayCities.length() > 0)
				{
					mCities = new ArrayList<City>();
					for (int i = 0; i < arrayCities.length(); i++)
					{
						final JSONObject jsonCity = arrayCities.optJSONObject(i);

						if (jsonCity != null)
						{
							City city = new City(jsonCity);
							mCities.add(city);
						}
					}
				}
			}
		}

	}

	/**
	 * getters and setters
	 */

	public ArrayList<City> getCities()
	{
		return mCities;
	}

	public void setCities(ArrayList<City> cities)
	{
		this.mCities = cities;
	}

	@Override
	public String toString()
	{
		return this.getName();
	}

	/**
	 * Parses the stored text again on each call, so every caller gets its own JSONObject.
	 */
	public JSONObject getJsonRepresentation() throws JSONException
	{
		return new JSONObject(mJson);
	}

	public void setJson(JSONObject mJson)
	{
		this.mJson = mJson.toString();
	}
}
