// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which needs Google's
// servers and a configured FirebaseApp: gives this installation a token made here (kept until
// deleteToken, then a new one is made) and keeps the topics it is subscribed to. Nothing sends
// pushes to it; a message reaches the app's FirebaseMessagingService only when someone starts that
// service with the messaging event (see FirebaseMessagingService.kt).
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseMessaging private constructor() {

    private var currentToken: String? = null
    private val topics = mutableSetOf<String>()

    val token: Task<String>
        @Synchronized get() {
            val token = currentToken ?: UUID.randomUUID().toString().also { currentToken = it }
            return Task.forResult(token)
        }

    @Synchronized
    fun deleteToken(): Task<Void?> {
        currentToken = null
        return Task.forResult(null)
    }

    @Synchronized
    fun subscribeToTopic(topic: String): Task<Void?> {
        topics += topic
        return Task.forResult(null)
    }

    @Synchronized
    fun unsubscribeFromTopic(topic: String): Task<Void?> {
        topics -= topic
        return Task.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
