/*
 * Launches the app through its splash and checks what it leaves behind: the session preferences,
 * the topics held by FirebaseMessaging, FacebookSdk's static ids and the screen reached. Users are
 * signed up by REST and made current with ParseUser.become.
 */
package com.galnodor.ui.splash

import com.facebook.FacebookSdk
import com.galnodor.ServerTest
import com.galnodor.ui.qrcoderide.QrCodeRideActivity
import com.google.firebase.messaging.FirebaseMessaging
import com.mobapps.client.dkaronapop.R
import com.parse.ParseTestSupport
import com.parse.ParseUser
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest : ServerTest() {
    private val prefs = context.getSharedPreferences("session", 0)
    /**
     * JUnit makes a new instance per test, which clears the shared FirebaseMessaging set first.
     */
    private val topics = FirebaseMessaging.getInstance().topics.apply { clear() }

    /**
     * Expected topic names: the application id, an underscore and the name, e.g.
     * com.mobapps.client.dkaronapop_all.
     */
    private fun topics(vararg names: String) = names.map { "com.mobapps.client.dkaronapop_$it" }.toSet()

    private fun opensQrRide() = assertTrue(launch() is QrCodeRideActivity)

    /**
     * A fresh username per call; signs up without the master key and adopts the returned session
     * token.
     */
    private fun signIn(fields: String = "") =
        rest("POST", "users", """{"username":"u${System.nanoTime()}","password":"p"$fields}""", master = false)
            .also { ParseUser.become(it.getString("sessionToken")) }

    private fun pointer(type: String, id: String) = """{"__type":"Pointer","className":"$type","objectId":"$id"}"""

    /**
     * FacebookSdk keeps its ids in private static fields, read here by reflection.
     */
    private fun facebook(field: String) = FacebookSdk::class.java.getDeclaredField(field).apply { isAccessible = true }

    @Test
    fun withoutUserLoadsConfigResetsTopicsAndOpensQrRide() {
        facebook("applicationId").set(null, null)
        prefs.edit().putString("city_id", "c1").commit()
        // Topics for a city and gender that the no-user path must leave, ending with only all.
        topics += topics("root", "root_c1", "cidade_c1", "gender_2", "gender_2_cidade_c1")
        // A client token of one space counts as blank and leaves the application id unset; a real
        // token sets it.
        for (token in listOf(" ", "fb-token")) {
            rest("PUT", "config", """{"params":{"facebookApiKey":"fb-key","facebookClientToken":"$token"}}""")
            opensQrRide()
            assertEquals(topics("all"), topics)
            assertEquals(if (token == " ") null else "fb-key", facebook("applicationId").get(null))
        }
        assertEquals("fb-token", facebook("appClientToken").get(null))
        assertEquals(2, prefs.getInt("splash_starts", 0))
    }

    @Test
    fun validSessionSavesUserAndWalletAndJoinsGenderTopicsWhenGiven() {
        val city = rest("POST", "classes/City", "{}").getString("objectId")
        val id = signIn(""","gender":"2","phone":"5","city":${pointer("City", city)}""").getString("objectId")
        val wallet = rest("POST", "classes/Wallet", """{"balance":12.5,"client":${pointer("_User", id)}}""")
        rest("PUT", "users/$id", """{"wallet":${pointer("Wallet", wallet.getString("objectId"))}}""")
        topics += topics("all")
        opensQrRide()
        assertEquals(listOf("12.5", id, city), listOf("wallet_balance", "client_id", "city_id").map { prefs.getString(it, null) })
        assertTrue(prefs.getBoolean("phone_confirmed", false))
        val joined = topics("root", "root_$city", "cidade_$city", "gender_2", "gender_2_cidade_$city")
        // With a user, all is left and the city and gender topics joined.
        assertEquals(joined, topics)

        // Without gender or wallet the balance reads 0.0, gender_2 stays joined and the added
        // gender_3 is kept, so no gender leaves gender topics alone.
        rest("PUT", "users/$id", """{"gender":null,"wallet":null}""")
        topics += topics("gender_3")
        opensQrRide()
        assertEquals("0.0", prefs.getString("wallet_balance", null))
        assertEquals(joined + topics("gender_3"), topics)
    }

    @Test
    fun sessionUnknownToServerLogsOutThenRunsNoUserPath() {
        // Ends the session on the server only, so the device keeps a token the server rejects.
        rest("POST", "logout", "{}", signIn().getString("sessionToken"))
        opensQrRide()
        assertNull(ParseUser.getCurrentUser())
        assertEquals(topics("all"), topics)
    }

    @Test
    fun unreachableServerShowsIoError() {
        signIn()
        ParseTestSupport.makeServerUnreachable()
        assertTrue(launch() is SplashActivity)
        val dialog = shadowOf(getLatestAlertDialog())
        val expected = listOf(R.string.activity_splash_io_exception_title, R.string.activity_splash_io_exception_message)
        assertEquals(expected.map(context::getString), listOf(dialog.title, dialog.message))
    }
}
