/*
 * Builds a serializable company record from JSON, including nested country and city objects,
 * counts such as offers and size, text fields, a logo file name and a coordinate pair. Coordinates
 * are held as two doubles; an Android Location is built from them only on demand and read back
 * into them through setLocation. The logo getter expands the stored file name into a full address
 * under a fixed base path.
 */
package com.dorvatra.model;

import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Location arrives as one "lat,long" string and is stored as two doubles; both stay 0 when the key
 * is missing, empty or has no comma.
 */
public class Company implements Serializable
{
	private static final long serialVersionUID = 953173972698858060L;

	public static final String TAG = "Company";

	public static final String BASE_URL = "http://app.example/bo/files/company/";

	//private
	private int mId;

	private String mTitle;
	
	private double mLatitude;
	
	private double mLongitude;

	private int mOrder;
	
	private int mNbOffers;

	private long mSize;

	private Country mCountry;

	private City mCity;

	private String mField;

	private String mLogo;

	private String mShortDescription;
	
	private String mDescription;

	// JSon
	public static final String JSON_ID = "id";

	public static final String JSON_NB_OFFERS = "nb_offers";

	public static final String JSON_TITLE = "title";

	public static final String JSON_LOCATION = "location";

	public static final String JSON_ORDER = "order";

	public static final String JSON_SIZE = "size";

	public static final String JSON_COUNTRY = "country";

	public static final String JSON_CITY = "city";

	public static final String JSON_FIELD = "field";

	public static final String JSON_LOGO = "logo";

	public static final String JSON_SHORT_DESCRIPTION = "short_desc";
	
	public static final String JSON_DESCRIPTION = "description";

	// Constructor
	public Company()
	{

	}

	public Company(JSONObject json)
	{
		if (json != null)
		{
			if (!json.isNull(JSON_ID))
			{
				mId = json.optInt(JSON_ID);
			}
			
			if (!json.isNull(JSON_NB_OFFERS))
			{
				mNbOffers = json.optInt(JSON_NB_OFFERS);
			}

			if (!json.isNull(JSON_TITLE))
			{
				mTitle = json.optString(JSON_TITLE);
			}
			
			if (!json.isNull(JSON_LOCATION))
			{
				// optString turns a numeric value into its text, so only a string containing a
				// comma yields coordinates; split keeps the first two pieces and ignores the rest,
				// e.g. 1,2,3 gives latitude 1 and longitude 2.
				String location = json.optString(JSON_LOCATION);
				
				if(!TextUtils.isEmpty(location))
				{
					double latitude = 0;
					double longitude = 0;
					
					String tabLatLong[] = location.split(",");
					
					if(tabLatLong!=null && tabLatLong.length>1)
					{
						// The finally block stores whatever was parsed before a failure: 48.85,abc
						// gives latitude 48.85 and longitude 0, while abc,2.35 fails on the first
						// value and leaves both at 0.
						try
						{
							latitude = Double.valueOf(tabLatLong[0]);
							longitude = Double.valueOf(tabLatLong[1]);
						}
						catch(NumberFormatException e)
						{
							e.printStackTrace();
						}
						finally
						{
							mLatitude = latitude;
							mLongitude = longitude;
						}
					}								
				}
			}

			if (!json.isNull(JSON_ORDER))
			{
				mOrder = json.optInt(JSON_ORDER);
			}

			// Read as a long through optLong, so a value beyond int range is kept; a non-numeric
			// value gives 0.
			if (!json.isNull(JSON_SIZE))
			{
				mSize = json.optLong(JSON_SIZE);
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

			if (!json.isNull(JSON_FIELD))
			{
				mField = json.optString(JSON_FIELD);
			}

			if (!json.isNull(JSON_SHORT_DESCRIPTION))
			{
				mShortDescription = json.optString(JSON_SHORT_DESCRIPTION);
			}
			
			if (!json.isNull(JSON_DESCRIPTION))
			{
				mDescription = json.optString(JSON_DESCRIPTION);
			}

			if (!json.isNull(JSON_LOGO))
			{
				mLogo = json.optString(JSON_LOGO);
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

	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle(String mTitle)
	{
		this.mTitle = mTitle;
	}

	public String getField()
	{
		return mField;
	}

	public void setField(String mField)
	{
		this.mField = mField;
	}

	public long getSize()
	{
		return mSize;
	}

	public void setSize(long mSizeEmployers)
	{
		this.mSize = mSizeEmployers;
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

	/**
	 * Returns the fixed base path followed by the stored logo name; setLogo and the JSON
	 * constructor store only the bare name.
	 */
	public String getLogo()
	{
		return BASE_URL + mLogo;
	}

	public void setLogo(String mLogo)
	{
		this.mLogo = mLogo;
	}

	public int getOrder()
	{
		return mOrder;
	}

	public void setOrder(int mOrder)
	{
		this.mOrder = mOrder;
	}

	public String getShortDescription()
	{
		return mShortDescription;
	}

	public void setShortDescription(String mShortDescription)
	{
		this.mShortDescription = mShortDescription;
	}

	public int getNbOffers()
	{
		return mNbOffers;
	}

	public void setNbOffers(int mNbOffers)
	{
		this.mNbOffers = mNbOffers;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public void setDescription(String mDescription)
	{
		this.mDescription = mDescription;
	}
	
	/**
	 * Creates a new Location tagged with the GPS provider on every call, carrying only the stored
	 * latitude and longitude, so changes to the returned object do not reach this company.
	 */
	public Location getLocation()
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(mLatitude);
		location.setLongitude(mLongitude);
		return location;
	}

	/**
	 * Copies only latitude and longitude out of the given Location and drops its other data; the
	 * argument must not be null since both getters are called on it.
	 */
	public void setLocation(Location mLocation)
	{
		mLatitude = mLocation.getLatitude();
		mLongitude = mLocation.getLongitude();
	}
	
	public double getLatitude()
	{
		return mLatitude;
	}

	public void setLatitude(double mLatitude)
	{
		this.mLatitude = mLatitude;
	}

	public double getLongitude()
	{
		return mLongitude;
	}

	public void setLongitude(double mLongitude)
	{
		this.mLongitude = mLongitude;
	}
}
