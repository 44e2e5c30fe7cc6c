package com.welsavik.common.model

import java.io.Serializable

/**
 *  This is the representation of an purchased item.
 *
 */
class Item : Serializable {
    /**
    * @return the unique identifier
    */
    /**
    * @param href the identifier to set
    */
    var href: String? = null
    /**
    * @param pending The boolean to determine if it is pending
    */
    var pending: Boolean = false
    /**
    * @return The category
    */
    /**
    * @param category The category to set
    */
    var category: Category? = null
    /**
    * @param deleted The boolean to determine if it is deleted
    */
    var deleted: Boolean = false
    /**
    * @return Description of the item
    */
    /**
    * @param description The string of the description to set
    */
    var description: String? = null
    /**
    * @return Optional quantity of the item
    */
    /**
    * @param quantity The quantity to set
    */
    var quantity: Int? = null
    /**
    * @return The time when we record the update
    */
    /**
    * @param updateTime The time of the update
    */
    var updateTime: Long = 0
    /**
    * @param returned The boolean to determine if it is returned
    */
    var returned: Boolean = false
    /**
    * @return String of the return by date
    */
    /**
    * @param returnByDate The string of the return by date to set
    */
    var returnByDate: String? = null
    /**
    * @return URL of the image of the item
    */
    /**
    * @param imageUrl The URL string of the image to set
    */
    var imageUrl: String? = null
    /**
    * @return The price of the item
    */
    /**
    * @param price The price of the item
    */
    var price: Int? = null
    /**
    * @return The list of shipments
    */
    /**
    * @param shipments The list of shipments to set
    */
    var shipments: List<Href>? = null
    /**
    * @return List of price history
    */
    /**
    * @param priceHistory The list of the price history to set
    */
    var priceHistory: List<Product.Price>? = null
    /**
    * @return The total price drop for an item
    */
    /**
    * @param priceDrop The total price drop to set
    */
    var priceDrop: PriceDrop? = null
    /**
    * @return List of order emails
    */
    /**
    * @param orderEmails The list of the order emails to set
    */
    var orderEmails: List<Href>? = null
    /**
    * @return List of shipment emails
    */
    /**
    * @param shipmentEmails The list of shipment emails to set
    */
    var shipmentEmails: List<Href>? = null
    /**
    * @return The order of the item
    */
    /**
    * @param order The order to set
    */
    var order: Order? = null
    /**
    * @return The URL to the product
    */
    /**
    * @param productUrl The string of the URL to the product.
    */
    var productUrl: String? = null
    /**
    * @return The purchase date
    */
    /**
    * @param purchaseDate The string of the purchase date to set
    */
    var purchaseDate: String? = null
    /**
    * Height of the image
    *
    * @return The height of the image
    */
    /**
    * @param imageHeight The height of the image
    */
    var imageHeight: Int = 0
    /**
    * @return Width of the image
    */
    /**
    * @param imageWidth The width of the image to set
    */
    var imageWidth: Int = 0
    /**
    * @return The key of the item
    */
    val key: Long
        get() = java.lang.Long.parseLong(this.href!!.substring(this.href!!.lastIndexOf('/') + 1))

    /**
    * @return True is deleted, false otherwise
    */
    fun isDeleted(): Boolean {
        // This reads the same field as the deleted property and is kept as a Java-style accessor.
        return deleted
    }

    /**
    * @return True is pending, false otherwise
    */
    fun isPending(): Boolean {
        // This reads the same field as the pending property.
        return pending
    }

    /**
    * @return True is returned, false otherwise
    */
    fun isReturned(): Boolean {
        // This reads the same field as the returned property.
        return returned
    }

    /**
     * Equality uses only the numeric key, so two items differing in every other field still
     * compare equal.
     */
    override fun equals(o: Any?): Boolean {
        // key parses the text after the last '/' as a Long. For example, "/items/17" gives 17. A
        // null href on either side gives false unless both are the same instance, and a
        // non-numeric tail throws NumberFormatException. A non-Item argument short-circuits
        // before either key is read.
        return o === this || (o is Item && this.href != null && o.href != null && o.key == this.key)
    }

    override fun hashCode(): Int {
        // Hashes the same numeric key that equals compares; a null or non-numeric tail hashes to 0.
        return href?.substringAfterLast('/')?.toLongOrNull()?.hashCode() ?: 0
    }
}
