/*
 * Drives the QR ride screen under Robolectric against the local server. Rides are made by REST and
 * their ids serve as codes, drawn into frames that the camera passes through deliverFrame to the
 * screen's frame processor; the tests then read the dialogs, toasts and the camera's started
 * state.
 */
package com.galnodor.ui.qrcoderide

import android.Manifest.permission.CAMERA
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.view.View
import android.widget.*
import com.galnodor.ServerTest
import com.google.zxing.BarcodeFormat.QR_CODE
import com.google.zxing.qrcode.QRCodeWriter
import com.mobapps.client.dkaronapop.R
import io.fotoapparat.Fotoapparat
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.preview.Frame
import io.fotoapparat.selector.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class QrCodeRideActivityTest : ServerTest() {
    private fun start() = Robolectric.buildActivity(QrCodeRideActivity::class.java).setup().get()

    // Grants CAMERA before the screen is created, so tests begin with the camera running.
    private fun open() = shadowOf(context).grantPermissions(CAMERA).let { start() }

    private val QrCodeRideActivity.camera
        get() = javaClass.getDeclaredField("camera").apply { isAccessible = true }.get(this) as Fotoapparat

    private fun QrCodeRideActivity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    private fun dialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

    // Idles after the click so the dialog's callbacks run before the next check.
    private fun AlertDialog.press(button: Int = AlertDialog.BUTTON_POSITIVE) = getButton(button).performClick().also { idle() }

    private fun waitForDialog(message: Int): AlertDialog {
        // Server answers come later, so this polls until the latest dialog is showing the expected
        // message; an older dialog with another text doesn't count.
        waitUntil { dialog()?.let { it.isShowing && "${shadowOf(it).message}" == context.getString(message) } == true }
        return dialog()!!
    }

    // Created with the master key; the returned objectId is what the screen takes as a ride code.
    private fun newRide(fields: String = "{}") = rest("POST", "classes/Ride", fields).getString("objectId")

    /** The text's QR code, or a blank page, in the camera's NV21 bytes. */
    private fun frame(text: String?): Frame {
        val code = text?.let { QRCodeWriter().encode(it, QR_CODE, 240, 240) }
        // 240*360 is the NV21 size of a 240 by 240 frame, luminance then half as many chroma
        // bytes; byte 241 is x 1, y 1 and is 0, black, where the code has a module, otherwise -1,
        // which is 0xFF, white.
        val image = ByteArray(240 * 360) { if (it < 240 * 240 && code?.get(it % 240, it / 240) == true) 0 else -1 }
        return Frame(Resolution(240, 240), image, 0)
    }

    @Test
    fun cameraPermissionDeniedClosesScreenGrantedStartsCamera() {
        // Each half builds a fresh screen without permission and feeds the permission answer back
        // by hand.
        val denied = start()
        assertEquals(CAMERA, shadowOf(denied).lastRequestedPermission.requestedPermissions[0])
        denied.onRequestPermissionsResult(10, arrayOf(CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(context.getString(R.string.activity_qr_code_ride_permission_denied), ShadowToast.getTextOfLatestToast())
        assertTrue(denied.isFinishing)

        val granted = start()
        granted.onRequestPermissionsResult(10, arrayOf(CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(granted.camera.isStarted)
        assertTrue(granted.findViewById<View>(R.id.typeCodeButton).hasOnClickListeners())
    }

    @Test
    fun scannedCodeStartsRideAndOkClosesScreen() {
        val ride = newRide()
        val activity = open()
        // The presenter decodes this frame, so the camera stops before the server answers.
        activity.camera.deliverFrame(frame(ride))
        assertFalse(activity.camera.isStarted)
        waitForDialog(R.string.activity_qr_code_ride_start_race_dialog_message).press()
        assertTrue(rest("GET", "classes/Ride/$ride", null).has("startedAt"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refusedScanShowsItsErrorAndOkResumesScanning() {
        // A ride that already has a passenger, which the server refuses with its own error.
        val taken = newRide("""{"passenger":{"__type":"Pointer","className":"_User","objectId":"someone"}}""")
        val camera = open().camera
        // A blank frame decodes to nothing: no dialog, scanning goes on.
        camera.deliverFrame(frame(null))
        assertNull(dialog())
        camera.deliverFrame(frame(taken))
        waitForDialog(R.string.activity_qr_code_ride_error_dialog_has_passenger).press()
        assertTrue(camera.isStarted)
        camera.deliverFrame(frame("unknown"))
        waitForDialog(R.string.activity_qr_code_ride_error_dialog_generic)
    }

    @Test
    fun typedCodeGoesToServerAsTypedAndCancelResumesScanning() {
        val activity = open()
        // Opening the type-code dialog pauses scanning; cancel resumes it.
        activity.click(R.id.typeCodeButton)
        assertFalse(activity.camera.isStarted)
        dialog()!!.press(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(activity.camera.isStarted)

        activity.click(R.id.typeCodeButton)
        // OK with the field empty still goes to the server, which answers with the generic error.
        dialog()!!.press()
        waitForDialog(R.string.activity_qr_code_ride_error_dialog_generic)

        activity.click(R.id.typeCodeButton)
        dialog()!!.findViewById<EditText>(R.id.typeQrDialogTextInput).setText(newRide())
        dialog()!!.press()
        waitForDialog(R.string.activity_qr_code_ride_start_race_dialog_message)
    }

    @Test
    fun helpShowsInfoDialogUntilOk() {
        open().click(R.id.helpButton)
        val help = dialog()!!
        assertEquals(context.getText(R.string.activity_qr_code_ride_help_dialog_title), help.findViewById<TextView>(R.id.infoDialogTitle).text)
        assertNotNull(help.findViewById<ImageView>(R.id.infoDialogImage).drawable)
        help.findViewById<View>(R.id.infoDialogOk).performClick()
        assertFalse(help.isShowing)
    }

    @Test
    fun flashTogglesTorch() {
        val activity = open()
        // Each click toggles the flash mode between torch and off, starting from off.
        val modes = List(3) { activity.click(R.id.flashButton).let { activity.camera.configuration.flashMode } }
        assertEquals(listOf(torch(), off(), torch()), modes)
    }

    @Test
    fun backClosesScreen() {
        val activity = open()
        activity.click(R.id.backButton)
        assertTrue(activity.isFinishing)
    }
}
