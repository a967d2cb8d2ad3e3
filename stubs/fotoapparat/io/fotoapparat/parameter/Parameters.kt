// Stand-in for the Fotoapparat camera library, which no registry serves.
package io.fotoapparat.parameter

/**
 * Fotoapparat also has CenterInside, missing here.
 */
enum class ScaleType { CenterCrop }

data class Resolution(val width: Int, val height: Int)
