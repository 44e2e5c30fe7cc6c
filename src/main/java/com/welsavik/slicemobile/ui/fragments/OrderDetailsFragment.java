/*
 * Shows one order: a header with merchant, date, number, shipping, total and service days, above a
 * list of packages and their items. onResume looks up the order by the id that newInstance stored
 * under "key_data". bindOrder then fills the header and calls refreshItems, which rebuilds the
 * shared items list from buildItems and notifies the adapter. The inflating method must run first,
 * because it creates the views, header and adapter that bindOrder writes to. Clicks go to listener
 * objects that receive this fragment, and openPackageReceipt either opens an image directly or
 * lets the user pick a package.
 */
package com.welsavik.slicemobile.ui.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.core.dao.CachedImage;
import com.welsavik.slicemobile.core.dao.ItemRecord;
import com.welsavik.slicemobile.core.dao.OrderPackage;
import com.welsavik.slicemobile.ui.adapters.OrderItemsAdapter;
import com.welsavik.slicemobile.ui.activities.IntentFactory;
import com.welsavik.slicemobile.ui.views.RemoteImageView;
import com.welsavik.slicemobile.utils.DayCounter;
import com.welsavik.slicemobile.utils.TimeUtils;

import java.util.ArrayList;

public class OrderDetailsFragment extends Fragment {
	private View rootView;
	
	private LinearLayout blackboxLayout;
	private LinearLayout orderDateLayout;
	private LinearLayout orderNumberLayout;
	private LinearLayout shippingLayout;
	private LinearLayout totalLayout;
	private LinearLayout serviceNumberLayout;
	
	private TextView merchantName;
	private RemoteImageView merchantImage;
	private ImageView fyrImage;
	
	private TextView orderDate, orderDateLabel;
	private TextView orderNumberText;
	private TextView shippingText;
	private TextView totalText;
	private TextView orderService;
	
	private ListView itemsList;
	
	private Button receiptButton;
	private Button shipReceiptButton;
	private Button returnPolicyButton;
	
	private View headerView;
	
	OrderItemsAdapter adapter;
	
	/**
	 * Stays null until onResume looks the order up. A null here means the order was not found, and
	 * bindOrder shows the not-available state.
	 */
	ItemRecord order = null;
	/**
	 * The adapter holds this same list instance, so it is cleared and refilled in place and never
	 * replaced.
	 */
	ArrayList<OrderDetailListItem> items = new ArrayList<OrderDetailListItem>();
	
	/**
	 * Reset to false by refresh.
	 */
	boolean reloadPending = false;

