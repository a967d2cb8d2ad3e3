// Stand-in for the Fotoapparat camera library, which no registry serves.
package io.fotoapparat.configuration

import io.fotoapparat.preview.Frame
import io.fotoapparat.selector.off

/**
 * Modes are strings here; Fotoapparat's are selector functions.
 */
data class CameraConfiguration(
    val flashMode: String = off(),
    val sensorSensitivity: String? = null,
    val frameProcessor: ((Frame) -> Unit)? = null
)
