/*
 * Declares a Retrofit GET lookup returning a country code and a European-address flag.
 */
package com.welsavik.network.service

import retrofit.http.GET

import java.io.Serializable

interface GeoIPService {
  @GET("/lookup")
  fun lookup(): GeoIPService.Result

  data class Result(val iso_code: String, val isEuropeanIPAddress: Boolean) : Serializable
}
