package com.welsavik.common.model

import java.io.Serializable

/**
 *  This class wraps all items to allow for headers to be displayed.
 *
 */
class ItemWrapper
/**
 * Primary constructor for the wrapper
 *
 * @param item The item to wrap
 */
(
        /**
         * Returns the item.
         *
         * @return the item
         */
        /**
         * Sets the item.
         *
         * @param item the item to set
         */
        var item: Item?) : Serializable {
    /**
     * Returns the shipment for this item.
     *
     * @return the shipment
     */
    /**
     * Sets the shipment for this item.
     *
     * @param shipment the shipment to set
     */
    var shipment: Shipment? = null
    /**
     * Returns the changed fields for this item.
     *
     * @return the changed fields
     */
    /**
     * Sets the changed fields for this item.
     *
     * @param changeFields the changed fields
     */
    var changeFields = ""

    /**
     * Returns whether this wrapper represents a header.
     *
     * @return true if it is a header, false otherwise
     */
    /**
     * Sets whether this wrapper represents a header.
     *
     * @param header whether this wrapper represents a header
     */
    var isHeader: Boolean = false

    /**
     * Returns whether this wrapper represents the last item.
     *
     * @return true if it is the last item, false otherwise
     */
    /**
     * Sets whether this wrapper represents the last item.
     *
     * @param lastItem whether this wrapper represents the last item
     */
    var isLastItem: Boolean = false
    /**
     * Gets whether this wrapper represents a new item
     *
     * @return true if it represents a new item, false otherwise
     */
    /**
     * Sets whether this wrapper represents a new item
     *
     * @param newItem whether this wrapper represents a new item
     */
    var isNewItem: Boolean = false
    /**
     * Returns whether this wrapper represents a new item
     * with an existing shipment.
     *
     * @return whether this wrapper represents a new item
     * with an existing shipment
     */
    /**
     * Sets whether this wrapper represents a new item
     * with an existing shipment.
     *
     * @param newItemWithShipment whether this wrapper represents a new item
     * with an existing shipment.
     */
    var isNewItemWithShipment: Boolean = false
    /**
     * Returns whether the image changed for this item.
     *
     * @return whether the image changed
     */
    /**
     * Sets whether the image on this item changed.
     *
     * @param imageChanged whether the image changed
     */
    var isImageChanged: Boolean = false
}
