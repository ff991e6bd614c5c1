/*
 * Builds a serializable candidate from JSON: email, first and last name, a nested country and
 * city, and a list of typed parameter objects. The typed lookups all scan that one list and
 * compare each parameter's type against a fixed word, ignoring case, so one list holds contract
 * type, function, qualification, experience, LinkedIn link and preferred cities side by side.
 * toString assembles a multi-line summary for logging.
 */
package com.dorvatra.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Candidate implements Serializable
{

	private static final long serialVersionUID = -3682857208304443933L;

	// Json attributes

	public static final String JSON_EMAIL = "mail";

	public static final String JSON_FIRST_NAME = "firstname";

	public static final String JSON_LAST_NAME = "lastname";

	public static final String JSON_COUNTRY = "country";

	public static final String JSON_CITY = "city";

	public static final String JSON_PARAMS = "params";

	public static final String TAG = "Candidate";

	// models
	private List<ParamObject> mListParameters;

	private Country mCountry;

	private City mCity;

	// Infos

	private String mEmail;

	private String mFirstName;

	private String mLastName;

	public Candidate()
	{

	}

	public Candidate(JSONObject json)
	{
		if (json != null)
		{
			if (!json.isNull(JSON_EMAIL))
			{
				mEmail = json.optString(JSON_EMAIL);
			}

			if (!json.isNull(JSON_FIRST_NAME))
			{
				mFirstName = json.optString(JSON_FIRST_NAME);
			}

			if (!json.isNull(JSON_LAST_NAME))
			{
				mLastName = json.optString(JSON_LAST_NAME);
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
				if (jsonCity != null)
				{
					mCity = new City(jsonCity);
				}
			}

			// Array entries that are not JSON objects are dropped, so the list can be shorter than
			// the array; the remaining entries keep their order.
			if (!json.isNull(JSON_PARAMS))
			{
				final JSONArray arrayParams = json.optJSONArray(JSON_PARAMS);

				if (arrayParams != null && arrayParams.length() > 0)
				{
					mListParameters = new ArrayList<ParamObject>();
					for (int i = 0; i < arrayParams.length(); i++)
					{
						final JSONObject jsonParam = arrayParams.optJSONObject(i);

						if (jsonParam != null)
						{
							ParamObject param = new ParamObject(jsonParam);
							mListParameters.add(param);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the first parameter whose type equals contract_type in any case, or null when none
	 * matches or the list is null or empty; the four getters below follow the same first-match
	 * rule with their own type word.
	 */
	public ParamObject getContractType(){
		
		if (mListParameters != null && !mListParameters.isEmpty())
		{
			for (ParamObject param : mListParameters)
			{
				if ("contract_type".equalsIgnoreCase(param.getType()))
				{
					return param;
				}
			}
		}
		
		return null;
	}
	
	public ParamObject getFunctionType(){
		
		if (mListParameters != null && !mListParameters.isEmpty())
		{
			for (ParamObject param : mListParameters)
			{
				if ("function".equalsIgnoreCase(param.getType()))
				{
					return param;
				}
			}
		}
		
		return null;
	}
	
	public ParamObject getQualificationLevel()
	{
		if (mListParameters != null && !mListParameters.isEmpty())
		{
			for (ParamObject param : mListParameters)
			{
				if ("qualification".equalsIgnoreCase(param.getType()))
				{
					return param;
				}
			}
		}

		return null;
	}

	public ParamObject getNbOfYearsOfExperience()
	{
		if (mListParameters != null && !mListParameters.isEmpty())
		{
			for (ParamObject param : mListParameters)
			{
				if ("experience".equalsIgnoreCase(param.getType()))
				{
					return param;
				}
			}
		}

		return null;
	}

	public ParamObject getLinkedInProfile()
	{
		if (mListParameters != null && !mListParameters.isEmpty())
		{
			for (ParamObject param : mListParameters)
			{
				if ("cv_linkedin".equalsIgnoreCase(param.getType()))
				{
					return param;
				}
			}
		}

		return null;
	}
	
	/**
	 * Same match as getLinkedInProfile but returns that parameter's value rather than the
	 * parameter itself, so null means either no match or a match whose value is null.
	 */
	public String getLinkedInProfileLink()
	{
		if (mListParameters != null && !mListParameters.isEmpty())
		{
			for (ParamObject param : mListParameters)
			{
				if ("cv_linkedin".equalsIgnoreCase(param.getType()))
				{
					return param.getValue();
				}
			}
		}

		return null;
	}

	/**
	 * Collects every parameter typed city rather than the first. Returns null when the parameter
	 * list is null or empty, and an empty list when parameters exist but none is a city; for types
	 * City, function, city it returns the first and third entries.
	 */
	public List<ParamObject> getPreferredCities()
	{
		List<ParamObject> listCities = null;

		if (mListParameters != null && !mListParameters.isEmpty())
		{
			listCities = new ArrayList<ParamObject>();

			for (ParamObject param : mListParameters)
			{
				if ("city".equalsIgnoreCase(param.getType()))
				{
					listCities.add(param);
				}
			}

		}
		return listCities;
	}

	/**
	 * The country line goes through Country.toString, which prints the country's name; the city
	 * line prints the name explicitly, or null when no city is set. Each parameter is appended as
	 * its id followed by its JSON representation.
	 */
	@Override
	public String toString()
	{
		String description = "";

		description = description.concat(" email \t\t: " + mEmail + "\n");
		description = description.concat(" firstname \t: " + mFirstName + "\n");
		description = description.concat(" lastname \t: " + mLastName + "\n");
		description = description.concat(" country \t\t: " + mCountry + "\n");
		description = description.concat(" city \t\t: " + (mCity != null ? mCity.getName() : null) + "\n");

		if (mListParameters != null && !mListParameters.isEmpty())
		{
			description = description.concat(" params size \t: " + mListParameters.size() + "\n");
			for (ParamObject param : mListParameters)
			{
				description = description.concat(param.getId() + "          : " + param.getJSONObjectRepresentation());
			}
		}
		return description;
	}

	public String getEmail()
	{
		return mEmail;
	}

	public void setEmail(String mEmail)
	{
		this.mEmail = mEmail;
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

	public Country getCountry()
	{
		return mCountry;
	}

	public void setCountry(Country mCountry)
	{
		this.mCountry = mCountry;
	}

	public City getCity()
	{
		return mCity;
	}

	public void setCity(City mCity)
	{
		this.mCity = mCity;
	}

	public List<ParamObject> getListParameters()
	{
		return mListParameters;
	}

	public void setListParameters(List<ParamObject> mListParameters)
	{
		this.mListParameters = mListParameters;
	}
}
