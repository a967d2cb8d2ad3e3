// Stand-in for the Fotoapparat camera library, which no registry serves.
package io.fotoapparat.log

import android.util.Log

fun logcat(): (String) -> Unit = { Log.d("Fotoapparat", it) }

fun loggers(vararg loggers: (String) -> Unit): (String) -> Unit = { message -> loggers.forEach { it(message) } }
