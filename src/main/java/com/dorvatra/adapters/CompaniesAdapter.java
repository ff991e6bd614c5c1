/*
 * Binds a list of companies to grid cells, each showing a logo loaded through the shared image
 * fetcher, a title and a badge with the company's number of offers. Cells alternate white and gray
 * backgrounds by position. When the last cell is bound, its position goes to the optional
 * load-more callback so the caller can fetch more. The list is held by reference, so companies the
 * caller adds appear only after notifyDataSetChanged.
 */
package com.dorvatra.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatra.app.R;
import com.dorvatra.bitmaps.util.ImageFetcher;
import com.dorvatra.model.Company;

import java.util.List;

public class CompaniesAdapter extends BaseAdapter {

	public static final String TAG = "CompaniesAdapter";
	
	// Customized Listener ************************************************** //
	public interface OnLoadMoreCallBack {
		/**
		 * Receives the position of the last cell each time that cell is bound; the adapter makes
		 * no other call to it.
		 */
		void onLoadMore(int currentPosition);
	}
	
	// Properties *********************************************************** //
	private LayoutInflater mInflater;
	private OnLoadMoreCallBack mListener;
	private List<Company> mItems;
	private ImageFetcher mImageFetcher;
	
	// Constructor ********************************************************** //
	public CompaniesAdapter(Context context, List<Company> mListCompanies, ImageFetcher imageFetcher) {
		mInflater = LayoutInflater.from(context);
		mItems = mListCompanies;
		mImageFetcher = imageFetcher;
	}
	
	// Adapter Methods ****************************************************** //
	@Override
	public int getCount() {
		// A null or empty list counts as zero cells, so the grid shows nothing rather than
		// failing.
		return (mItems != null && !mItems.isEmpty()) ? mItems.size() : 0;
	}

	@Override
	public Company getItem(int position) {
		return (mItems != null && !mItems.isEmpty()) ? mItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Returns -1 when there are no items; otherwise the company's own id, so ids follow the
		// data rather than the position.
		return (mItems != null && !mItems.isEmpty()) ? mItems.get(position).getId() : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A ViewHolder keeps references to children views to avoid
		// unnecessary calls to findViewById()
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_item_company, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.imgLogoCompany = (ImageView) convertView.findViewById(R.id.img_logo_company);
			viewHolder.txtCompanyName = (TextView) convertView.findViewById(R.id.txt_company_name);
			viewHolder.btnBadgeNbOffers = (Button) convertView.findViewById(R.id.btn_badge_nb_offers);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Even positions get white and odd ones gray, so 0 is white, 1 gray, 2 white; it is set on
		// every bind because a recycled view keeps the background of its previous cell.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.bg_company_item_white);
		} else {
			convertView.setBackgroundResource(R.drawable.bg_company_item_gray);
		}

		// Fill UI with data
		final Company company = getItem(position);

		mImageFetcher.loadImage(company.getLogo(), viewHolder.imgLogoCompany, null);
		viewHolder.imgLogoCompany.bringToFront(); // Bring the ImageView in front
		viewHolder.txtCompanyName.setText(company.getTitle());
		
		int nbOffers = company.getNbOffers();
		// No offers gives a gray badge and any other count an orange one; the number itself is
		// written in both cases.
		if (nbOffers == 0) {
			viewHolder.btnBadgeNbOffers.setBackgroundResource(R.drawable.circle_gray);
		} else {
			viewHolder.btnBadgeNbOffers.setBackgroundResource(R.drawable.circle_orange);
		}
		viewHolder.btnBadgeNbOffers.setText(String.valueOf(nbOffers));
		
		int count = getCount();
		// With 20 items, binding position 19 calls onLoadMore(19); scrolling away and back binds
		// it again, so the listener can get the same position more than once.
		if (position == (count - 1)) {
			Log.d(TAG, "the user is at the bottom of the grid, position : "
					+ position + ", count : " + count);
			if (mListener != null) {
				mListener.onLoadMore(position);
			}
		}

		return convertView;
	}
	
	// Public Methods ******************************************************* //
	public OnLoadMoreCallBack getOnLoadMoreListener() {
		return mListener;
	}

	public void setOnLoadMoreListener(OnLoadMoreCallBack mListener) {
		this.mListener = mListener;
	}

	// Private Classes ******************************************************* //
	class ViewHolder {
		ImageView imgLogoCompany;
		TextView txtCompanyName;
		Button btnBadgeNbOffers;
	}
}
