/*
 * Declares the Retrofit endpoints that read and write the user's attestation at one path.
 */
package com.welsavik.network.service

import java.io.Serializable

import retrofit.http.Field
import retrofit.http.FormUrlEncoded
import retrofit.http.GET
import retrofit.http.POST

interface UserAttestationService {

    @get:GET("/userAttestation")
    val userAttestation: UserAttestationResponse

    @FormUrlEncoded
    @POST("/userAttestation")
    fun updateUserAttestation(@Field("isResident") isResident: Boolean): UserAttestation

    /**
     * The wrapper carries the server time alongside an attestation that may be null.
     */
    data class UserAttestationResponse(
            val currentTime: Long,
            val result: UserAttestation? = null)

    data class UserAttestation(
            val createdTime: Long,
            val isResident: Boolean) : Serializable
}
