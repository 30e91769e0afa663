// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase.messaging):
// a plain Service that hands each "com.google.firebase.MESSAGING_EVENT" intent it is started with
// to onMessageReceived, as a RemoteMessage made from the intent's extras; a notification message
// that arrives while the app is not in the foreground is shown instead (DisplayNotification.kt), as
// FCM does. Nothing from Google starts it here.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "com.google.firebase.MESSAGING_EVENT") {
            val extras = intent.extras ?: Bundle()
            if (!DisplayNotification(this, extras).handleNotification()) onMessageReceived(RemoteMessage(extras))
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
