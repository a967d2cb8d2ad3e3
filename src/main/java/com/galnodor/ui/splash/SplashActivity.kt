/*
 * Launcher screen that hands all its work to SplashPresenter, giving it the config loader,
 * preferences and database, and serves as its view: an alert dialog for errors, the Facebook SDK's
 * ids, and the move to the QR ride screen.
 */
package com.galnodor.ui.splash

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import com.facebook.FacebookSdk
import com.galnodor.data.ConfigApp
import com.galnodor.data.SessionManager
import com.galnodor.data.db.AppRoomDatabase
import com.galnodor.ui.base.BaseActivity
import com.galnodor.ui.qrcoderide.QrCodeRideActivity
import com.mobapps.client.dkaronapop.R

class SplashActivity : BaseActivity(), SplashView {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SplashPresenter(this, ConfigApp(), SessionManager(this), AppRoomDatabase()).startSplash()
    }

    override fun showError(title: Int, message: Int) {
        AlertDialog.Builder(this, R.style.AlertDialogTheme).setTitle(title).setMessage(message).show()
    }

    override fun initFacebook(apiKey: String, clientToken: String) {
        FacebookSdk.setApplicationId(apiKey)
        FacebookSdk.setClientToken(clientToken)
    }

    override fun openQrCodeRide() {
        startActivity(Intent(this, QrCodeRideActivity::class.java))
        // Finishing lets ServerTest.launch see the splash is done, and keeps it out of the back
        // stack.
        finish()
    }
}
