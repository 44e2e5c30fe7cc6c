package com.welsavik.common.model

import com.welsavik.common.utils.StringUtils
import java.io.Serializable

/**
 * This is the representation of a product category.
 *
 */
class Category(val href: String, val name: String)
    : Serializable {

    /**
     * These are Int while key is Long, so convert one side before comparing them.
     */
    companion object {
        val BOOK = 2
        val Music = 18
        val MOBILE_APP = 20
    }

    /**
     * @return The key
     */
    val key: Long
        get() = StringUtils.parseHref(this.href)

}
