/*
 * Shows a one-off reminder that the next period or ovulation starts tomorrow; it does not
 * reschedule itself. WeeklyPlaningInfoBroadcastReceiver sets the alarm and marks the event with
 * extras. This receiver only checks whether the MENSTRUATION extra is present, so when both extras
 * are set, the period text is shown. It uses the same channel id and name as the weekly pregnancy
 * notification.
 */
package uz.untec.homiladorlikdavri.core.receiver

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.presentation.main.MainActivity

class NotifyPlaningBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Only the extra's presence matters; the day count stored as its value is not read.
        val isMenstruation = intent.hasExtra(WeeklyPlaningInfoBroadcastReceiver.MENSTRUATION)
        // Truncated to Int and used only as the content intent's request code.
        val notificationID = System.currentTimeMillis().toInt()
        val notificationChannelId = "HomiladorlikDavriWeekly"

        val resultIntent = Intent(context, MainActivity::class.java)
        val stackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addParentStack(MainActivity::class.java)
        stackBuilder.addNextIntent(resultIntent)
        val activityIntent = Intent(context, MainActivity::class.java)
        val resultPendingIntent = PendingIntent.getActivity(context, 0, activityIntent, 0)
        val text = if (isMenstruation) {
            context.getString(R.string.tomorrow_first_day_of_period)
        } else {
            context.getString(R.string.tomorrow_first_day_of_ovulaion)
        }

        // Only a title is set; there is no content text or large icon.
        val builder = NotificationCompat
            .Builder(context, notificationChannelId)
            .setSmallIcon(R.drawable.minimain)
            .setTicker("Homiladorlik Davri")
            .setContentTitle(text)
            .setContentIntent(
                stackBuilder.getPendingIntent(
                    notificationID,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            )
            .addAction(
                R.drawable.ic_check_black_24dp,
                context.getString(R.string.kozdan_kechirish),
                resultPendingIntent
            )
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setStyle(NotificationCompat.BigTextStyle())
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setAutoCancel(true)

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                notificationChannelId,
                "HomiladorlikDavriWeeklynotifications",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(notificationChannel)
            builder.setChannelId(notificationChannelId)
        }

        val notification = builder.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        // Id 0 differs from the weekly notification's id 1, so each reminder replaces the previous
        // reminder but not the weekly notice.
        notificationManager.notify(0, notification)
    }
}
