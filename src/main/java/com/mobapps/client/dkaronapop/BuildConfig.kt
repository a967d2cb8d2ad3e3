/*
 * The app's id; the splash tests expect it before every topic name.
 */
package com.mobapps.client.dkaronapop

/** The build constants that Gradle would generate for this app. */
object BuildConfig {
    const val APPLICATION_ID = "com.mobapps.client.dkaronapop"
}
