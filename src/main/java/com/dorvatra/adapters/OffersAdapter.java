/*
 * Binds job offers to list rows showing the company logo, title, country and city, publication day
 * and month, description and a favorite checkbox. Toggling the checkbox updates the offer at once
 * and shows a snack bar with a cancel action. Only when that snack bar hides without a cancel does
 * favoriteOffer send the change to the server, whose failures flip the offer back and refresh the
 * list. Binding the last row passes its position to the optional load-more callback.
 */
package com.dorvatra.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.widgets.SnackBar;
import com.dorvatra.app.R;
import com.dorvatra.bitmaps.util.ImageFetcher;
import com.dorvatra.callback.OnNetworkOperationListener;
import com.dorvatra.model.City;
import com.dorvatra.model.Company;
import com.dorvatra.model.Country;
import com.dorvatra.model.Offer;
import com.dorvatra.utils.Constants;
import com.dorvatra.utils.PreferencesUtils;
import com.dorvatra.ws.DorvaTraWS;
import com.dorvatra.ws.OfferWS;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OffersAdapter extends BaseAdapter {

	// Customized Listener ******************************************************* //
	public interface OnLoadMoreCallBack {
		void onLoadMore(int currentPosition);
	}

	// Constants ***************************************************************** //
	public static final String TAG = "OffersAdapter";
	
	// Properties **************************************************************** //
	private LayoutInflater mInflater;
	private OnLoadMoreCallBack mListener;
	private List<Offer> mItems;
	private ImageFetcher mImageFetcher;
	/**
	 * Used for resources, the web service and toasts, and cast to Activity for the snack bar, so
	 * the adapter must be built with an Activity context.
	 */
	private Context mContext;

	/**
	 * One listener serves every row; the offer comes from the checkbox tag, which getView sets
	 * before attaching this listener.
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			final CheckBox checkbox = (CheckBox) buttonView;
			final Offer offer = (Offer) checkbox.getTag();
			// Set when the user clicks this snack bar's cancel button; it prevents this toggle's
			// fav/remove from fav from triggering, and no other's
			final boolean[] isSnackBarCancelled = { false };
			// The flag changes before the server is asked, so a row rebound while the snack bar is
			// visible already shows the new state.
			offer.setFavorite(isChecked);
			
			String msg = isChecked ? "Offre ajoutée aux favoris" : "Offre supprimée des favoris";
			SnackBar snackbar = new SnackBar((Activity) mContext, msg, "Annuler",
					new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "dissmiss the snackbar");
					isSnackBarCancelled[0] = true;
					// Cancel restores the previous flag on the offer and the box; the listener is
					// detached around setChecked so restoring the box opens no second snack bar.
					offer.setFavorite(!isChecked);
					checkbox.setOnCheckedChangeListener(null);
					checkbox.setChecked(!isChecked);
					checkbox.setOnCheckedChangeListener(mOnCheckedChangeListener);
				}
			});
			snackbar.setOnhideListener(new SnackBar.OnHideListener() {
				@Override
				public void onHide() {
					Log.d(TAG, "onDismiss() snackBar called");
					// The server is asked only when the snack bar hides, and only if cancel was
					// not pressed while it was shown.
					if (!isSnackBarCancelled[0]) {
						favoriteOffer(offer, isChecked);
					}
				}
			});
			snackbar.show();
		}
	};

	// Constructor *************************************************************** //
	public OffersAdapter(Context context, List<Offer> mListOffers, ImageFetcher imageFetcher) {
		mInflater = LayoutInflater.from(context);
		// Held by reference, so offers the caller adds to this list show after
		// notifyDataSetChanged.
		mItems = mListOffers;
		mImageFetcher = imageFetcher;
		mContext = context;
	}

	// Adapter Methods *********************************************************** //
	@Override
	public int getCount() {
		return (mItems != null && !mItems.isEmpty()) ? mItems.size() : 0;
	}

	@Override
	public Offer getItem(int position) {
		return (mItems != null && !mItems.isEmpty()) ? mItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return (mItems != null && !mItems.isEmpty()) ? mItems.get(position).getId() : -1; 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A ViewHolder keeps references to children views to avoid
		// unnecessary calls to findViewById()
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_job, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.imgLogoCompany = (ImageView) convertView.findViewById(R.id.img_logo_company);
			viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txt_title_job);
			viewHolder.txtDescription = (TextView) convertView.findViewById(R.id.txt_description);
			viewHolder.txtCountryCity = (TextView) convertView.findViewById(R.id.txt_country_city);
			viewHolder.txtDay = (TextView) convertView.findViewById(R.id.txt_day);
			viewHolder.txtMonth = (TextView) convertView.findViewById(R.id.txt_month);
			viewHolder.txtField = (TextView) convertView.findViewById(R.id.txt_field);
			viewHolder.checkboxFavorite = (CheckBox) convertView.findViewById(R.id.checkbox_favorite);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Fill UI with data
		final Offer offer = getItem(position);

		// Company Logo
		Company company = offer.getCompany();
		if (company != null) {
			mImageFetcher.loadImage(offer.getCompany().getLogo(), viewHolder.imgLogoCompany, null);
			viewHolder.imgLogoCompany.bringToFront(); // Bring the ImageView in front
		} else {
			// The fetcher is called with a null url when there is no company, so the recycled
			// image view is handed to it in every case.
			mImageFetcher.loadImage(null, viewHolder.imgLogoCompany, null);
		}
		
		viewHolder.txtField.setVisibility(View.GONE);
		viewHolder.txtTitle.setText(offer.getTitle());
		
		// Country + City
		String countryName = "";
		String cityName = "";
		String countryCity = "";
		Country country = offer.getCountry();
		if (country != null) {
			countryName  = country.getName(); 
		}
		
		City city = offer.getCity();
		if (city != null) {
			cityName  = city.getName(); 
			Log.i(TAG, "cityName(" + position + ") : " + cityName);
		}
		
		// Country France and city Lyon give "France - Lyon"; only one of them gives that name
		// alone; neither gives an empty string.
		if (!TextUtils.isEmpty(countryName)) {
			countryCity += countryName;
			if (!TextUtils.isEmpty(cityName)) {
				countryCity += " - " + cityName;
			}
		} else if (!TextUtils.isEmpty(cityName)) {
			countryCity += cityName;
		}
		viewHolder.txtCountryCity.setText(countryCity);
		
		// Date
		String[] arrayMonths = mContext.getResources().getStringArray(R.array.months);
		Calendar calendar = Calendar.getInstance();
		// A publication date is required; Calendar.MONTH is zero-based and indexes the months
		// array directly, so 5 March gives day 5 and arrayMonths[2], and the array needs twelve
		// entries.
		calendar.setTime(offer.getPublicationDate());
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);

		if (viewHolder.txtDay == null) {
			Log.e(TAG, "txtDay is null");
		}

		if (viewHolder.txtMonth == null) {
			Log.e(TAG, "txtMonth is null");
		}
		
		viewHolder.txtDay.setText(String.valueOf(day));
		viewHolder.txtMonth.setText(arrayMonths[month]);
		
		((LinearLayout)viewHolder.txtDay.getParent()).bringToFront(); // Bring the date layout in front
		viewHolder.txtDescription.setText(offer.getDescription());
		
		// Without detaching first, setChecked on a recycled checkbox would reach the listener as a
		// user toggle and open a snack bar for the wrong reason.
		viewHolder.checkboxFavorite.setOnCheckedChangeListener(null);
		viewHolder.checkboxFavorite.setChecked(offer.isFavorite());
		viewHolder.checkboxFavorite.setTag(offer);
		viewHolder.checkboxFavorite.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		int count = getCount();
		if (position == (count - 1)) {
			Log.d(TAG, "the user is at the bottom of the listview, position : "
					+ position + ", count : " + count);
			if (mListener != null) {
				mListener.onLoadMore(position);
			}
		}
		
		return convertView;
	}

	// Public Methods ************************************************************* //
	public OnLoadMoreCallBack getOnLoadMoreListener() {
		return mListener;
	}

	public void setOnLoadMoreListener(OnLoadMoreCallBack mListener) {
		this.mListener = mListener;
	}

	// Private Methods ************************************************************* //
	private void favoriteOffer(Offer offer, boolean isFavorite) {
		// When the change is not saved (offline, a failed request or an error) a toast is shown and
		// the row shows the offer's former state again.
		if (DorvaTraWS.isOnline(mContext)) {
			// The token read from preferences is sent with the offer id and the new state.
			OfferWS ws = new OfferWS(mContext);
			String token = PreferencesUtils.readString(mContext, Constants.PREFS,
					Constants.PREF_TOKEN);
			
			ws.setFavorite(token, offer.getId(), isFavorite, new OnNetworkOperationListener() {
				
				@Override
				public void onSuccess(int statusCode, String response) {
					Log.d(TAG, "setFavorite :: statusCode : " + statusCode + ", content : " + response);
					// Log in the debugger the status code
					if (response != null && !TextUtils.isEmpty(response)) {
						// Echo messages are stripped before the success check; a JSON parse error
						// after a successful check only prints its stack trace and keeps the
						// change.
						String content = DorvaTraWS.cleanContentFromEchoMessages(response);
						if (DorvaTraWS.isRequestOK(content)) {
							try {
								JSONObject json = new JSONObject(content);
								Log.d(TAG, "setFavorite json response : " + json);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							offer.setFavorite(!isFavorite);
							notifyDataSetChanged();
							// The toast text carries the error code taken from the server's
							// response.
							Toast.makeText(mContext, "setFavorite : " + 
									DorvaTraWS.getErrorCode(content), Toast.LENGTH_LONG).show();
						}
					}
				}
				
				@Override
				public void onStart() {
					Log.d(TAG, "onStart() setFavorite");
				}
				
				@Override
				public void onFinish() {
					Log.d(TAG, "onFinish() setFavorite");
				}
				
				@Override
				public void onError(Throwable error, String content) {
					error.printStackTrace();
					Log.d(TAG, "setFavorite onFailure() called; content : " + content); 
					offer.setFavorite(!isFavorite);
					notifyDataSetChanged();
					Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
				}
			});
		} else {
			offer.setFavorite(!isFavorite);
			notifyDataSetChanged();
			Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
		}	
	}
	
	// Private Classes ************************************************************* //
	class ViewHolder {
		ImageView imgLogoCompany;
		TextView txtCountryCity;
		TextView txtDay;
		TextView txtMonth;
		TextView txtTitle;
		TextView txtDescription;
		CheckBox checkboxFavorite;
		TextView txtField;
	}
}
