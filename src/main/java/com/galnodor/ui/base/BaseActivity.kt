/*
 * Base activity whose showMessage shows a string resource as a long toast.
 */
package com.galnodor.ui.base

import android.app.Activity
import android.widget.Toast
import androidx.annotation.StringRes

abstract class BaseActivity : Activity() {
    fun showMessage(@StringRes message: Int) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}
