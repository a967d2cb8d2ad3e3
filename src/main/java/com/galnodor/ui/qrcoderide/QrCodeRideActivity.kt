/*
 * Shows a back-camera preview and passes each camera frame to the presenter while frame processing
 * is enabled. It also lets the user type a code by hand, open help, toggle the torch or leave. The
 * camera exists only once the CAMERA permission is held: it is built in onCreate or after the
 * permission result, so start and stop calls first check that it is initialized. The presenter
 * answers through the view methods, which stop or resume frames and the camera, or open the start
 * and error dialogs. Each dialog action first dismisses the other tracked dialogs, so only the
 * newest one stays open.
 */
package com.galnodor.ui.qrcoderide

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.widget.EditText
import androidx.core.app.ActivityCompat
import databinding.QrCodeRideBinding
import com.mobapps.client.dkaronapop.R
import com.galnodor.ui.base.BaseActivity
import com.galnodor.utils.DialogUtils
import com.galnodor.utils.InfoDialog
import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.log.loggers
import io.fotoapparat.log.logcat
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.preview.Frame
import io.fotoapparat.selector.back
import io.fotoapparat.selector.lowestSensorSensitivity
import io.fotoapparat.selector.off
import io.fotoapparat.selector.torch

class QrCodeRideActivity : BaseActivity(), QrCodeRideView {

    private lateinit var binding: QrCodeRideBinding
    private lateinit var presenter: QrCodeRidePresenter

    private lateinit var camera: Fotoapparat
    /**
     * Torch state as last requested; toggleFlash reads it to pick the next flash mode, then flips
     * it.
     */
    private var isFlashActive = false
    private var typeCodeDialog: AlertDialog? = null
    private var startRaceDialog: AlertDialog? = null
    private var startRaceErrorDialog: AlertDialog? = null
    private var helpDialog: InfoDialog? = null
    /**
     * Base configuration whose frame processor routes every frame through processFrame.
     * toggleFlash passes copies of it, so this object itself keeps its default flash mode.
     */
    private val cameraConfiguration = CameraConfiguration(
        sensorSensitivity = lowestSensorSensitivity(),
        frameProcessor = { frame -> processFrame(frame) }
    )

    /**
     * Gate checked per frame; clearing it drops frames that still arrive before the camera stops.
     */
    private var shouldProcessFrame = true