	/**
	 * Package names come from the header rows in items, so packages without item ids never appear,
	 * and a package named with the literal text "null" is left out. For example, three packages
	 * where one is empty and one is named "null" leave a single entry, which opens its first item
	 * id without a dialog; an empty result opens nothing. With one package or none, the path of
	 * the first image is opened, so getImages must not be empty.
	 */
	private void openPackageReceipt() {
		SliceApplication.logger.log("SIZE PACKAGES: " + order.getOrderPackages().size());
		if (order.getOrderPackages().size() > 1) {
			final ArrayList<OrderPackage> packages = new ArrayList<OrderPackage>();
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).isHeader() && !"null".equals(items.get(i).getOrderPackage().getName())) {
					packages.add(items.get(i).getOrderPackage());
				}
			}
			
			CharSequence packageNames[] = new CharSequence[packages.size()];
			for (int i = 0; i < packages.size(); i++) {
				packageNames[i] = packages.get(i).getName();
			}
			
			//Ask user to choose which package they would like to see the detail of.
			if (packages.size() > 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.receipt_choosePackage);
				builder.setItems(packageNames, new PackageChooserListener(this, packages));
				builder.create().show();
			} else if (packages.size() == 1) {
				startActivity(IntentFactory.create(packages.get(0).getItemIds().iterator().next(), true));
			}
		} else {
			startActivity(IntentFactory.create(order.getImages().values().iterator().next().getPath(), true));
		}
	}
	
	/**
	 * With a null order or null images the list stays empty, but the adapter is still notified so
	 * it drops any old rows.
	 */
	private void refreshItems() {
		items.clear();
		if (order != null && order.getImages() != null) {
			items.addAll(OrderDetailsFragment.buildItems(order));
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Covers three states: no order, where everything is hidden and the buttons disabled; a
	 * blackbox order, where only the blackbox panel is shown; and a normal order, where the date,
	 * number, shipping, total and service rows are shown.
	 */
	private void bindOrder() {
		if (order == null) {
			//Order not found
			merchantName.setVisibility(View.VISIBLE);
			merchantName.setText(getString(R.string.orders_detail_order_not_available));
			
			merchantImage.setVisibility(View.GONE);
			
			blackboxLayout.setVisibility(View.GONE);
			orderDateLayout.setVisibility(View.GONE);
			orderNumberLayout.setVisibility(View.GONE);
			shippingLayout.setVisibility(View.GONE);
			totalLayout.setVisibility(View.GONE);
			serviceNumberLayout.setVisibility(View.GONE);
			
			receiptButton.setEnabled(false);
			shipReceiptButton.setEnabled(false);
			returnPolicyButton.setEnabled(false);
			
			refreshItems();			
		} else {
			if (order.isBlackbox()) {
				blackboxLayout.setVisibility(View.VISIBLE);
				orderDateLayout.setVisibility(View.GONE);
				orderNumberLayout.setVisibility(View.GONE);
				shippingLayout.setVisibility(View.GONE);
				totalLayout.setVisibility(View.GONE);
				serviceNumberLayout.setVisibility(View.GONE);
			} else {
				blackboxLayout.setVisibility(View.GONE);
				orderDateLayout.setVisibility(View.VISIBLE);
				orderNumberLayout.setVisibility(View.VISIBLE);
				shippingLayout.setVisibility(View.VISIBLE);
				totalLayout.setVisibility(View.VISIBLE);
				serviceNumberLayout.setVisibility(View.VISIBLE);
			}
			
			// Both merchant views are hidden first, and each branch below shows only the one it
			// fills.
			merchantName.setVisibility(View.GONE);
			merchantImage.setVisibility(View.GONE);
			
			if (order.getShipment() != null)
			{
				if (order.getShipment().isImage()) {
					merchantImage.setVisibility(View.VISIBLE);
					String message = order.getShipment().getMessage();
					// Only messages longer than four characters are loaded, so a shorter one
					// leaves the image view visible but empty.
					if (message != null && message.length() > 4) {
						merchantImage.loadImage(message); 
					}
				} else {
					merchantName.setText(order.getShipment().getMessage());
					merchantName.setVisibility(View.VISIBLE);
				}
				DayCounter.showDays(orderService, order.getShipment().getServiceNumber());
				// The return policy button is enabled only when the order has a shipment.
				returnPolicyButton.setEnabled(true);
			}
			else
			{
				// For order type 2 without a shipment, the summary uses the first image and the
				// first package in iteration order, with a null package when there are none.
				if(order.getOrderType() == 2)
				{
					Object[] imageArray = order.getImages().values().toArray();
					
					if(imageArray.length > 0)
					{
						OrderPackage pkg = null;
						if(order.getOrderPackages().size() > 0)
							pkg = (OrderPackage) order.getOrderPackages().values().toArray()[0];
						
						merchantName.setText(DayCounter.formatSummary((CachedImage)imageArray[0], pkg, true));
						merchantName.setVisibility(View.VISIBLE);
					}
				}
				returnPolicyButton.setEnabled(false);
			}
			
			orderNumberText.setText(order.getOrderNumber());
			orderDate.setText(TimeUtils.formatDate(order.getOrderDate(), false));
			// Type 6 switches the date label to the rental wording.
			if (order.getType() == 6) {
				orderDateLabel.setText(R.string.items_detail_text_date_rental);
			}
			if (order.isFyr()) {
				fyrImage.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the icon's space in the layout, where GONE would let the row
				// shift.
				fyrImage.setVisibility(View.INVISIBLE);
			}
			totalText.setText("$" + TimeUtils.formatAmount(order.getTotal()));
			float shipping = order.getShippingCost();
			// Only an exact zero shows the free text. Other values are printed as a raw float, so
			// 4.5 shows as "$4.5", while the total goes through formatAmount.
			if (shipping == 0) {
				shippingText.setText(R.string.orders_detail_free);
			} else {
				shippingText.setText("$" + shipping);
			}
			
			receiptButton.setEnabled(order.canViewReceipt());			
			shipReceiptButton.setEnabled(order.canShipReceipt());
			
			refreshItems();						
		}
	}	
	
	/**
	 * The id stored under "key_data" is the one onResume uses to look up the order.
	 */
	public static OrderDetailsFragment newInstance(String id) {	
		SliceApplication.logger.log("ORDERDETAIL NEW INSTANCE");
		OrderDetailsFragment fragement = new OrderDetailsFragment();
		Bundle args = new Bundle();
		args.putString("key_data", id);
		fragement.setArguments(args);
		return fragement;
	}
	
	private static final int VISIBLE_ROWS = 4;

	/**
	 * One list row. Header rows carry the package and its selected flag, and item rows carry an
	 * image and the lastInPackage flag.
	 */
	static public class OrderDetailListItem
	{
		private OrderPackage orderPackage;
		private CachedImage orderItem;
		private boolean selected;
		private boolean header;
		private boolean lastInPackage;
		
		public OrderPackage getOrderPackage() {
			return orderPackage;
		}

		public void setOrderPackage(OrderPackage orderPackage) {
			this.orderPackage = orderPackage;
		}
		
		public void setOrderItem(CachedImage OrderItem) {
			this.orderItem = OrderItem;
		}
		
		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public void setHeader(boolean header) {
			this.header = header;
		}
		
		public boolean isSelected() {
			return selected;
		}

		public CachedImage getOrderItem() {
			return orderItem;
		}

		public void setLastInPackage(boolean lastInPackage) {
			this.lastInPackage = lastInPackage;
		}

		public boolean isHeader() {
			return header;
		}

		public boolean isLastInPackage() {
			return lastInPackage;
		}
		
	}
	
	/**
	 * Each package with at least one item id adds a header row, whose selected flag comes from
	 * isPreselected, followed by one row per item id. Each item's image is looked up by id in
	 * getImages. For example, packages A with items x and y and B with none give three rows:
	 * header A, x, y.
	 */
	private static ArrayList<OrderDetailListItem> buildItems(ItemRecord order)
	{
		ArrayList<OrderDetailListItem> newList = new ArrayList<OrderDetailListItem>();
		
		for(OrderPackage pkg : order.getOrderPackages().values())
		{
			if(pkg.getItemIds().size() <=0 )
				continue;
			
			OrderDetailListItem listItem = new OrderDetailListItem();
			listItem.setOrderPackage(pkg);
			listItem.setHeader(true);
			listItem.setSelected(pkg.isPreselected());
			newList.add(listItem);
			
			for(String itemId : pkg.getItemIds())
			{
				listItem = new OrderDetailListItem();
				listItem.setOrderItem(order.getImages().get(itemId));
				listItem.setHeader(false);
				// Each item row takes the order-wide blackbox flag, so all item rows are either
				// true or false together.
				listItem.setLastInPackage(order.isBlackbox());
				newList.add(listItem);
			}
		}
				
		return newList;
	}
	
	@Override
	public View a(LayoutInflater inflater, ViewGroup container) {
		SliceApplication.logger.log("ORDERDETAIL ON CREATEVIEW");
		rootView = inflater.inflate(R.layout.order_details_fragment, container, false);

		itemsList = (ListView) rootView.findViewById(R.id.itemsListView);
		itemsList.setOnItemClickListener(new ItemClickListener(this));
		
		receiptButton = (Button) rootView.findViewById(R.id.btnOrderReceipt);
		shipReceiptButton = (Button) rootView.findViewById(R.id.btnShipReceipt);
		returnPolicyButton = (Button) rootView.findViewById(R.id.btnReturnPolicy);

		//Button click handlers
		//Order Details - Receipt
		receiptButton.setOnClickListener(new ReceiptClickListener(this));		
		//Ship receipt link
		shipReceiptButton.setOnClickListener(new ShipReceiptClickListener(this));
		//Return Policy
		returnPolicyButton.setOnClickListener(new ReturnPolicyClickListener(this));
		
		rootView.findViewById(R.id.btnHeaderReferesh).setVisibility(View.GONE);	
		rootView.findViewById(R.id.btnHeaderSearch).setVisibility(View.GONE);
		
		// Inflated with the list as parent so it gets the right layout params, but it is not
		// attached; addHeaderView attaches it.
		headerView = inflater.inflate(R.layout.order_detail_header, itemsList, false);

		blackboxLayout = (LinearLayout) headerView.findViewById(R.id.layoutBlackboxOrder);
		orderDateLayout = (LinearLayout) headerView.findViewById(R.id.layoutOrderDate);
		orderNumberLayout = (LinearLayout) headerView.findViewById(R.id.layoutOrderNumber);
		shippingLayout = (LinearLayout) headerView.findViewById(R.id.layoutShipping);
		totalLayout = (LinearLayout) headerView.findViewById(R.id.layoutTotal);
		serviceNumberLayout = (LinearLayout) headerView.findViewById(R.id.layoutServiceNumber);
		
		merchantImage = (RemoteImageView) headerView.findViewById(R.id.imageMerchant);
		merchantName = (TextView) headerView.findViewById(R.id.textMerchant);
		fyrImage = (ImageView) headerView.findViewById(R.id.fyrImage);
		
		orderDate = (TextView) headerView.findViewById(R.id.textOrderDate);
		orderDateLabel = (TextView) headerView.findViewById(R.id.textOrderDateLabel);
		orderNumberText = (TextView) headerView.findViewById(R.id.textOrderNumber);
		shippingText = (TextView) headerView.findViewById(R.id.textShipping);
		totalText = (TextView) headerView.findViewById(R.id.textOrderTotal);
		orderService = (TextView) headerView.findViewById(R.id.textOrderService);
		
		// The header is added before setAdapter, which ListView required on older platform
		// versions. Positions reported by list clicks count the header as position 0.
		itemsList.addHeaderView(headerView);
		
		// The adapter receives the same items list that refreshItems later clears and refills.
		adapter = new OrderItemsAdapter(getActivity(), items);
		
		itemsList.setAdapter(adapter);
		
		return rootView;
	}

	@Override
	public void onResume() {
		SliceApplication.logger.log("RESUME");
		super.onResume();
		Bundle args = getArguments();
		if(args != null) {
			String orderId = args.getString("key_data");

			order = SliceApplication.dataStore.getOrderStore().findOrder(orderId);
		}
		
		bindOrder();
	}
	
	/**
	 * Rebuilds the rows from the order already held, without querying the store again or rebinding
	 * the header.
	 */
	public void refresh() {
		reloadPending = false;
		refreshItems();
	}
		
	@Override
	public void onPause() {
		super.onPause();
	}
}
