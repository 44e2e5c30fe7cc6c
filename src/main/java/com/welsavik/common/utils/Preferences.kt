/*
 * Wraps the context's default shared preferences with typed getters and setters, each of which can
 * place its key under a prefix that is itself read from preferences. Every write uses commit, so
 * it finishes synchronously before returning. The nested delegate classes let a subclass declare
 * properties that call these methods on each access, with no value cached in the object.
 */
package com.welsavik.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.preference.PreferenceManager
import kotlin.reflect.KProperty

/**
 * keyPrefix names a preference key whose stored string becomes the prefix; for example, if the key
 * "user" stores "42", then "theme" resolves to "42_theme".
 */
open class Preferences(context: Context, private val keyPrefix: String = "") {
    /**
     * All instances built from the same context share this one default file, so prefixed keys from
     * different users sit side by side in it.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    // Prefixes the key with the value stored under keyPrefix, if a prefix is set
    private val String.fullKey get() = if (keyPrefix.isNotEmpty()) "${prefs.getString(keyPrefix, "")}_$this" else this

    @SuppressLint("ApplySharedPref")
    fun clear() {
        // Removes every key in the default file, including other prefixes and unprefixed keys, not
        // just this instance's keys.
        prefs.edit().clear().commit()
    }

    /**
     * The prefix value is read again on every call, so changing it switches which stored value
     * later reads see; useFullKey false uses the key exactly as given.
     */
    fun getBoolean(key: String, defaultValue: Boolean, useFullKey: Boolean = true): Boolean = prefs.getBoolean(if (useFullKey) key.fullKey else key, defaultValue)

    fun getInt(key: String, defaultValue: Int, useFullKey: Boolean = true): Int = prefs.getInt(if (useFullKey) key.fullKey else key, defaultValue)

    fun getLong(key: String, defaultValue: Long, useFullKey: Boolean = true): Long = prefs.getLong(if (useFullKey) key.fullKey else key, defaultValue)

    fun getString(key: String, defaultValue: String?, useFullKey: Boolean = true): String? = prefs.getString(if (useFullKey) key.fullKey else key, defaultValue)

    @SuppressLint("ApplySharedPref")
    fun putBoolean(key: String, value: Boolean, useFullKey: Boolean = true) {
        // commit blocks until the write is saved and returns whether it succeeded, and that result
        // is dropped here.
        prefs.edit().putBoolean(if (useFullKey) key.fullKey else key, value).commit()
    }

    @SuppressLint("ApplySharedPref")
    fun putInt(key: String, value: Int, useFullKey: Boolean = true) {
        prefs.edit().putInt(if (useFullKey) key.fullKey else key, value).commit()
    }

    @SuppressLint("ApplySharedPref")
    fun putLong(key: String, value: Long, useFullKey: Boolean = true) {
        prefs.edit().putLong(if (useFullKey) key.fullKey else key, value).commit()
    }

    @SuppressLint("ApplySharedPref")
    fun putString(key: String, value: String?, useFullKey: Boolean = true) {
        // In SharedPreferences, putting a null string removes the key, so a later read returns the
        // caller's default.
        prefs.edit().putString(if (useFullKey) key.fullKey else key, value).commit()
    }

    /**
     * The property's own name is ignored; name alone is the stored key, so two properties given
     * the same name share one value.
     */
    class BooleanPreferences(private val name: String, private val defaultValue: Boolean = false, private val useFullKey: Boolean = true) {
        operator fun getValue(prefs: Preferences, property: KProperty<*>): Boolean = prefs.getBoolean(name, defaultValue, useFullKey)

        operator fun setValue(prefs: Preferences, property: KProperty<*>, value: Boolean) = prefs.putBoolean(name, value, useFullKey)
    }

    class IntPreferences(private val name: String, private val defaultValue: Int = 0, private val useFullKey: Boolean = true) {
        operator fun getValue(prefs: Preferences, property: KProperty<*>): Int = prefs.getInt(name, defaultValue, useFullKey)

        operator fun setValue(prefs: Preferences, property: KProperty<*>, value: Int) = prefs.putInt(name, value, useFullKey)
    }

    class LongPreferences(private val name: String, private val defaultValue: Long = 0, private val useFullKey: Boolean = true) {
        operator fun getValue(prefs: Preferences, property: KProperty<*>): Long = prefs.getLong(name, defaultValue, useFullKey)

        operator fun setValue(prefs: Preferences, property: KProperty<*>, value: Long) = prefs.putLong(name, value, useFullKey)
    }

    class StringPreferences(private val name: String, private val defaultValue: String? = null, private val useFullKey: Boolean = true) {
        operator fun getValue(prefs: Preferences, property: KProperty<*>): String? = prefs.getString(name, defaultValue, useFullKey)

        operator fun setValue(prefs: Preferences, property: KProperty<*>, value: String?) = prefs.putString(name, value, useFullKey)
    }
}
