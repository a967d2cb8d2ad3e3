/*
 * Keeps session state in the private preferences file named session, which the splash tests read
 * back; every setter uses apply, so memory changes at once and the disk write happens later.
 */
package com.galnodor.data

import android.content.Context

class SessionManager(context: Context) {
    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    /**
     * Counts splash launches: a missing count reads as 0, so the first call stores 1.
     */
    fun splashStarts() = prefs.edit().putInt("splash_starts", prefs.getInt("splash_starts", 0) + 1).apply()

    fun setWalletLoaded(loaded: Boolean) = prefs.edit().putBoolean("wallet_loaded", loaded).apply()

    fun setWalletBalance(balance: String) = prefs.edit().putString("wallet_balance", balance).apply()

    fun setNotificationsEnabled(enabled: Boolean) = prefs.edit().putBoolean("notifications", enabled).apply()

    fun setCityId(cityId: String) = prefs.edit().putString("city_id", cityId).apply()

    fun getCityId(): String? = prefs.getString("city_id", null)

    fun savePhoneStatus(confirmed: Boolean) = prefs.edit().putBoolean("phone_confirmed", confirmed).apply()

    fun setClientId(clientId: String) = prefs.edit().putString("client_id", clientId).apply()
}
