/*
 * Screen operations for scanning and the server's start-ride answer.
 */
package com.galnodor.ui.qrcoderide

interface QrCodeRideView {
    fun resumeProcessingFrames()

    fun stopProcessingFrames()

    fun startRace()

    fun showStartRaceError(code: Int)
}
