/*
 * Carries a navigation request as a destination, a Bundle of arguments and a transition type; the
 * shorter constructors delegate to the full one and fill in an empty Bundle and no transition.
 */
package com.welsavik.common.ui.event;

import android.os.Bundle;

/**
 * Event naming a fragment destination together with its arguments
 * and the transition to use.
 */
public class ChangedFragmentEvent {

    public enum FragmentDestination {
        AddShipment,
        AddPurchase,
        OrderDetails,
        ItemDetails,
        ShipmentDetails,
        PriceDropItem,
        PriceDropRequestOption,
        ShareProduct,
        PriceDropDetails,
        PriceDropCheck,
        RequestPriceDrop,
        ReturnItemWithShipment
    }

    public enum TransitionType {
        SLIDE_FROM_TOP,
        SLIDE_FROM_BOTTOM,
        SLIDE_FROM_RIGHT,
        ROTATE_FROM_RIGHT,
        NONE
    }

    /**
     * Fields are public and not final, so a receiver can change them after construction.
     */
    public FragmentDestination destination;
    public Bundle arguments;
    public TransitionType transitionType;

    /**
     * Gets a fresh empty Bundle, so getArguments is non-null on this path and callers can add to
     * it.
     */
    public ChangedFragmentEvent(FragmentDestination destination) {
        this(destination, new Bundle(), TransitionType.NONE);
    }

    /**
     * The given Bundle is stored as passed, null included, and the transition is NONE.
     */
    public ChangedFragmentEvent(FragmentDestination destination, Bundle arguments) {
        this(destination, arguments, TransitionType.NONE);
    }

    public ChangedFragmentEvent(FragmentDestination destination,
                                Bundle arguments,
                                TransitionType transitionType) {
        this.destination = destination;
        this.arguments = arguments;
        this.transitionType = transitionType;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public FragmentDestination getDestination() {
        return destination;
    }

    public TransitionType getTransitionType() {
        return transitionType;
    }
}