    private fun processFrame(frame: Frame) {
        if (shouldProcessFrame) {
            presenter.onFrame(frame)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = QrCodeRideBinding.inflate(layoutInflater)
        setContentView(binding.root)

        presenter = QrCodeRidePresenter(this)

        // With permission already granted, the camera is built here and started by onStart.
        // Otherwise onRequestPermissionsResult builds and starts it.
        if (DialogUtils.checkPermissions(this, this, PERMISSIONS_REQUIRED)) {
            initCamera()
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS_REQUIRED, PERMISSIONS_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        Log.d(TAG, "onRequestPermissionsResult")
        when (requestCode) {
            PERMISSIONS_REQUEST_CODE -> {
                // Only the first result is checked, matching the single entry in
                // PERMISSIONS_REQUIRED. An empty result array counts as a denial and closes the
                // screen.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initCamera()
                    // onStart has already passed without a camera, so it is started here.
                    camera.start()
                } else {
                    showMessage(R.string.activity_qr_code_ride_permission_denied)
                    finish()
                }
                return
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onStart() {
        Log.d(TAG, "onStart")
        super.onStart()
        // On a first launch without permission the camera is not built yet, so nothing is started
        // here.
        if (::camera.isInitialized) {
            camera.start()
        }
    }

    override fun onStop() {
        Log.d(TAG, "onStop")
        super.onStop()
        if (::camera.isInitialized) {
            camera.stop()
        }
    }

    private fun showHelpDialog() {
        Log.d(TAG, "showHelpDialog")
        DialogUtils.showDialog(ui = this, action = HelpDialogAction())
    }

    private fun showTypeCodeDialog() {
        Log.d(TAG, "showTypeCodeDialog")
        DialogUtils.showDialog(ui = this, action = TypeCodeDialogAction())
    }

    private fun toggleFlash() {
        Log.d(TAG, "toggleFlash")
        // Example: with isFlashActive false the copy gets torch() and the flag becomes true. The
        // next tap sends off() and resets it.
        camera.updateConfiguration(
            cameraConfiguration.copy(
                flashMode = if (isFlashActive) off() else torch()
            )
        )

        isFlashActive = !isFlashActive
    }

    //region Implementation of QrCodeRideView

    override fun resumeProcessingFrames() {
        Log.d(TAG, "resumeProcessingFrames")
        // Reached from the error dialog's OK and from the type-code dialog's cancel and dismiss
        // handlers. Cancel goes through both handlers, so this can run twice in a row.
        shouldProcessFrame = true
        if (::camera.isInitialized) {
            camera.start()
        }
    }

    override fun stopProcessingFrames() {
        Log.d(TAG, "stopProcessingFrames")
        // The flag is cleared together with stopping the camera, so the presenter gets no frames
        // while a dialog waits for input.
        shouldProcessFrame = false
        if (::camera.isInitialized) {
            camera.stop()
        }
    }

    override fun startRace() {
        Log.d(TAG, "startRace")
        DialogUtils.showDialog(ui = this, action = StartRaceAction())
    }

    override fun showStartRaceError(code: Int) {
        Log.d(TAG, "showStartRaceError")
        DialogUtils.showDialog(ui = this, action = StartRaceErrorAction(code))
    }

    //endregion

    //region QrCodeRideView Custom components

    private fun dismissDialogs() {
        // Null entries, meaning dialogs that were never shown, are skipped by the safe calls.
        typeCodeDialog?.dismiss()
        startRaceDialog?.dismiss()
        startRaceErrorDialog?.dismiss()
        helpDialog?.dismiss()
    }

    /**
     * A function object handed to DialogUtils.showDialog, where invoke delegates to show. The
     * dialog is built on the activity rather than the passed context.
     */
    private inner class StartRaceErrorAction(private val code: Int) :
        (@ParameterName("context") Context) -> Unit {
        override fun invoke(context: Context) {
            show(context = context)
        }

        fun show(context: Context) {
            dismissDialogs()

            // Code 302 selects the has-passenger message; any other code, for example 500, gets
            // the generic message.
            startRaceErrorDialog = AlertDialog.Builder(this@QrCodeRideActivity, R.style.AlertDialogTheme)
                .setTitle(R.string.activity_qr_code_ride_error_dialog_title)
                .setMessage(
                    if(code == 302) R.string.activity_qr_code_ride_error_dialog_has_passenger else
                        R.string.activity_qr_code_ride_error_dialog_generic
                )
                .setPositiveButton(R.string.activity_qr_code_ride_dialog_ok) { dialog, _ ->
                    dialog.dismiss()
                    // Acknowledging the error restarts scanning, because frames were stopped
                    // before the code was submitted.
                    resumeProcessingFrames()
                }
                .create()

            startRaceErrorDialog?.show()
        }
    }

    private inner class StartRaceAction() :
        (@ParameterName("context") Context) -> Unit {
        override fun invoke(context: Context) {
            show(context = context)
        }

        fun show(context: Context) {
            dismissDialogs()

            // Confirming ends the activity, so frames are not resumed here.
            startRaceDialog = AlertDialog.Builder(this@QrCodeRideActivity, R.style.AlertDialogTheme)
                .setMessage(R.string.activity_qr_code_ride_start_race_dialog_message)
                .setPositiveButton(R.string.activity_qr_code_ride_dialog_ok) { _, _ ->
                    finish()
                }
                .create()

            startRaceDialog?.show()
        }

    }

    private inner class HelpDialogAction() :
        (@ParameterName("context") Context) -> Unit {
        override fun invoke(context: Context) {
            show(context = context)
        }

        fun show(context: Context) {
            dismissDialogs()

            // The InfoDialog wrapper is configured through run, and its underlying dialog is shown
            // through getDialog.
            helpDialog = InfoDialog(this@QrCodeRideActivity, layoutInflater).build()
            helpDialog?.run {
                setTitle(R.string.activity_qr_code_ride_help_dialog_title)
                setMessage(this@QrCodeRideActivity.getText(R.string.activity_qr_code_ride_help_dialog_message).toString())

                setImageResource(R.raw.qr_code)
                setOnOkClick { dismiss() }
            }

            helpDialog?.getDialog()?.show()
        }
    }

    private inner class TypeCodeDialogAction() :
        (@ParameterName("context") Context) -> Unit {
        override fun invoke(context: Context) {
            show(context = context)
        }

        fun show(context: Context) {
            // Frames and the camera stop while the user types. The dismiss listener below restarts
            // them however the dialog closes.
            stopProcessingFrames()
            dismissDialogs()

            // Code to inflate custom layout inside the dialog for typing the code.
            val layout = LayoutInflater.from(this@QrCodeRideActivity)
                .inflate(R.layout.activity_qr_code_type_dialog, null)

            typeCodeDialog = AlertDialog.Builder(this@QrCodeRideActivity, R.style.AlertDialogTheme)
                .setView(layout)
                .setTitle(R.string.activity_qr_code_ride_type_code)
                .setPositiveButton(R.string.activity_qr_code_ride_dialog_ok) { _, _ ->
                    val typedCode = layout
                        .findViewById<EditText>(R.id.typeQrDialogTextInput)
                        .text
                        .toString()

                    // The raw text is passed on as typed, even when empty; the presenter decides
                    // what to do with it. An AlertDialog dismisses itself after a button click, so
                    // the dismiss listener then resumes frames as well.
                    presenter.submitTypeCode(typedCode)
                }
                .setNegativeButton(R.string.activity_qr_code_ride_dialog_cancel) { dialog, _ ->
                    dialog.dismiss()
                    resumeProcessingFrames()
                }
                .setOnDismissListener {
                    // Runs on every close, including after the positive button and after cancel's
                    // explicit dismiss.
                    resumeProcessingFrames()
                }
                .create()

            typeCodeDialog?.show()
        }
    }

    //endregion

    //region Camera

    private fun initCamera() {
        Log.d(TAG, "initCamera")
        // Binds the preview view, back lens and the shared configuration. Camera errors are only
        // printed, and the screen stays open.
        camera = Fotoapparat(
            context = this,
            view = binding.cameraViewQr,
            scaleType = ScaleType.CenterCrop,
            lensPosition = back(),
            cameraConfiguration = cameraConfiguration,
            logger = loggers(logcat()),
            cameraErrorCallback = { error -> error.printStackTrace() }
        )

        // Listeners are attached only after the camera exists, so the flash button can never reach
        // an uninitialized camera.
        setupClickListeners()
    }

    //endregion

    private fun setupClickListeners() {
        binding.typeCodeButton.setOnClickListener {
            showTypeCodeDialog()
        }

        binding.helpButton.setOnClickListener {
            showHelpDialog()
        }

        binding.flashButton.setOnClickListener {
            toggleFlash()
        }

        // The back button closes the screen without any dialog.
        binding.backButton.setOnClickListener {
            finish()
        }
    }

    companion object {
        private const val TAG = "QrCodeRideActivity"
        /**
         * Tags this permission request so onRequestPermissionsResult can tell it apart and hand
         * other codes to the superclass.
         */
        private const val PERMISSIONS_REQUEST_CODE = 10
        private val PERMISSIONS_REQUIRED = arrayOf(Manifest.permission.CAMERA)
    }
}
