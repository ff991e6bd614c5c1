package com.dorvatra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dorvatra.app.R;
import com.dorvatra.model.City;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter for city auto-completion; filtering matches against a snapshot of the list given to the
 * constructor or to setItems, not the list currently shown.
 */
public class CitiesAutoCompleteAdapter extends ArrayAdapter<City> {

	public static final String TAG = "AutoCompleteAdapter";
	private ArrayList<City> mListCities, mListSuggestions;
	/**
	 * Snapshot copied in the constructor and in setItems; it is what the filter searches.
	 */
	private ArrayList<City> mListAllCities;
	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * A custom filter that works w/ the array adapter to supply auto complete
	 * results
	 */
	Filter nameFilter = new Filter() {

		@Override
		public String convertResultToString(Object resultValue) {
			return ((City) resultValue).getName();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// A null constraint yields empty results, which publishResults ignores, so the current
			// suggestions stay on screen.
			if (constraint != null) {
				// Each filtering pass fills a new suggestions list, so results handed out earlier
				// do not change with it.
				mListSuggestions = new ArrayList<City>();
				for (City city : mListAllCities) {
					// Case-insensitive prefix match in the default locale, e.g. "par" matches
					// "Paris" but not "Séparé".
					if (city.getName()
							.toLowerCase(Locale.getDefault())
							.startsWith(
									constraint.toString().toLowerCase(
											Locale.getDefault()))) {
						mListSuggestions.add(city);
					}
				}
				FilterResults filterResults = new FilterResults();
				filterResults.values = mListSuggestions;
				filterResults.count = mListSuggestions.size();
				return filterResults;
			} else {
				return new FilterResults();
			}
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			@SuppressWarnings("unchecked")
			ArrayList<City> filteredList = (ArrayList<City>) results.values;
			// When there are no matches the displayed list is left unchanged rather than emptied.
			if (results != null && results.count > 0) {
				// The matches become the displayed list; the list passed to the constructor is
				// left as it was.
				mListCities = filteredList;
				notifyDataSetChanged();
			}
		}
	};

	public CitiesAutoCompleteAdapter(Context context,
			ArrayList<City> listItems) {
		super(context, 0, listItems);

		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mListCities = listItems;
		// A null or empty initial list gives an empty snapshot, so the filter then never finds
		// anything.
		mListAllCities = (mListCities != null && !mListCities.isEmpty()) ? (ArrayList<City>) mListCities
				.clone() : new ArrayList<City>();
		mListSuggestions = new ArrayList<City>();
	}

	@Override
	public int getCount() {
		return mListCities != null ? mListCities.size() : 0;
	}

	@Override
	public City getItem(int position) {
		return mListCities != null && !mListCities.isEmpty() ? mListCities
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Unlike getItem, an empty list is not checked here, so any position throws when the list
		// is empty.
		return mListCities != null ? mListCities.get(position).getId() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_autocomplete_text, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.txtItemName = (TextView) convertView.findViewById(R.id.txt_autocomplete_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		City currentItem = getItem(position);
		if (currentItem != null) {
			viewHolder.txtItemName.setText(currentItem.getName());
		}
		return convertView;
	}

	class ViewHolder {
		TextView txtItemName;
	}

	/**
	 * Pre-populate with some data if desired
	 * 
	 * @param listCities
	 */
	public void setItems(ArrayList<City> listCities) {
		// Both the displayed list and the filter snapshot are replaced.
		this.mListCities = listCities;
		this.mListAllCities = listCities != null ? new ArrayList<City>(listCities)
				: new ArrayList<City>();
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		return nameFilter;
	}
}
