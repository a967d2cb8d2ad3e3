/*
 * Sets Parse up once per process: the two subclasses are registered before initialize, so users
 * load as ClientObject and wallet pointers as Wallet, then Parse is pointed at the configured
 * server with a local datastore.
 */
package com.galnodor

import android.app.Application
import com.galnodor.models.ClientObject
import com.galnodor.models.Wallet
import com.mobapps.client.dkaronapop.R
import com.parse.Parse
import com.parse.ParseObject

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        ParseObject.registerSubclass(ClientObject::class.java)
        ParseObject.registerSubclass(Wallet::class.java)
        Parse.initialize(
            Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build()
        )
    }
}
