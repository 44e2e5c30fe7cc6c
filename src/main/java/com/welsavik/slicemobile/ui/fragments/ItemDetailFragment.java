/*
 * Displays one item of a stored order. newInstance packs the order and item ids into a Bundle. a
 * inflates the layout and finds every view, attaching the click listeners. a_ then looks up the
 * order, the item and the item's package, and calls showItem. showItem fills the views from those
 * three objects, hides most sections when the order or item lookup failed, and hides the service,
 * return-by, total, order number and purchase date rows for black-box orders. It calls
 * updateOtherItems last to fill the two thumbnail slots with the order's other items. showItem
 * writes to views that a assigns, so a must have run before a_.
 */
package com.welsavik.slicemobile.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.core.dao.CachedImage;
import com.welsavik.slicemobile.core.dao.ItemRecord;
import com.welsavik.slicemobile.core.dao.OrderPackage;
import com.welsavik.slicemobile.ui.views.RemoteImageView;
import com.welsavik.slicemobile.utils.DayCounter;
import com.welsavik.slicemobile.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the details of a single item of an order.
 */
public class ItemDetailFragment extends Fragment {
    private static final int MAX_VISIBLE_ITEMS = 4;

    private View rootView;
    private RemoteImageView merchantImage;
    private TextView merchantText;
    private RemoteImageView itemImage;
    private TextView itemDescriptionText;
    private TextView shippedText;
    private TextView shippingDateText;
    private TextView orderDateText;
    private TextView purchaseDateText;
    private TextView orderNumberText;
    private TextView itemTotalText;
    private TextView returnByText;
    private TextView orderServiceText;
    /**
     * Holds the two thumbnail views added in a. Its size caps how many other items
     * updateOtherItems places.
     */
    private ArrayList<RemoteImageView> otherItemImages;
    /**
     * Runs parallel to otherItemImages: index n holds the item shown in thumbnail n, or null when
     * that slot is empty. a seeds it with two placeholder entries because ArrayList.set in
     * updateOtherItems can only replace indices that already exist.
     */
    ArrayList<CachedImage> otherItems;
    private TextView purchaseWithText;
    private ImageView mapImage;
    private ImageView addPackageImage;
    private ImageView arrowImage;
    private TextView blackBoxMsg1Text;
    private TextView blackBoxMsg2Text;
    private LinearLayout serviceNumberLayout;
    private LinearLayout returnByLayout;
    private LinearLayout totalLayout;
    private LinearLayout orderNumberLayout;
    private LinearLayout purchaseDateLayout;
    private LinearLayout otherItemImagesLayout;
    private LinearLayout imagesLayout;
    private LinearLayout shipmentLayout;

    private Button orderReceiptButton;
    private Button shipReceiptButton;
    private Button returnPolicyButton;

    /**
     * a_ fills these from the order store. Any of them stays unset when an id is missing or has no
     * match; a missing order or item makes showItem show the not-available state.
     */
    ItemRecord order = null;
    CachedImage item = null;
    OrderPackage packageInfo;

    /**
     * Holds all items of the order, as returned by getItems. a_ looks the shown item up in it by
     * the key_item_id string.
     */
    HashMap<String, CachedImage> items = null;


    /**
     * Reads back the item id that newInstance stored, from the Bundle returned by i().
     */
    private String getItemId() {
        return i().getString("key_item_id");
    }

    private String getOrderId() {
        return i().getString("key_order_id");
    }

