/*
 * Lists merchants, each row with a checkbox showing whether the merchant's URL is in the
 * application's hidden-merchants list. getMerchantUrl builds the string stored in that list.
 * MerchantHiddenClickListener calls the same method to add or remove it, so display and storage
 * always agree on the key.
 */
package app.refund;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.slice.order.AppConfig;
import app.slice.order.OrderHelper;

import com.welsavik.R;
import com.welsavik.common.model.Merchant;
import com.welsavik.database.SliceDB;
import com.welsavik.network.ApiEndpointHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Adapter for merchants
 */
public class MerchantAdapter extends ArrayAdapter<Merchant> {
	public int            layoutResource;
	public LayoutInflater inflater;
	public SliceDB 			 database;
	/**
	 * Last list read from SliceDB.applicationDao. Toggles saved by the click listener appear once
	 * a row is bound again.
	 */
	public List<String>   hiddenMerchants;

	public MerchantAdapter(Context context, int layoutResource, ArrayList<Merchant> all,
			SliceDB db) {
		super(context, layoutResource, all);
		this.layoutResource = layoutResource;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.database = db;
		// A null db fails here, although the list is read from the static SliceDB.applicationDao.
		Objects.requireNonNull(db);
		// Read when the adapter is built and read again on every bind to set the row's checkbox.
		this.hiddenMerchants = SliceDB.applicationDao.getHiddenMerchants();
	}
	
	/**
	 * Estruture to hold views
	 */
	public class MerchantViewHolder {
		public TextView 	name;
		public CheckBox 	checkBox;

		public MerchantViewHolder(TextView name, CheckBox checkBox) {
			this.name = name;
			this.checkBox = checkBox;
		}
	}

	@Override
	@SuppressWarnings({ "unchecked", "unused" })
	public View getView(int position, View convertView, ViewGroup parent) {
		View                 rootView = convertView;
		MerchantViewHolder viewHolder = null;

		if (rootView == null) {
			rootView = inflater.inflate(layoutResource, parent, false);
			viewHolder = new MerchantViewHolder((TextView) rootView.findViewById(R.id.name),
					                            (CheckBox) rootView.findViewById(R.id.checkbox));
	        	rootView.setTag(viewHolder);
		} else {
			// The tag is only ever set to a MerchantViewHolder above, so this cast matches rows
			// this adapter inflated.
			viewHolder = (MerchantViewHolder) rootView.getTag();
		}

		Merchant merchant = getItem(position);
		viewHolder.name.setText(OrderHelper.cleanMerchantName(merchant));

		hiddenMerchants = SliceDB.applicationDao.getHiddenMerchants();
		viewHolder.checkBox.setChecked(hiddenMerchants.contains(getMerchantUrl(merchant)));
		// A new listener is set on every bind. It replaces the one tied to whatever merchant this
		// recycled row showed before.
		viewHolder.checkBox.setOnClickListener(new MerchantHiddenClickListener(this, viewHolder, merchant));

		return rootView;
	}

	/**
	 * Builds the URL under the resource endpoint derived from AppConfig.apiUrl. A merchant with
	 * key 42 yields that endpoint plus "/merchants/42". A merchant whose key equals
	 * UNSUPPORTED_MERCHANT_ID also gets "/" and its name appended, so two such merchants still map
	 * to different entries.
	 */
	public String getMerchantUrl(Merchant merchant) {
		long key = merchant.getKey();
		String endpoint =
				  ApiEndpointHelper.getResourceEndPoint(AppConfig.apiUrl)
				+ "/merchants/";

		if (key == Merchant.UNSUPPORTED_MERCHANT_ID) {
			endpoint += key + "/" + merchant.getName();
		} else {
			endpoint += key;
		}

		return endpoint;
	}


}
