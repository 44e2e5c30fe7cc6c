/*
 * Serializable record of one order's fields, almost all nullable and mutable. Its identity comes
 * from the href: getKey passes it to StringUtils.parseHref, and equals compares only those keys,
 * so two orders with different contents but matching keys count as equal.
 */
package com.welsavik.common.model

import com.welsavik.common.utils.StringUtils
import java.io.Serializable

class Order : Serializable {

    /**
     * Nested purchase-type reference that holds only an href and derives its numeric key the same
     * way the order does.
     */
    class PurchaseType(var href: String) : Serializable {
        fun getKey(): Long {
            return StringUtils.parseHref(href)
        }
    }

    var deleted: Boolean = false
    var href: String? = null
    var items: List<Item>? = null
    var mailbox: Mailbox? = null
    var merchant: Merchant? = null
    var merchantReceiptUrl: String? = null
    var orderDate: String? = null
    var orderEmails: List<Href>? = null
    var attributes: List<Map<String, Any>>? = null
    var orderNumber: String? = null
    var orderTax: Int? = null
    var orderTitle: String? = null
    var orderTotal: Int? = null
    var purchaseType: PurchaseType? = null
    var shipmentEmails: List<Href>? = null
    var shipments: List<Shipment>? = null
    var shippingCost: Int? = null
    var updateTime: Long = 0
    var unSupportedMerchantName: String? = null
    var scrapeError: Boolean = false
    var pinned: Boolean = false
    var pending: Boolean = false

    /**
     * Every other field is ignored, so deleted, pinned or pending copies of an order still match.
     */
    override fun equals(obj: Any?): Boolean {
        return obj is Order && obj.getKey() == getKey()
    }

    fun getKey(): Long {
        return StringUtils.parseHref(this.href)
    }

    fun hasScrapeError(): Boolean {
        return scrapeError
    }

    fun isDeleted(): Boolean {
        return deleted
    }

    fun isPending(): Boolean {
        return pending
    }

    fun isPinned(): Boolean {
        return pinned
    }
}
