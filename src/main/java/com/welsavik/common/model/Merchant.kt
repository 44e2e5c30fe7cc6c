package com.welsavik.common.model

import com.welsavik.common.utils.StringUtils
import java.io.Serializable

/**
 *  This is the representation of a merchant.
 *
 */
class Merchant : Serializable {
    /**
    * @return True if editable
    */
    /**
    * @param editable If true it is editable
    */
    var editable: Boolean = false
    /**
    * @return The name of the merchant
    */
    /**
    * @param name The name to set
    */
    var name: String? = null
    /**
    * @return The normalized name of the merchant, this is always lower case.
    */
    /**
    * Sets the normalized name of the merchant, this is always lower case.
    *
    * @param normalizedName The name to set
    */
    var normalizedName: String? = null
    /**
    * @return Returns the service email for the merchant
    */
    /**
    * @param serviceEmail The service email for the merchant
    */
    var serviceEmail: String? = null
    /**
    * @return String url.  The value might be null if none exist.
    */
    /**
    * @param serviceFormUrl the URL to use for a form.
    */
    var serviceFormUrl: String? = null
    /**
    * @return The service phone number
    */
    /**
    * @param servicePhoneNumber The phone number to set
    */
    var servicePhoneNumber: String? = null
    /**
     * @return The time when we last updated the price drop information.
     */

    /**
     * @param updateTime The time when we last updated the price drop information.
     */
    var updateTime: Long = 0
    /**
    * @return The merchant's website
    */
    /**
    * @param websiteUrl The website URL of the merchant
    */
    var websiteUrl: String? = null
    /**
     * It is possible that we do not have an icon for the merchant.
     *
     * @return The URL to the favicon for the website. The value might be null if none exist.
     */

    /**
     * @param faviconUrl the url of the favicon
     */
    var faviconUrl: String? = null
    /**
     * If there is no url to display under Logos we must use the Favicon.
     *
     * @return The URL of the Logo specific to the website. The value might be null if none exist.
     */
    /**
     * @param logoUrl The URL to set
     */
    var logoUrl: String? = null
    /**
    * @return The time the merchant was created
    */
    /**
    * @param createTime Is the time in milliseconds of the merchant creation date
    */
    var createTime: Long = 0
    /**
     * @return String url.  The value might be null if none exist.
     */

    /**
     * @param href string to set
     */
    var href: String? = null
    /**
     * @return Whether this merchant supports PriceDrop
     */

    /**
     * @param supportsPriceDrop the boolean to set
     */
    var supportsPriceDrop: Boolean = false
    /**
     * @return Get the merchant's expiration to file a price drop.
     */


    var priceDropExpiration: Int? = null

    /**
     * @return Get the merchant's Price Drop url.
     */
    var priceDropPolicyUrl: String? = null

    /**
     * This is nullable like priceDropPolicyUrl and stays null until set.
     */
    var returnPolicyUrl: String? = null
    /**
     * This is a numeric id parsed from href by StringUtils.parseHref. Both equals and comparisons
     * against UNSUPPORTED_MERCHANT_ID rely on it.
     */
    val key: Long
        get() = StringUtils.parseHref(this.href)

    /**
    * @return True if editable
    */
    fun isEditable(): Boolean {
        // This reads the same field as the editable property and is kept as a Java-style accessor.
        return editable
    }

    /**
     * @return Whether this merchant supports PriceDrop
     */
    fun isSupportsPriceDrop(): Boolean {
        // This reads the same field as the supportsPriceDrop property.
        return supportsPriceDrop
    }

    /**
     * Two merchants with the same key are equal even if their names, URLs or flags differ.
     */
    override fun equals(o: Any?): Boolean {
        return o is Merchant && o.key == this.key
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }

    companion object {
        /**
         * This is declared as a Long so it compares directly with key without conversion.
         */
        const val UNSUPPORTED_MERCHANT_ID = 99999L
    }
}
