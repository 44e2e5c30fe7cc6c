package com.welsavik.common.model

import com.welsavik.common.utils.StringUtils
import java.io.Serializable

/**
 *  This is the representation of a mailbox.
 *
 */
class Mailbox : Serializable {
    /**
    * @return The time when we last checked for emails in the mailbox
    */
    /**
    * Sets the time when we last checked for emails in the mailbox
    *
    * @param lastUpdated the string value of the time we last updated
    */
    var lastUpdated: String? = null
    /**
    * @return The email address associated with the mailbox
    */
    /**
    * @param email the email address associated with the mailbox
    */
    var email: String? = null
    /**
     * This is private with explicit accessors, so callers read it through hasAmazonCredentials()
     * rather than a property.
     */
    private var amazonCredentials: Boolean = false
    /**
    * @return String of the href
    */
    /**
    * @param href String of the href to set
    */
    var href: String? = null
    /**
    * @return The provider of the mailbox
    */
    /**
    * @param provider The provider of the mailbox
    */
    var provider: Href? = null
    /**
    * @return the status of the mailbox
    */
    /**
    * @param status the status of the mailbox
    */
    var status: Status? = null
    /**
    * @return time that the mailbox was updated
    */
    /**
    * @param updateTime the time that the mailbox was updated
    */
    var updateTime: Long = 0
    /**
    * @return The key value of the mailbox
    */
    val key: Long
        get() = StringUtils.parseHref(this.href)

    /**
    * @return Indication of whether amazon credentials were used
    */
    fun hasAmazonCredentials(): Boolean {
        // The value defaults to false until setAmazonCredentials is called.
        return amazonCredentials
    }

    /**
    * @param amazonCredentials Whether amazon credentials were used
    */
    fun setAmazonCredentials(amazonCredentials: Boolean) {
        this.amazonCredentials = amazonCredentials
    }

    /**
    * A mailbox is considered an authentication error if the HTTP code is 400.
    *
    * @return whether the mailbox is considered an authentication error
    */
    val isAuthError: Boolean
        get() = (status != null && status!!.code == 400)

    /**
    * A mailbox is considered OK if the HTTP code is 200.
    *
    * @return whether the mailbox is considered OK
    */
    val isOK: Boolean
        get() = status != null && status!!.code == 200

    /**
    * A mailbox is considered onboarding if the HTTP code is 201,
    * or if it is updating and has never been updated before.
    *
    * @return whether the mailbox is considered onboarding
    */
    val isOnBoarding: Boolean
        get() = status != null && status!!.code == 201 || isUpdating && lastUpdated == null

    /**
    * A mailbox is considered a temporary error if it is neither OK, onboarding nor an authentication error.
    *
    * @return whether the mailbox is considered a temporary error
    */
    val isTempError: Boolean
        get() = !isOK && !isOnBoarding && !isAuthError

    /**
    * A mailbox is considered updating if the HTTP code is 202.
    *
    * @return whether the mailbox is considered updating
    */
    val isUpdating: Boolean
        get() = status != null && status!!.code == 202

    /**
    * A mailbox is considered user-added content if the address is "USER_ADDED_CONTENT".
    *
    * @return whether the mailbox is considered user-added content
    */
    fun isUserAddedContent(): Boolean {
        // This is a fixed sentinel in place of a real address. The comparison is case-sensitive
        // and returns false for a null email.
        return "USER_ADDED_CONTENT" == this.email
    }

    /**
     * This is an Int overload of the updateTime setter, widened to Long with no change in value.
     */
    fun setUpdateTime(updateTime: Int) {
        this.updateTime = updateTime.toLong()
    }

    /**
     * The code is 0 until set, and 0 is described as TEMP_ERROR.
     */
    class Status : Serializable {
        /**
         * @return The code of the status
         */
        /**
         * @param code The code to set
         */
        var code: Int = 0
        /**
         * @return The description of the status
         */
        val description: String
            get() {
                // Only the code is used here. A 202 mailbox with a null lastUpdated counts as
                // onboarding by isOnBoarding, yet it is described as UPDATING.
                when (this.code) {
                    400 -> return "AUTH_ERROR"
                    200 -> return "OK"
                    201 -> return "ONBOARDING"
                    // Any other code, including the default 0, falls through to TEMP_ERROR.
                    202 -> return "UPDATING"
                    else -> return "TEMP_ERROR"
                }
            }
    }

    /**
     * Equality uses only the key parsed from href by StringUtils.parseHref. Email, status and
     * timestamps are ignored.
     */
    override fun equals(o: Any?): Boolean {
        return o is Mailbox && o.key == this.key
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }
}
