/*
 * In com.parse to reach package-private members; makeServerUnreachable sends requests to a local
 * port without the test server and shortens the first retry delay to 1 ms.
 */
package com.parse

import java.net.URL

/** Parse's static state outlives each test; each test's App initialises it. */
object ParseTestSupport {
    fun reset() {
        Parse.eventuallyQueue = null
        ParseCorePlugins.getInstance().reset()
        ParsePlugins.reset()
        Parse.disableLocalDatastore()
    }

    fun makeServerUnreachable() {
        ParseRequest.setDefaultInitialRetryDelay(1)
        ParseRESTCommand.server = URL("http://localhost:9/parse/")
    }
}
