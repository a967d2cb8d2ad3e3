/*
 * The Wallet Parse class: balance is the stored number, 0 when absent, and fetch runs a
 * synchronous query that blocks its thread until the server answers.
 */
package com.galnodor.models

import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseQuery

@ParseClassName("Wallet")
class Wallet : ParseObject() {
    val balance: Double
        get() = getDouble("balance")

    /** This wallet as the server holds it, or null when it is not the client's. */
    fun fetch(clientId: String): Wallet? = ParseQuery.getQuery(Wallet::class.java)
        .whereEqualTo("objectId", objectId)
        .whereEqualTo("client", createWithoutData("_User", clientId))
        .find()
        .firstOrNull()
}
