/*
 * Retrofit interceptor that adds the API key given at construction as an X-API-KEY header to every
 * request it intercepts.
 */
package com.welsavik.network

import retrofit.RequestInterceptor

class UnrollRequestInterceptor(private val apiKey: String) : RequestInterceptor {
    override fun intercept(request: RequestInterceptor.RequestFacade) {
        request.addHeader("X-API-KEY", apiKey)
    }

    companion object {

        internal val TAG = "UnrollRequestInterceptor"
    }

}
