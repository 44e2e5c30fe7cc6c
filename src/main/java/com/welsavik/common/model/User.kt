/*
 * Serializable, fully mutable record of a user account: names, email and its verification status,
 * mailbox links, a request token and create and update times. Strings default to null and the
 * times default to zero.
 */
package com.welsavik.common.model

import java.io.Serializable

class User : Serializable {
    var createTime: Long = 0
    var dataSharingOptOut: Boolean = false
    var emailVerificationStatus: String? = null
    var firstName: String? = null
    var href: String? = null
    var id: String? = null
    var lastName: String? = null
    var mailboxes: List<Href>? = null
    var requestToken: String? = null
    var updateTime: Long = 0
    var userEmail: String? = null
    var userName: String? = null
}
