/*
 * Declares typed handles for the return-with-shipment layout: three included bindings (shipment
 * description, tracking number and a carrier SpinnerBinding), the item RecyclerView, the
 * NestedScrollView and the LinearLayout that holds the includes.
 */
package com.welsavik.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.DescriptionInputBinding;
import app.ui.binding.SpinnerBinding;
import app.ui.binding.TrackingInputBinding;

public abstract class FragmentReturnItemWithShipmentBinding extends ViewDataBinding {
    public final SpinnerBinding carrier;
    public final RecyclerView itemList;
    public final NestedScrollView scrollView;
    public final DescriptionInputBinding shipmentDescription;
    public final LinearLayout rootLayout;
    public final TrackingInputBinding trackingNumber;

    /**
     * Every view and binding passed after the local field count is stored, so all six stay
     * reachable through the fields.
     */
    public FragmentReturnItemWithShipmentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , SpinnerBinding carrier
        , RecyclerView itemList
        , NestedScrollView scrollView
        , DescriptionInputBinding shipmentDescription
        , LinearLayout rootLayout
        , TrackingInputBinding trackingNumber
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.carrier = carrier;
        this.itemList = itemList;
        this.scrollView = scrollView;
        this.shipmentDescription = shipmentDescription;
        this.rootLayout = rootLayout;
        this.trackingNumber = trackingNumber;
    }
    public static final int defaultIndex = 0;

}
