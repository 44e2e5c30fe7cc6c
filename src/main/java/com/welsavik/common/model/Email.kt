package com.welsavik.common.model

import com.welsavik.common.utils.StringUtils
import java.io.Serializable

/**
 *  This is the representation of an email.
 *
 */
class Email : Serializable {
    /**
    * @return The body of the email.
    */
    /**
    * @param body The body to set
    */
    var body: String? = null
    /**
    * Gets the time in which the email was sent.
    *
    * @return the sent date
    */
    /**
    * Sets the time in which the email was sent.
    *
    * @param sentDate the sent date
    */
    var sentDate: Long = 0
    /**
    * @return The href of the object
    */
    /**
    * @param href The href of the object
    */
    var href: String? = null
    /**
    * @return the sender address of the email
    */
    /**
    * @param from the sender address of the email
    */
    var from: String? = null
    /**
    * @return the destination email address
    */
    /**
    * Sets the destination email address.
    *
    * @param to the destination address
    */
    var to: String? = null
    /**
    * @return the email subject
    */
    /**
    * @param subject set the subject of the email
    */
    var subject: String? = null
    /**
    * @return the email type
    */
    /**
    * @param emailType the email type
    */
    var emailType: EmailType? = null
    /**
    * @return the content of the email
    */
    /**
    * @param content The email content
    */
    var content: Content? = null
    /**
    * @return The mimetype
    */
    /**
    * @param mimeType The mimetype to set
    */
    var mimeType: String? = null
    /**
    * @return The key to the email
    */
    val key: Long
        get() = StringUtils.parseHref(this.href)

    /**
     * The setter takes an Int but the getter returns Long, so the two do not pair into a single
     * Kotlin property.
     */
    class EmailType : Serializable {
        private var code: Int = 0

        /**
         * @return The code
         */
        fun getCode(): Long {
            // Widening from Int to Long never changes the value. The default code is 0 until set.
            return code.toLong()
        }

        /**
         * @param code The code to set
         */
        fun setCode(code: Int) {
            // The code is stored as an Int, so it always fits the Long returned by getCode().
            this.code = code
        }
    }

    /**
     * This holds only an href pointing at the content, not the content itself.
     */
    class Content : Serializable {
        /**
         * @return the href to the content of the email
         */
        /**
         * @param href The string of the href to set
         */
        var href: String? = null
    }
}
