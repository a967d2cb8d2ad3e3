/*
 * Base for tests that run the app under Robolectric against a local Parse server: rest reads and
 * writes server data directly, idle and waitUntil drive the main looper, and launch starts the app
 * as the system would and returns the screen it ends on.
 */
package com.galnodor

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.*
import android.widget.TextView
import com.parse.ParseTestSupport
import org.json.JSONObject
import org.junit.After
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog
import java.net.HttpURLConnection
import java.net.URL

/** Runs the app against the stand-in server that stubs/parse-server/start.sh starts. */
abstract class ServerTest {
    val context = RuntimeEnvironment.getApplication()

    @After
    fun resetParse() = ParseTestSupport.reset()

    /**
     * master defaults to true only without a token: plain calls use the master key, a token acts
     * as that user, and master = false sends neither.
     */
    fun rest(method: String, path: String, body: String?, token: String? = null, master: Boolean = token == null): JSONObject {
        val http = URL("http://localhost:1337/parse/$path").openConnection() as HttpURLConnection
        http.requestMethod = method
        http.setRequestProperty("X-Parse-Application-Id", "dkaronapop")
        http.setRequestProperty("Content-Type", "application/json")
        if (master) http.setRequestProperty("X-Parse-Master-Key", "stand-in-master-key")
        token?.let { http.setRequestProperty("X-Parse-Session-Token", it) }
        body?.let { http.doOutput = true; http.outputStream.write(it.toByteArray()) }
        // An error status makes inputStream throw, failing the test.
        return JSONObject(http.inputStream.reader().readText())
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper, where Parse's callbacks arrive. */
    fun waitUntil(condition: () -> Boolean) {
        // Gives up after 20 seconds; the 10 ms sleep lets Parse's worker threads progress between
        // idles.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(10)
        }
    }

    private fun texts(view: View): List<Any> = if (view is ViewGroup) {
        (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    } else listOfNotNull((view as? TextView)?.text)

    private fun show(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // setup takes the activity through create, start and resume, so its views exist for the
        // printout.
        return Robolectric.buildActivity(type, intent).setup().get()
            .also { println("${type.simpleName} shows ${texts(it.window.decorView)}") }
    }

    /** Starts the manifest's launcher activity, then the screen that it opens; prints what each shows. */
    fun launch(): Activity {
        val splash = show(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
        // Done when the splash finishes or leaves an error dialog up.
        waitUntil { splash.isFinishing || getLatestAlertDialog() != null }
        return shadowOf(splash).nextStartedActivity?.let(::show) ?: splash
    }
}
