/*
 * Serializable description of a provider, with a numeric id parsed from its href and flags derived
 * from its key.
 */
package com.welsavik.common.model

import com.welsavik.common.utils.StringUtils
import java.io.Serializable

class Provider : Serializable {
    var href: String? = null
    var domains: List<String>? = null
    var name: String? = null
    var key: String? = null
    var preferred: Boolean = false

    val id: Long
        get() = StringUtils.parseHref(href)

    val isPreferred: Boolean
        get() = preferred

    /**
     * True unless key is one of the five listed values, so a null key counts as password based.
     */
    val isPasswordBased: Boolean
        get() = "gmail" != key && "gmail_v2" != key && "yahoo" != key && "yahooOauth2" != key && "outlook" != key

    /**
     * Equality uses only key, so two providers with null keys are equal.
     */
    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        // The exact class check makes an instance of a subclass unequal to a plain Provider.
        if (obj == null || javaClass != obj.javaClass) return false

        val provider = obj as Provider?

        return key == provider!!.key
    }
}
