package com.welsavik.common.model

import java.io.Serializable

/**
 *  This is the representation of a street address.
 *
 */
class Address : Serializable {
    /**
    * @return The postal code
    */
    /**
    * @param postalCode The postalCode to set
    */
    var postalCode: String? = null
    /**
    * @return the string representation of the address.
    */
    /**
    * @param locationString the string of the address
    */
    var locationString: String? = null
}
