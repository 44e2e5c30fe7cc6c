/*
 * Serializable web page filter with an active flag, a numeric key parsed from its href and a fetch
 * profile kept as a string.
 */
package com.welsavik.common.model

import com.welsavik.common.utils.StringUtils
import java.io.Serializable

class WebPageFilter : Serializable {
    var active: Boolean = false
    var href: String? = null
    var fetchProfile: String? = null

    val key: Long
        get() = StringUtils.parseHref(href)

    val isActive: Boolean
        get() = active

    /**
     * Groups a base URL with Link entries, each giving a pattern, a content type, a cardinality
     * and a description.
     */
    class FetchProfile {
        var baseURL: String? = null
        var links: List<Link>? = null
    }

    class Link {
        var cardinality: String? = null
        var contentType: String? = null
        var description: String? = null
        var pattern: String? = null
    }
}
