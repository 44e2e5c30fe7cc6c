/*
 * Immutable, serializable value holding one payment source's details, plus a string key cut from
 * its href.
 */
package com.welsavik.common.model

import java.io.Serializable

data class PaymentSource(val href: String? = null, val name: String? = null, val number: String? = null,
                         val lastFour: String? = null, val cvc: String? = null, val expirationMonth: Int? = null,
                         val expirationYear: Int? = null, val zip: String? = null, val type: String? = null) : Serializable {

  // Last path segment of href, or empty if there is none
  fun getKey(): String {
    // A null href skips this block and falls through to the empty result.
    href?.apply {
      val index = lastIndexOf('/')
      // For "a/b/42" the last slash is at index 3, so substring(4) gives "42", and a trailing
      // slash gives "".
      if (index > -1) {
        return substring(index + 1)
      }
    }
    return ""
  }
}
