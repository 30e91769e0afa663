// Part of the Firebase Cloud Messaging stand-in (see FirebaseMessagingService.kt): shows a
// notification message ("gcm.n.e" = "1") the way FCM does while the app is not in the foreground,
// instead of handing it to onMessageReceived. Title and body are "gcm.n.title"/"gcm.n.body", or the
// string resources named by the localization keys; the channel is "gcm.n.android_channel_id" when
// the app has made it, else a fallback channel; a tap starts "gcm.n.click_action" in this package
// (the launcher activity without one) with the message's data as extras; "gcm.n.tag" replaces an
// earlier notification of the same tag.
package com.google.firebase.messaging

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import androidx.core.app.NotificationCompat

internal class DisplayNotification(private val context: Context, private val bundle: Bundle) {

    /** True when the message was shown here, false when the app must handle it itself. */
    fun handleNotification(): Boolean {
        if (bundle.getString("gcm.n.e") != "1" || isAppForeground()) return false
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var channelId = bundle.getString("gcm.n.android_channel_id") ?: FALLBACK_CHANNEL
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
            channelId = FALLBACK_CHANNEL
            manager.createNotificationChannel(
                NotificationChannel(channelId, "Misc", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val intent = bundle.getString("gcm.n.click_action")
            ?.let { Intent(it).setPackage(context.packageName) }
            ?: context.packageManager.getLaunchIntentForPackage(context.packageName)
        val contentIntent = intent?.let {
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            RemoteMessage(bundle).data.forEach { (key, value) -> it.putExtra(key, value) }
            PendingIntent.getActivity(
                context, SystemClock.uptimeMillis().toInt(), it,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )
        }
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.sym_def_app_icon)
            .setContentTitle(text("title") ?: context.applicationInfo.loadLabel(context.packageManager))
            .setContentText(text("body"))
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()
        manager.notify(bundle.getString("gcm.n.tag") ?: "FCM-Notification:${SystemClock.uptimeMillis()}", 0, notification)
        return true
    }

    private fun text(field: String): String? {
        bundle.getString("gcm.n.$field")?.let { return it }
        val key = bundle.getString("gcm.n.${field}_loc_key") ?: return null
        val id = context.resources.getIdentifier(key, "string", context.packageName)
        return if (id != 0) context.getString(id) else null
    }

    private fun isAppForeground(): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val process = activityManager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }
        return process?.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }

    companion object {
        const val FALLBACK_CHANNEL = "fcm_fallback_notification_channel"
    }
}
