/*
 * Serializable purchase type with a name, keyed by the number parseHref takes from its href.
 */
package com.welsavik.common.model

import com.welsavik.common.utils.StringUtils
import java.io.Serializable

class PurchaseType(val href: String, val name: String) : Serializable {

    val key: Long
        get() = StringUtils.parseHref(href)
}
