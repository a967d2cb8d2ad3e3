// Stand-in for Firebase Messaging, which needs Google Play services: it keeps the subscribed topics.
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {
    val topics = mutableSetOf<String>()

    /**
     * Just records it; Firebase's returns a Task and subscribes online.
     */
    fun subscribeToTopic(topic: String) = topics.add(topic)

    fun unsubscribeFromTopic(topic: String) = topics.remove(topic)

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
