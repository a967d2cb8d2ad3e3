// Stand-in for the Fotoapparat camera library, which no registry serves.
package io.fotoapparat.selector

fun back() = "back"

fun off() = "off"

fun torch() = "torch"

fun lowestSensorSensitivity() = "lowest"