    /**
     * Places the order's other items into the thumbnail slots in the map's iteration order. It
     * skips the item on display by comparing ids without regard to case.
     */
    private void updateOtherItems() {
        // Fill the available image slots with the other items of the order
        ArrayList<CachedImage> items = new ArrayList<CachedImage>(this.items.values());
        // Counts the slots filled so far, which is also the index of the next free slot.
        int imageCount = 0;

        // Clears every slot first, so nothing from an earlier call keeps showing or stays mapped.
        for (int i = 0; i < otherItemImages.size(); i++) {
            otherItemImages.get(i).setVisibility(View.GONE);

            otherItems.set(i, null);
        }

        // Example with items A, B, C, D, where B is the shown item and there are two slots: A goes
        // to slot 0, B is skipped, C goes to slot 1, and at D imageCount is 2, so the loop breaks.
        for (int i = 0; i < items.size(); i++) {
            if (imageCount >= otherItemImages.size())
                break;

            CachedImage otherItem = items.get(i);
            // this.item is non-null here because showItem calls this method only in its branch
            // where both order and item were found.
            if (!this.item.getId().equalsIgnoreCase(otherItem.getId())) {
                RemoteImageView itemImage = otherItemImages.get(imageCount);
                itemImage.loadImageForItem(otherItem.getImageUrl(), R.drawable.no_image, otherItem.getImageKey(), otherItem.getId(), false);
                itemImage.setVisibility(View.VISIBLE);
                otherItems.set(imageCount, otherItem);
                imageCount++;
            }

            // Shows the "purchased with" label and the thumbnail row only once at least one other
            // item has been placed.
            if (imageCount > 0) {
                purchaseWithText.setVisibility(View.VISIBLE);
                otherItemImagesLayout.setVisibility(View.VISIBLE);
            } else {
                purchaseWithText.setVisibility(View.GONE);
                otherItemImagesLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     *
     * @return A new instance of fragment ItemDetailFragment.
     */
    public static ItemDetailFragment newInstance(String orderId, String itemId) {
        // Stores the ids under the same keys that getOrderId, getItemId and a_ read, so a_ can
        // look the order up later.
        ItemDetailFragment fragment = new ItemDetailFragment();
        Bundle args = new Bundle();
        args.putString("key_order_id", orderId);
        args.putString("key_item_id", itemId);
        fragment.e(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ItemDetailFragment() {
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        // The false argument inflates without attaching the view to container; the view is
        // returned to the caller of a instead.
        rootView = inflater.inflate(R.layout.item_detail_fragment, container,
                false);

        imagesLayout = (LinearLayout)rootView.findViewById(R.id.layoutImages);
        shipmentLayout = (LinearLayout)rootView.findViewById(R.id.layoutShipment);

        merchantImage = (RemoteImageView)rootView.findViewById(R.id.imageMerchant);
        merchantText = (TextView)rootView.findViewById(R.id.textMerchant);

        itemImage = (RemoteImageView)rootView.findViewById(R.id.itemImage);
        // Each clickable view gets its own listener class, built with a reference to this
        // fragment.
        itemImage.setOnClickListener(new ItemImageClickListener(this));

        itemDescriptionText = (TextView)rootView.findViewById(R.id.textItemDescription);
        blackBoxMsg1Text = (TextView)rootView.findViewById(R.id.textBlackBoxMsg1);
        blackBoxMsg2Text = (TextView)rootView.findViewById(R.id.textBlackBoxMsg2);
        serviceNumberLayout = (LinearLayout)rootView.findViewById(R.id.layoutServiceNumber);
        returnByLayout = (LinearLayout)rootView.findViewById(R.id.layoutReturnBy);
        totalLayout = (LinearLayout)rootView.findViewById(R.id.layoutTotal);
        orderNumberLayout = (LinearLayout)rootView.findViewById(R.id.layoutOrderNumber);
        purchaseDateLayout = (LinearLayout)rootView.findViewById(R.id.layoutPurchaseDate);

        shippedText = (TextView)rootView.findViewById(R.id.textShipped);
        shippingDateText = (TextView)rootView.findViewById(R.id.textShippingDate);
        orderDateText = (TextView)rootView.findViewById(R.id.textOrderDate);
        purchaseDateText = (TextView)rootView.findViewById(R.id.purchaseDateTextView);
        orderNumberText = (TextView)rootView.findViewById(R.id.textOrderNumber);
        orderNumberText.setTextColor(k().getColor(R.color.link_color));
        orderNumberText.setOnClickListener(new OrderNumberClickListener(this));
        itemTotalText = (TextView)rootView.findViewById(R.id.textItemTotal);
        returnByText = (TextView)rootView.findViewById(R.id.textReturnBy);
        orderServiceText = (TextView)rootView.findViewById(R.id.textOrderService);

        purchaseWithText = (TextView)rootView.findViewById(R.id.textPurchaseWith);
        mapImage = (ImageView)rootView.findViewById(R.id.imageMap);
        addPackageImage = (ImageView)rootView.findViewById(R.id.imageAddPackage);
        arrowImage = (ImageView)rootView.findViewById(R.id.imageArrow);
        otherItemImagesLayout = (LinearLayout)rootView.findViewById(R.id.otherItemImages);
        otherItemImages = new ArrayList<RemoteImageView>();
        otherItems = new ArrayList<CachedImage>();
        otherItems.add(new CachedImage());
        otherItems.add(new CachedImage());

        // The layout has exactly two thumbnail views, matching the two entries seeded into
        // otherItems; each one gets its own listener.
        RemoteImageView item1 = (RemoteImageView)rootView.findViewById(R.id.itemOtherImage1);
        RemoteImageView item2 = (RemoteImageView)rootView.findViewById(R.id.itemOtherImage2);

        item1.setOnClickListener(new FirstOtherItemClickListener(this));

        item2.setOnClickListener(new SecondOtherItemClickListener(this));

        otherItemImages.add(item1);
        otherItemImages.add(item2);

        orderReceiptButton = (Button)rootView.findViewById(R.id.btnOrderReceipt);
        shipReceiptButton = (Button)rootView.findViewById(R.id.btnShipReceipt);
        returnPolicyButton = (Button)rootView.findViewById(R.id.btnReturnPolicy);

        orderReceiptButton.setOnClickListener(new OrderReceiptClickListener(this));
        shipReceiptButton.setOnClickListener(new ShipReceiptClickListener(this));
        returnPolicyButton.setOnClickListener(new ReturnPolicyClickListener(this));

        // Hides the header's refresh and search buttons on this screen, as LoginFragment does.
        View btnRefresh = rootView.findViewById(R.id.btnHeaderReferesh);
        btnRefresh.setVisibility(View.GONE);
        View btnSearch = rootView.findViewById(R.id.btnHeaderSearch);
        btnSearch.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public final void a_() {
        super.a_();
        // The lookup repeats on every call of a_, so the screen reflects the store's current
        // contents.
        Bundle extras = this.i();

        if (extras != null) {
            SliceApplication.logger.log("S" + extras.getString("key_order_id"));
            // Works down a chain: order by id, then its items map, then the item by id, then the
            // package by the item's package id. Each step runs only if the previous one found
            // something, so packageInfo can stay unset even when the item exists.
            order = SliceApplication.dataStore.getOrderStore().getOrder(extras.getString("key_order_id"));
            if (order != null) {
                items = order.getItems();
                item = items.get(extras.getString("key_item_id"));
                if (item != null) {
                    packageInfo = (OrderPackage) order.getPackages().get(item.getPackageId());
                    SliceApplication.logger.log("PACKAGE:" + item.getPackageId());
                    SliceApplication.logger.log("PACKAGE:" + packageInfo);
                }
            }
        }
        // Runs even when the Bundle is null, which produces the not-available state.
        showItem();
    }

    /**
     * Resets the merchant views and service text first, then either shows the not-available
     * message or fills every section from order, item and packageInfo.
     */
    public final void showItem() {
        SliceApplication.logger.log("SHOW ITEM");

        merchantText.setVisibility(View.GONE);
        merchantImage.setVisibility(View.GONE);

        orderServiceText.setText("");

        // With no order or item, only the not-available text remains. The detail rows, image and
        // shipment sections are hidden, and all three buttons are disabled.
        if (order == null || item == null) {
            merchantText.setVisibility(View.VISIBLE);
            merchantText.setText(c(R.string.items_detail_item_not_available));

            serviceNumberLayout.setVisibility(View.GONE);
            returnByLayout.setVisibility(View.GONE);
            totalLayout.setVisibility(View.GONE);
            orderNumberLayout.setVisibility(View.GONE);
            purchaseDateLayout.setVisibility(View.GONE);

            orderReceiptButton.setEnabled(false);
            shipReceiptButton.setEnabled(false);
            returnPolicyButton.setEnabled(false);
            imagesLayout.setVisibility(View.GONE);
            shipmentLayout.setVisibility(View.GONE);
        } else {
            imagesLayout.setVisibility(View.VISIBLE);
            shipmentLayout.setVisibility(View.VISIBLE);

            // Black-box orders hide the five detail rows here. Further down, they also swap the
            // item description for the two black-box messages.
            if (order.isBlackBox()) {
                serviceNumberLayout.setVisibility(View.GONE);
                returnByLayout.setVisibility(View.GONE);
                totalLayout.setVisibility(View.GONE);
                orderNumberLayout.setVisibility(View.GONE);
                purchaseDateLayout.setVisibility(View.GONE);
            } else {
                serviceNumberLayout.setVisibility(View.VISIBLE);
                returnByLayout.setVisibility(View.VISIBLE);
                totalLayout.setVisibility(View.VISIBLE);
                orderNumberLayout.setVisibility(View.VISIBLE);
                purchaseDateLayout.setVisibility(View.VISIBLE);
            }

            // With merchant info, the logo is loaded from getLabel when hasLogo is set; otherwise
            // the label is shown as text. Without merchant info, only order type 2 gets a merchant
            // line, built from the item and package.
            if (order.getMerchant() != null) {
                if (order.getMerchant().hasLogo()) {
                    merchantImage.setVisibility(View.VISIBLE);

                    String logoUrl = order.getMerchant().getLabel();
                    // A null label, or one of four characters or fewer, is not loaded, though the
                    // image view has already been made visible.
                    if (logoUrl != null && logoUrl.length() > 4)
                        merchantImage.loadImage(logoUrl);
                } else {
                    merchantText.setText(order.getMerchant().getLabel());
                    merchantText.setVisibility(View.VISIBLE);
                }

                DayCounter.showServiceNumber(orderServiceText, order.getMerchant().getServiceNumber());
                returnPolicyButton.setEnabled(true);
            } else {
                if (order.getOrderType() == 2) {
                    merchantText.setText(DayCounter.formatMerchantText(item, packageInfo, true));
                    merchantText.setVisibility(View.VISIBLE);
                }

                returnPolicyButton.setEnabled(false);
            }

            // The receipt buttons follow what the order reports. The return policy button was set
            // above, depending on whether a merchant exists.
            orderReceiptButton.setEnabled(order.hasOrderReceipt());
            shipReceiptButton.setEnabled(order.hasShipReceipt());

            itemImage.loadImageForItem(item.getImageUrl(), R.drawable.no_image_large, item.getImageKey(), item.getId(), true);

            if (order.isBlackBox()) {
                itemDescriptionText.setVisibility(View.GONE);
                blackBoxMsg1Text.setVisibility(View.VISIBLE);
                blackBoxMsg2Text.setVisibility(View.VISIBLE);
            } else {
                itemDescriptionText.setText(DayCounter.formatDescription(item));
                itemDescriptionText.setVisibility(View.VISIBLE);
                blackBoxMsg1Text.setVisibility(View.GONE);
                blackBoxMsg2Text.setVisibility(View.GONE);
            }
            float price = order.getShippingCost();
            if (price == 0) {
                shippedText.setText(R.string.orders_detail_free);
            } else {
                shippedText.setText("$" + price);
            }

            // A package counts as tracked only if isTrackable is true and its tracking number is
            // neither null nor the text "null" in any case. In that case the map opens on click,
            // the add-package icon is hidden, and the status line includes the tracking number.
            if (packageInfo != null && packageInfo.isTrackable() && packageInfo.getTrackingNumber() != null && !packageInfo.getTrackingNumber().equalsIgnoreCase("null")) {
                addPackageImage.setVisibility(View.GONE);
                addPackageImage.setOnClickListener(null);
                mapImage.setOnClickListener(new PackageMapClickListener(this));
                mapImage.setVisibility(View.VISIBLE);
                shippedText.setText(DayCounter.formatShippingStatus(packageInfo.getShipDate(), packageInfo.getStatus(), packageInfo.getTrackingNumber(), order.getOrderType()));
            } else {
                // An untracked package with status 2 or 3 offers the add-package icon instead of
                // the map. Every other case hides the map, add icon and arrow with INVISIBLE, so
                // they keep their layout space.
                if (packageInfo != null && (packageInfo.getStatus() == 2 ||
                        packageInfo.getStatus() == 3)) {
                    mapImage.setVisibility(View.GONE);
                    mapImage.setOnClickListener(null);
                    addPackageImage.setVisibility(View.VISIBLE);
                    addPackageImage.setOnClickListener(new AddPackageClickListener(this));
                } else {
                    mapImage.setVisibility(View.INVISIBLE);
                    addPackageImage.setVisibility(View.INVISIBLE);
                    arrowImage.setVisibility(View.INVISIBLE);
                }

                // Shows the status text without a tracking number, or an empty string when there
                // is no package.
                if (packageInfo != null) {
                    shippedText.setText(DayCounter.formatShippingStatus(packageInfo
                            .getShipDate(), packageInfo.getStatus(), null, order.getOrderType()));
                } else {
                    shippedText.setText("");
                }
            }

            // The date line needs both of the first two parts from splitShippingDate; parts p and
            // q become "p q", and if either is null the line is empty.
            String[] strSplit = null;
            if (packageInfo != null) {
                strSplit = DayCounter.splitShippingDate(packageInfo.getShipDate(), packageInfo, true);
                if (strSplit[0] != null && strSplit[1] != null) {
                    shippingDateText.setText(strSplit[0] + " " + strSplit[1]);
                } else {
                    shippingDateText.setText("");
                }
            } else {
                shippingDateText.setText("");
            }
            orderDateText.setText(TimeUtils.formatDate(item.getOrderDate(), false));
            // Status 6 replaces the purchase date text with the rental string; other statuses
            // leave that view's text unchanged.
            if (packageInfo != null && packageInfo.getStatus() == 6) {
                purchaseDateText.setText(R.string.items_detail_text_date_rental);
            }

            orderNumberText.setText(order.getOrderNumber());
            // The price is formatted through TimeUtils.formatAmount, with a literal dollar sign in
            // front.
            itemTotalText.setText("$" + TimeUtils.formatAmount(item.getPrice()));
            returnByText.setText(TimeUtils.formatDate(item.getReturnByDate(), false));

            // Runs only in this branch because updateOtherItems reads this.item.
            updateOtherItems();
        }
    }
}
