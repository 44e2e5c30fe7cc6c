package com.welsavik.common.model

import com.welsavik.common.utils.StringUtils
import java.io.Serializable

/**
 * This is a generic link holder. Its key is derived from href through StringUtils.parseHref.
 */
class Href : Serializable {

    /**
     * @return The href
     */
    /**
     * @param href The href
     */
    var href: String? = null

    /**
     * @return The key
     */
    val key: Long
        get() = StringUtils.parseHref(this.href)
}
