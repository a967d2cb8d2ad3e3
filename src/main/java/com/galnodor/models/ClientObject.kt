/*
 * Parse's _User class; getWallet gives null when the user has no wallet.
 */
package com.galnodor.models

import com.galnodor.utils.Constants
import com.parse.ParseClassName
import com.parse.ParseUser

@ParseClassName("_User")
class ClientObject : ParseUser() {
    fun getWallet(): Wallet? = getParseObject(Constants.KEY_WALLET) as Wallet?
}
