package com.welsavik.common.model

import com.welsavik.common.utils.StringUtils
import java.io.Serializable

/**
 *  This is the representation of a credit card type.
 *
 */
class CreditCardType(val href: String, val name: String, val imageUrl: String,
                     val supportsPriceProtection: Boolean)
    : Serializable {
    /**
    * @return The key
    */
    val key: Long
        get() = StringUtils.parseHref(this.href)
}
