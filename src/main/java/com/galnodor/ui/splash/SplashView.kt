/*
 * Splash presenter's view: error dialog, Facebook setup, and leaving for the QR screen.
 */
package com.galnodor.ui.splash

import androidx.annotation.StringRes

interface SplashView {
    fun showError(@StringRes title: Int, @StringRes message: Int)

    fun initFacebook(apiKey: String, clientToken: String)

    fun openQrCodeRide()
}
