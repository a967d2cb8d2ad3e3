/*
 * Turns a scanned or typed code into the start-ride cloud call and reports the answer to the view;
 * the first decoded frame pauses scanning, and resuming is left to the view.
 */
package com.galnodor.ui.qrcoderide

import com.galnodor.utils.Constants
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.parse.ParseCloud
import io.fotoapparat.preview.Frame

class QrCodeRidePresenter(private val view: QrCodeRideView) {
    private val reader = QRCodeReader()

    /** Reads a QR code from the frame's NV21 luminance plane; a frame without one changes nothing. */
    fun onFrame(frame: Frame) {
        val (width, height) = frame.size
        // NV21 begins with width*height luminance bytes, which this reads as the whole frame from
        // (0, 0), unmirrored.
        val source = PlanarYUVLuminanceSource(frame.image, width, height, 0, 0, width, height, false)
        val code = try {
            reader.decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            // ReaderException also covers codes that fail their checksum or format, not only none
            // found.
            return
        }
        view.stopProcessingFrames()
        submitTypeCode(code)
    }

    /** Asks the server to start the ride with this code. */
    fun submitTypeCode(code: String) {
        ParseCloud.callFunctionInBackground<Any>(Constants.FUNCTION_START_RIDE, mapOf("code" to code)) { _, e ->
            if (e == null) view.startRace() else view.showStartRaceError(e.code)
        }
    }
}
