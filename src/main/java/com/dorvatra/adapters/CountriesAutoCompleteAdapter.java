package com.dorvatra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dorvatra.app.R;
import com.dorvatra.model.Country;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter for country auto-completion; the filter searches a copy of the list given to the
 * constructor or to setItems.
 */
public class CountriesAutoCompleteAdapter extends ArrayAdapter<Country> {

	public static final String TAG = "AutoCompleteAdapter";
	private ArrayList<Country> mListCountries, mListSuggestions;
	private ArrayList<Country> mListAllCountries;
	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * A custom filter that works w/ the array adapter to supply auto complete
	 * results
	 */
	Filter nameFilter = new Filter() {

		@Override
		public String convertResultToString(Object resultValue) {
			return ((Country) resultValue).getName();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// A null constraint returns empty results, which leaves the displayed list as it was.
			if (constraint != null) {
				// Each filtering pass fills a new list, so results handed out earlier do not
				// change with it.
				mListSuggestions = new ArrayList<Country>();
				for (Country country : mListAllCountries) {
					// Prefix match ignoring case under the default locale.
					if (country.getName().toLowerCase(Locale.getDefault())
							.startsWith(constraint.toString().toLowerCase(Locale.getDefault()))) {
						mListSuggestions.add(country);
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
			ArrayList<Country> filteredList = (ArrayList<Country>) results.values;
			// When nothing matches, the previous suggestions stay visible.
			if (results != null && results.count > 0) {
				// The matches become the displayed list; the list given to the constructor is
				// left as it was.
				mListCountries = filteredList;
				notifyDataSetChanged();
			}
		}
	};

	public CountriesAutoCompleteAdapter(Context context,
			ArrayList<Country> listItems) {
		super(context, 0, listItems);

		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mListCountries = listItems;
		// The list is cloned without a null check, so the constructor needs a non-null list.
		mListAllCountries = (ArrayList<Country>) mListCountries.clone();
		mListSuggestions = new ArrayList<Country>();
	}

	@Override
	public int getCount() {
		return mListCountries != null ? mListCountries.size() : 0;
	}

	@Override
	public Country getItem(int position) {
		return mListCountries != null && mListCountries.size() > 0 ? mListCountries
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return mListCountries != null && mListCountries.size() > 0 ? mListCountries
				.get(position).getId() : 0;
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

		Country currentItem = getItem(position);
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
	 * @param listCountries
	 */
	public void setItems(ArrayList<Country> listCountries) {
		// Replaces both the displayed list and the copy the filter searches.
		this.mListCountries = listCountries;
		this.mListAllCountries = listCountries != null ? new ArrayList<Country>(listCountries)
				: new ArrayList<Country>();
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		return nameFilter;
	}
}
