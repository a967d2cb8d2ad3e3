/*
 * Small screen helpers: checkPermissions is true only when each listed permission is granted to
 * the context, so an empty array gives true, and withLoading just returns what the block returns.
 */
package com.galnodor.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object DialogUtils {
    fun checkPermissions(context: Context, activity: Activity, permissions: Array<String>) = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    /** On the UI thread: server answers arrive off it. */
    fun showDialog(ui: Activity, action: (Context) -> Unit) = ui.runOnUiThread { action(ui) }

    /** The splash is the loading screen that the block runs behind. */
    suspend fun <T> withLoading(block: suspend () -> T): T = block()
}
