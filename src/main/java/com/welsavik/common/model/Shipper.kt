/*
 * Serializable shipper with a name, an Int key parsed from its href and a tracking flag.
 */
package com.welsavik.common.model

import com.welsavik.common.utils.StringUtils
import java.io.Serializable

class Shipper(val href: String, val name: String) : Serializable {
    /**
     * The setter is private and nothing in this class calls it.
     */
    var trackingEnabled: Boolean = false
        private set

    /**
     * The Long from parseHref is narrowed with toInt, so values outside the Int range wrap.
     */
    val key: Int
        get() = StringUtils.parseHref(href).toInt()

    val isTrackingEnabled: Boolean
        get() = trackingEnabled

    /**
     * JvmField exposes the constant as a static field to Java callers.
     */
    companion object {
        @JvmField
        val UNKNOWN = "Unknown"
    }
}
