/*
 * Serializable record of one shipment share between a sender and a recipient, with a received flag
 * that can change.
 */
package com.welsavik.common.model

import java.io.Serializable

class ShipmentShare(val createTime: Long, val href: String?, val message: String?,
                    val recipientEmail: String?, val senderEmail: String?,
                    val senderName: String?, var received: Boolean) : Serializable {
    /**
     * Mirrors the mutable received field at the time it is read.
     */
    val isReceived: Boolean
        get() = received
}
