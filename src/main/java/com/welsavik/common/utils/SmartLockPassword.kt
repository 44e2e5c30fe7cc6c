/*
 * Groups the linked accounts and credit cards that are serialized into one saved credential.
 */
package com.welsavik.common.utils

import com.welsavik.common.model.CreditCard
import com.welsavik.common.model.LinkedAccount

class SmartLockPassword {
    var linkedAccounts: List<LinkedAccount> = emptyList()
    var creditCards: List<CreditCard> = emptyList()
}
