/*
 * Loads the server's Parse config on an IO thread; the getters read the cached copy and give an
 * empty string when it lacks the key.
 */
package com.galnodor.data

import com.parse.ParseConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConfigApp {
    /** Loads the app config from the server; when that fails, the last one loaded stays. */
    suspend fun configureApp() {
        withContext(Dispatchers.IO) { runCatching { ParseConfig.get() } }
    }

    fun getFacebookApiKey(): String = ParseConfig.getCurrentConfig().getString("facebookApiKey", "")

    fun getFacebookClientToken(): String = ParseConfig.getCurrentConfig().getString("facebookClientToken", "")
}
