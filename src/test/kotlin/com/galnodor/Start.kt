/*
 * Launches the app once, so the texts of each screen it reaches are printed.
 */
package com.galnodor

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The README's start. */
@RunWith(RobolectricTestRunner::class)
class Start : ServerTest() {
    @Test
    fun start() {
        launch()
    }
}
