// Stand-in for the Fotoapparat camera library, which no registry serves. It stands for the device: it keeps
// its configuration and whether it runs, and a run hands it frames through deliverFrame, as the lens would.
package io.fotoapparat

import android.content.Context
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.preview.Frame
import io.fotoapparat.view.CameraView

class Fotoapparat(
    context: Context,
    view: CameraView,
    scaleType: ScaleType,
    lensPosition: String,
    cameraConfiguration: CameraConfiguration,
    logger: (String) -> Unit,
    cameraErrorCallback: (Throwable) -> Unit
) {
    var configuration = cameraConfiguration
        private set
    var isStarted = false
        private set

    /**
     * Just sets the flag; Fotoapparat opens the camera and starts the preview.
     */
    fun start() {
        isStarted = true
    }

    fun stop() {
        isStarted = false
    }

    fun updateConfiguration(configuration: CameraConfiguration) {
        this.configuration = configuration
    }

    /** A frame from the lens. */
    fun deliverFrame(frame: Frame) {
        if (isStarted) configuration.frameProcessor?.invoke(frame)
    }
}
