/*
 * Saves and reads back a SmartLockPassword through the Play Services credentials client, with Gson
 * turning it into JSON. save stores that JSON in the credential's password field, keyed by the
 * part of the e-mail before '@', and request asks for saved password credentials. In both, the
 * caller's listener receives the task result. getPassword reverses save, turning a returned
 * credential back into the object.
 */
package com.welsavik.common.utils

import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialRequest
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse
import com.google.android.gms.auth.api.credentials.CredentialsClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.gson.Gson
import timber.log.Timber

class SmartLockManager {
    val gson = Gson()
    /**
     * Set as the display name on every credential that save builds.
     */
    val name = "https://www.app.example"

    fun request(credentialsClient: CredentialsClient, listener: OnCompleteListener<CredentialRequestResponse>) {
        val request = CredentialRequest.Builder()
                .setPasswordLoginSupported(true)
                .setAccountTypes()
                .build()
        Timber.tag(TAG).v("request")
        credentialsClient.request(request).addOnCompleteListener(listener)
    }

    fun save(credentialsClient: CredentialsClient, userEmail: String, password: SmartLockPassword, listener: OnCompleteListener<Void?>) {
        // Part of the e-mail before '@', or the whole string if there is none
        val id = with(userEmail) { substring(0, indexOf('@').takeIf { it >= 0 } ?: length) }
        val serialized = with(gson) { toJson(password) }
        val credential = Credential.Builder(id).apply {
            setName(name)
            setPassword(serialized)
        }.build()
        Timber.tag(TAG).v("save")
        credentialsClient.save(credential).addOnCompleteListener(listener)
    }

    /**
     * A missing password or JSON that fails to parse yields an empty SmartLockPassword, so callers
     * never get null.
     */
    fun getPassword(credential: Credential): SmartLockPassword = credential.password?.run {
        try {
            gson.fromJson(this, SmartLockPassword::class.java)
        } catch (e: Exception) {
            null
        }
    } ?: SmartLockPassword()

    companion object {
        const val TAG = "SmartLockManager"
    }
}
