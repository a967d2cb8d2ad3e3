/*
 * Decides at app start whether a Parse user is logged in and routes to the QR code ride screen
 * either way. When a current user exists, the session is validated through the SessionHelper base.
 * On success the client is fetched off the main thread, its settings are cached in SessionManager,
 * the wallet balance is loaded, Firebase topics are resubscribed and Facebook is configured. An
 * invalid token logs out and re-runs checkSession, which then takes the logged-out branch. That
 * branch configures the app and swaps topics back to the general set under a loading dialog, and
 * any other validation result shows an error.
 */
package com.galnodor.ui.splash

import base.SessionHelper
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.mobapps.client.dkaronapop.BuildConfig
import com.mobapps.client.dkaronapop.R
import com.galnodor.data.ConfigApp
import com.galnodor.data.SessionManager
import com.galnodor.data.db.AppRoomDatabase
import com.galnodor.models.ClientObject
import com.galnodor.utils.Constants
import com.galnodor.utils.DialogUtils
import com.parse.ParseUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashPresenter(
    private val view: SplashView,
    private val configApp: ConfigApp,
    private val sessionManager: SessionManager,
    private val database: AppRoomDatabase
) : SessionHelper() {
    companion object {
        private const val TAG = "SplashPresenter"
        /**
         * Gender codes that have their own topics; subscribeNotificationTopics subscribes to the
         * code matching the client and unsubscribes from every other one.
         */
        private val gendersCode = listOf("1", "2", "3", "4")
    }

    fun startSplash() {
        checkSession()
        // In the logged-out branch checkSession returns as soon as the coroutine is launched, so
        // this call can run before that work finishes.
        sessionManager.splashStarts()
    }

    fun checkSession() {
        if (ParseUser.getCurrentUser() != null) {
            validateSession { status ->
                when (status) {
                    SessionHelper.Result.SUCCESS -> launch { sessionSuccessAction(this@SplashPresenter) }
                    SessionHelper.Result.INVALID_SESSION_TOKEN -> launch { sessionInvalidAction(this@SplashPresenter) }
                    else -> view.showError(
                        R.string.activity_splash_io_exception_title,
                        R.string.activity_splash_io_exception_message
                    )
                }
            }
        } else {
            launch {
                configApp.configureApp()
                unsubscribeAllTopics()
                DialogUtils.withLoading { checkSessionAction(this@SplashPresenter) }
            }
        }
    }

    /**
     * Used on the logged-out path, so no client data is loaded before the screen opens.
     */
    override suspend fun checkSessionAction(helper: SessionHelper) {
        configureFacebook()
        view.openQrCodeRide()
    }

    override suspend fun sessionSuccessAction(helper: SessionHelper) {
        // fetch refreshes the user from the server, and the cast throws ClassCastException if the
        // fetched object is not a ClientObject.
        val client = withContext(Dispatchers.IO) { ParseUser.getCurrentUser().fetch() as ClientObject }
        // Must run before subscribeNotificationTopics, which reads the city id that saveSession
        // stores.
        saveSession(client)
        withContext(Dispatchers.IO) { loadWallet(client) }
        subscribeNotificationTopics(client.getString(Constants.KEY_GENDER))
        configureFacebook()
        view.openQrCodeRide()
    }

    override suspend fun sessionInvalidAction(helper: SessionHelper) {
        withContext(Dispatchers.IO) { ParseUser.logOut() }
        // After logOut the current user is null, so this second call takes the logged-out branch
        // instead of validating again.
        checkSession()
    }

    private fun configureFacebook() {
        val facebookApiKey = configApp.getFacebookApiKey()
        // Facebook is initialised only when both the key and the client token are non-blank;
        // otherwise it is silently skipped.
        if (facebookApiKey.isNullOrBlank()) return
        val facebookClientToken = configApp.getFacebookClientToken()
        if (facebookClientToken.isNullOrBlank()) return
        view.initFacebook(facebookApiKey, facebookClientToken)
    }

    private fun loadWallet(client: ClientObject) {
        // Marks the wallet as not loaded before any network work starts.
        sessionManager.setWalletLoaded(false)
        try {
            // A missing wallet, a null fetch result or any exception thrown by fetch all end in
            // the catch block, which stores a balance of "0.0".
            client.getWallet()?.let { wallet ->
                wallet.fetch(client.objectId)?.also {
                    sessionManager.setWalletBalance(it.balance.toString())
                } ?: throw Exception("No wallet Result")
            } ?: throw Exception("User no have Wallet")
        } catch (e: Exception) {
            sessionManager.setWalletBalance("0.0")
        }
    }

    private fun saveSession(client: ClientObject) {
        sessionManager.setNotificationsEnabled(client.getBoolean(Constants.KEY_NOTIFICATIONS))
        client.getParseObject(Constants.KEY_CITY)?.also {
            sessionManager.setCityId(it.objectId)
        }
        // Phone status is only ever set to true here; a client without a phone leaves the
        // previously stored value unchanged.
        client.getString(Constants.KEY_PHONE)?.also {
            sessionManager.savePhoneStatus(true)
        }
        sessionManager.setClientId(client.objectId)
        // Pins the client to the local Parse datastore without blocking.
        client.pinInBackground()
    }

    private fun subscribeNotificationTopics(gender: String?) {
        FirebaseMessaging.getInstance().apply {
            // Moves the device from the logged-out "all" topic to the root topic, the reverse of
            // what unsubscribeAllTopics does.
            unsubscribeFromTopic(BuildConfig.APPLICATION_ID + Constants.SUFFIX_ALL)
            subscribeToTopic(BuildConfig.APPLICATION_ID + Constants.SUFFIX_ROOT)
            val cityId = sessionManager.getCityId()
            if (cityId != null) {
                subscribeToTopic("${BuildConfig.APPLICATION_ID}${Constants.SUFFIX_ROOT}_${cityId}")
                subscribeToTopic("${BuildConfig.APPLICATION_ID}${Constants.SUFFIX_CITY}_${cityId}")
            }
            if (gender != null) {
                // Example: with gender "2" and city id c1, the device subscribes to APP_gender_2
                // and APP_gender_2_cidade_c1 and unsubscribes from the same pair for 1, 3 and 4. A
                // gender outside the list unsubscribes all four pairs, and a null gender leaves
                // gender topics untouched.
                for (i in gendersCode) {
                    if (gender == i) {
                        "${BuildConfig.APPLICATION_ID}_gender_${i}".also {
                            subscribeToTopic(it)
                            Log.d(TAG, "subscribeNotificationTopics: subscribeToTopic:$it")
                            sessionManager.getCityId()?.let { cityId ->
                                "${it}_cidade_${cityId}".also {
                                    subscribeToTopic(it)
                                    Log.d(
                                        TAG,
                                        "subscribeNotificationTopics: subscribeToTopic:$it"
                                    )
                                }
                            }
                        }
                    } else {
                        "${BuildConfig.APPLICATION_ID}_gender_${i}".also {
                            unsubscribeFromTopic(it)
                            Log.d(TAG, "subscribeNotificationTopics: unsubscribeFromTopic:$it")
                            sessionManager.getCityId()?.let { cityId ->
                                "${it}_cidade_${cityId}".also {
                                    unsubscribeFromTopic(it)
                                    Log.d(
                                        TAG,
                                        "subscribeNotificationTopics: unsubscribeFromTopic:$it"
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Subscribes to the general topic and drops the root and per-gender topics. When a city id is
     * still cached, it also drops the city-scoped topics that subscribeNotificationTopics may have
     * added.
     */
    private fun unsubscribeAllTopics() {
        FirebaseMessaging.getInstance().apply {
            subscribeToTopic(BuildConfig.APPLICATION_ID + Constants.SUFFIX_ALL)
            unsubscribeFromTopic(BuildConfig.APPLICATION_ID + Constants.SUFFIX_ROOT)
            unsubscribeFromTopic("${BuildConfig.APPLICATION_ID}_gender_1")
            unsubscribeFromTopic("${BuildConfig.APPLICATION_ID}_gender_2")
            unsubscribeFromTopic("${BuildConfig.APPLICATION_ID}_gender_3")
            unsubscribeFromTopic("${BuildConfig.APPLICATION_ID}_gender_4")
            val cityId = sessionManager.getCityId()
            if (cityId != null) {
                Log.d(TAG, "cityId:$cityId")
                unsubscribeFromTopic("${BuildConfig.APPLICATION_ID}${Constants.SUFFIX_ROOT}_${cityId}")
                unsubscribeFromTopic("${BuildConfig.APPLICATION_ID}${Constants.SUFFIX_CITY}_${cityId}")
                unsubscribeFromTopic("${BuildConfig.APPLICATION_ID}_gender_1_cidade_${cityId}")
                unsubscribeFromTopic("${BuildConfig.APPLICATION_ID}_gender_2_cidade_${cityId}")
                unsubscribeFromTopic("${BuildConfig.APPLICATION_ID}_gender_3_cidade_${cityId}")
                unsubscribeFromTopic("${BuildConfig.APPLICATION_ID}_gender_4_cidade_${cityId}")
            }
        }
    }
}
