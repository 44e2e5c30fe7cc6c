/*
 * Contract for controllers that fetch, create, update and delete payment sources. deleteSource
 * accepts a null id.
 */
package com.welsavik.network.controller

import com.welsavik.common.model.PaymentSource

interface AbstractPaymentSourceController {

    fun fetchSources()

    fun deleteSource(id: String?)

    fun createSource(token: String)

    fun updateSource(paymentSource: PaymentSource)
}
