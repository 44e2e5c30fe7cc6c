package com.welsavik.common.model

import java.io.Serializable

/**
 *  This is the representation of a credit card.
 *
 */
class CreditCard(val firstName: String, val lastName: String, val number: String,
                 val cvc: String, val expMonth: Int, val expYear: Int, val addressZip: String)
    : Serializable {
    /**
    * Returns the href to this credit card.
    *
    * @return The href as a string
    */
    /**
    * Sets the href to this credit card.
    *
    * @param href The href as a string
    */
    var href: String? = null
    /**
    * @return The type of the card
    */
    /**
    * @param type The type of the card
    */
    var type: CreditCardType? = null
    /**
    * @return The key representation of this card
    */
    val key: String
        get() {
            // The key is the text after the last '/' in href. For example, "/cards/42" gives "42".
            href?.let { h ->
                val o = h.lastIndexOf('/')
                // An href with no slash yields an empty key rather than the whole string.
                if (o > -1) {
                    // A trailing slash also yields an empty key, since the substring starts at the
                    // string's end.
                    return h.substring(o + 1)
                }
            }

            // A null href or a missing slash gives "" and never null, so callers should test for
            // emptiness rather than null.
            return ""
        }

    /**
    * @param addressStreet the address street to set
    */
    var addressStreet: String = ""
    /**
    * @param addressCity The city to set
    */
    var addressCity: String = ""
    /**
    * Returns the state of the address
    *
    * @return the state of the address
    */
    /**
    * Sets the state of the address
    *
    * @param addressState The state to set
    */
    var addressState: String = ""
    /**
    * Gets the country of the address
    *
    * @return The country of the address
    */
    /**
    * Sets the country of the address
    *
    * @param addressCountry The country to set
    */
    var addressCountry: String = ""
    /**
    * Returns the last four digits of the card
    *
    * @return the last four as string
    */
    /**
    * Sets the last four digits of the card
    *
    * @param lastFour String of last four digits
    */
    var lastFour: String? = ""
    /**
    * Returns the phone number
    *
    * @return The phone number of the card
    */
    /**
    * Sets the phone number of the card
    *
    * @param phoneNumber phone the number to set
    */
    var phoneNumber: String = ""
}
