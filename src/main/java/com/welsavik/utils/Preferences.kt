/*
 * Keeps app settings as delegated properties on the base Preferences class, with each property
 * reading and writing under its own key. It also manages an AES key: getSecretKey rebuilds the
 * stored key from encryptionKey by Base64-decoding it and XOR-ing it with keyMask, or on first use
 * generates one and stores it in that masked form. setPasscode and getDecryptedPasscode both get
 * their key from getSecretKey, so a stored passcode can only be decrypted while encryptionKey
 * keeps the value it had when the passcode was saved. clearAccountData resets per-account times,
 * counters, userId and requestToken, and calls clearLoadTimes to zero the sync timestamps.
 */
package com.welsavik.utils

import android.content.Context
import android.util.Base64
import com.welsavik.common.utils.Encryptor
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class Preferences(context: Context) : com.welsavik.common.utils.Preferences(context, "userId") {
    /**
     * Defaults to "" rather than null, and clearAccountData sets it back to "".
     */
    var userId: String? by StringPreferences("userId", "", false)

    var requestToken: String? by StringPreferences("token", null, false)

    var gcmToken: String? by StringPreferences("gcmToken", null, false)
    var gcmTokenTime: Long by LongPreferences("gcmTokenTime", 0L, false)
    var euNotResident: Boolean by BooleanPreferences("euNotResident", false, false)
    var euResidentAttestationTime: Long by LongPreferences("euResidentAttestationTime", 0L, false)
    var euResidentAttestationReported: Boolean by BooleanPreferences("euResidentAttestationReported", false, true)

    /**
     * Holds the AES key XOR-ed with keyMask and then Base64-encoded, and only getSecretKey writes
     * it. If it is cleared, the next call makes a new key, which differs from the one any existing
     * passcodeStr was encrypted with.
     */
    var encryptionKey: String? by StringPreferences("maskEncryptionKey")

    /**
     * Holds the output of Encryptor.aesEncrypt for the passcode. Null or "" means nothing has been
     * stored.
     */
    var passcodeStr: String? by StringPreferences("passcodeStr", "")
    var passcode: Boolean by BooleanPreferences("passcode")

    /**
     * The same mask both masks and unmasks the key, because XOR-ing twice with the same bytes
     * gives back the original bytes.
     */
    private val keyMask = "Y#^rqr41411452FioI3411"

    var firstLaunch: Boolean by BooleanPreferences("firstLaunch")
    var hideFree: Boolean by BooleanPreferences("hideFree")
    var hideFreeMobileApp: Boolean by BooleanPreferences("hideFreeMobileApp")
    var hideFreeMusicBook: Boolean by BooleanPreferences("hideFreeMusicBook")
    var lastApplicationDataLoadTime: Long by LongPreferences("lastApplicationDataLoadTime")
    var lastSystemDataLoadTime: Long by LongPreferences("lastSystemDataLoadTime")
    var lastUpdateTime: Long by LongPreferences("lastUpdateTime")
    var lastUserTime: Long by LongPreferences("lastUserTime")
    var lastPageFilterLoadTime: Long by LongPreferences("lastPageFilterLoadTime")
    var lastGlobalPriceDropTime: Long by LongPreferences("lastGlobalPriceDropTime")
    var lastProviderLoadTime: Long by LongPreferences("lastProviderLoadTime")
    var lastOrdersServerTime: Long by LongPreferences("lastOrdersServerTime")
    var lastMerchantsServerTime: Long by LongPreferences("lastMerchantsServerTime")
    var lastShipmentsServerTime: Long by LongPreferences("lastShipmentsServerTime")
    var lastRecentShipmentsServerTime: Long by LongPreferences("lastRecentShipmentsServerTime")
    var lastItemsServerTime: Long by LongPreferences("lastItemsServerTime")
    var lastPriceDropsServerTime: Long by LongPreferences("lastPriceDropsServerTime")
    var notifictionCount: Int by IntPreferences("notificationCount")
    var sessionCount: Int by IntPreferences("sessionCount")
    var loginAccountType: String? by StringPreferences("LOGIN_ACCOUNT_TYPE")
    var autoRefundPromptTime: Long by LongPreferences("CREDIT_CARD_PROMPT_TIME")
    var lastDeviceInfoTime: Long by LongPreferences("lastDeviceInfoTime")
    var amazonSmartLockChecked: Boolean by BooleanPreferences("amazonSmartLockChecked")
    var amazonInvalidCredentialNotificationTime: Long by LongPreferences("amazonInvalidCredentialNotificationTime")
    var amazonRefundRequestUrl: String? by StringPreferences("amazonRefundRequestUrl")
    var amazonRefundRequestUrlTime: Long by LongPreferences("amazonRefundRequestUrlTime")
    var amazonBootyChestBalance: Int by IntPreferences("amazonBootyChestBalance")
    var lastAmazonScrapingTime: Long by LongPreferences("lastAmazonScrapingTime")
    var linkAmazonDialogSeenTime: Long by LongPreferences("linkAmazonDialogSeenTime")
    var inboxErrorDialogSeenTime: Long by LongPreferences("inboxErrorDialogSeenTime")
    var amazonErrorDialogSeenTime: Long by LongPreferences("amazonErrorDialogSeenTime")
    var smartLockCredentialsCheckTime: Long by LongPreferences("smartLockCredentialsCheckTime")
    var linkedAmazonStatus: String? by StringPreferences("linkedAmazonStatus", "")

    var userAgent: String? by StringPreferences(
        "userAgent",
        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.71 Safari/537.36"
    )

    /**
     * Only requestToken is changed. clearAccountData calls this with null.
     */
    fun clearRequestToken(gcmToken: String?) {
        requestToken = null
    }

    fun resetPasscode() {
        // Only the flag is cleared here. passcodeStr is overwritten with the encryption of ""
        // rather than being nulled, and this may also create the key if none exists yet.
        passcode = false

        // This will encrypt the empty string
        setPasscode("")
    }

     fun getSecretKey(): SecretKey {
        // When encryptionKey is null, each ?.let step is skipped, key ends up null, and the run
        // block below takes over.
        val key = encryptionKey
            ?.let { Base64.decode(it, Base64.DEFAULT) }
            ?.let {
                xorBytes(it, keyMask.toByteArray())
            }
            ?.let { keyBytes ->
                SecretKeySpec(keyBytes, "AES")
            }

        return key ?: run {
            val secretKey = Encryptor.generateSecretKey()
            val encryptedEncodedKeyBytes = Base64.encodeToString(
                xorBytes(secretKey.encoded, keyMask.toByteArray()), Base64.DEFAULT)
            // The key is saved before it is returned, so later calls rebuild this same key instead
            // of generating a different one.
            encryptionKey = encryptedEncodedKeyBytes
            secretKey
        }
    }

    fun getDecryptedPasscode(): String? {
        // A null or empty value is returned unchanged without calling getSecretKey, so reading an
        // unset passcode never creates a key.
        return if (passcodeStr?.isNotEmpty() == true)
            Encryptor.aesDecrypt(getSecretKey().encoded, passcodeStr)
        else
            passcodeStr
    }

    // Clear user-specific data from preferences
    fun clearAccountData() {
        linkAmazonDialogSeenTime = 0
        inboxErrorDialogSeenTime = 0
        amazonErrorDialogSeenTime = 0
        smartLockCredentialsCheckTime = 0

        // Zeroes the server sync times. The assignments after it reset the device-info time, the
        // scraping time and the session counter.
        clearLoadTimes()
        lastDeviceInfoTime = 0
        lastAmazonScrapingTime = 0
        sessionCount = 0
        userId = ""
        clearRequestToken(null)
    }

    /**
     * lastUpdateTime, lastUserTime and lastProviderLoadTime are not reset here.
     */
    fun clearLoadTimes() {
        lastOrdersServerTime = 0
        lastMerchantsServerTime = 0
        lastPriceDropsServerTime = 0
        lastShipmentsServerTime = 0
        lastRecentShipmentsServerTime = 0
        lastItemsServerTime = 0
        lastPriceDropsServerTime = 0
        lastSystemDataLoadTime = 0
        lastPageFilterLoadTime = 0
        lastApplicationDataLoadTime = 0
        lastGlobalPriceDropTime = 0
    }

    fun setPasscode(passcode: String) {
        // Encrypts with whatever key getSecretKey returns, so this generates and stores a key on
        // the first call.
        passcodeStr = Encryptor.aesEncrypt(getSecretKey().encoded, passcode)
    }

    // XORs each byte of data with the mask, repeating the mask as needed
    fun xorBytes(data: ByteArray, mask: ByteArray): ByteArray {
        // The output is the same length as data. With the 22-byte keyMask, data byte 25 is XOR-ed
        // with mask byte 25 % 22 = 3.
        val result = ByteArray(data.size)
        for (i in data.indices) {
            result[i] = (data[i].toInt() xor mask[i % mask.size].toInt()).toByte()
        }
        return result
    }

}
