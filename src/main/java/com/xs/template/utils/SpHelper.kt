/*
 * Stores strings and booleans in one private SharedPreferences file. Every access goes through
 * UenApp's application object, so it works only once that object exists.
 */
package com.xs.template.utils

import android.content.Context
import android.content.SharedPreferences
import com.xs.template.UenApp

/**
 * The app's one SharedPreferences file.
 */
object SpHelper {
    private const val SP_NAME = "uen_sp"

    private val sp: SharedPreferences
        get() = UenApp.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    fun saveValue(key: String, value: String) {
        // apply writes to disk in the background, but a following read already sees the new value.
        sp.edit().putString(key, value).apply()
    }

    fun saveValue(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    /**
     * The platform getString is nullable, and the elvis keeps this result non-null.
     */
    fun getString(key: String, def: String = ""): String = sp.getString(key, def) ?: def

    fun getBoolean(key: String, def: Boolean = false): Boolean = sp.getBoolean(key, def)

    fun clear() {
        sp.edit().clear().apply()
    }
}
