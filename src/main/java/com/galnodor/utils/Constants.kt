/*
 * Parse field names, name suffixes and the start-ride cloud function's name that the code shares.
 */
package com.galnodor.utils

object Constants {
    const val KEY_NOTIFICATIONS = "notifications"
    const val KEY_CITY = "city"
    const val KEY_PHONE = "phone"
    const val KEY_GENDER = "gender"
    const val KEY_WALLET = "wallet"
    const val SUFFIX_ALL = "_all"
    const val SUFFIX_ROOT = "_root"
    const val SUFFIX_CITY = "_cidade"
    const val FUNCTION_START_RIDE = "startRideByCode"
}
