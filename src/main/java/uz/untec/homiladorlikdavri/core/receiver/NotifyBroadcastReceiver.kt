/*
 * Posts a notification with the current pregnancy week, then re-arms itself for the start of the
 * following week. onReceive counts whole weeks since Preferences.lastDayOfPeriod. It picks that
 * week's picture through WeekResourceUtil and bitmapFromVector, and builds the notification on the
 * shared "HomiladorlikDavriWeekly" channel. Last, it sets an alarm that sends the same intent it
 * received back to this receiver. The chain starts once some other code broadcasts to this
 * receiver, for example WeeklyAlarmBroadcastReceiver.
 */
package uz.untec.homiladorlikdavri.core.receiver

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.RingtoneManager
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.presentation.main.MainActivity
import uz.untec.homiladorlikdavri.util.WeekResourceUtil

class NotifyBroadcastReceiver :
    BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Elapsed milliseconds since the stored period day, plus one; a stored day in the future
        // gives a negative value.
        val totalSt = System.currentTimeMillis() - Preferences.lastDayOfPeriod + 1
        // Integer division yields completed weeks, which are then clamped to 1..42. For example,
        // 20 days elapsed gives 2, a negative span gives 1, and 300 days gives 42.
        val total = (totalSt / 1000 / 60 / 60 / 24 / 7).toInt().let {
            if (it > 42) {
                42
            } else if (it < 1) {
                1
            } else {
                it
            }
        }
        // Truncated to Int and used only as the request code of the content intent, so each firing
        // gets its own code.
        val notificationID = System.currentTimeMillis().toInt()
        val notificationChannelId = "HomiladorlikDavriWeekly"

        val resultIntent = Intent(context, MainActivity::class.java)
        val stackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addParentStack(MainActivity::class.java)
        stackBuilder.addNextIntent(resultIntent)
        val activityIntent = Intent(context, MainActivity::class.java)
        val resultPendingIntent = PendingIntent.getActivity(context, 0, activityIntent, 0)

        // When the week has no support image, the fallback drawable is used as the large icon.
        val builder = NotificationCompat
            .Builder(context, notificationChannelId)
            .setLargeIcon(
                bitmapFromVector(
                    context,
                    WeekResourceUtil.getWeekImageResource(total).imageSupportResource
                        ?: R.drawable.ic_nine_three_support
                )
            )
            .setSmallIcon(R.drawable.minimain)
            .setTicker("Homiladorlik Davri")
            .setContentTitle("$total" + context.getString(R.string.homilaning_haftasi))
            .setContentText(context.getString(R.string.homila_osib_bormoqda))
            .setContentIntent(
                stackBuilder.getPendingIntent(
                    notificationID,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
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

        // Channels exist only from Android O. For an id that already exists, the system keeps the
        // channel and its importance, so calling this on every broadcast leaves the user's channel
        // settings as they are.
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
        // Sets auto-cancel again on the built object, matching setAutoCancel on the builder.
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        // The fixed id 1 makes each weekly notification replace the previous one. The planning
        // reminder uses id 0 and stays separate.
        notificationManager.notify(1, notification)

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Wraps the received intent with request code 0, so the alarm redelivers the same
        // broadcast to this receiver and keeps the weekly chain going. A pending intent for an
        // equal intent and code is reused rather than duplicated.
        val pendingIntent = PendingIntent.getBroadcast(
            context, 0, intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Start of week total+1 counted from lastDayOfPeriod. For example, total 5 gives
        // lastDayOfPeriod + 42 days; past week 42 the unclamped week count is taken, so the time
        // is never already past. The 7L keeps the product in Long; as Int it would overflow
        // once total reaches 3, since 4 weeks is 2,419,200,000 ms.
        val futureInMillis = Preferences.lastDayOfPeriod +
            (maxOf(total.toLong(), totalSt / 1000 / 60 / 60 / 24 / 7) + 1) * 7L * 24 * 60 * 60 * 1000
        // Kotlin's indexed-assignment form of AlarmManager.set. RTC_WAKEUP wakes the device, and
        // because the alarm is not exact, delivery may be deferred.
        alarmManager[AlarmManager.RTC_WAKEUP, futureInMillis] = pendingIntent
    }

    /**
     * Returns null when the id does not resolve. The drawable fills a bitmap of its intrinsic
     * size.
     */
    private fun bitmapFromVector(context: Context, @DrawableRes vectorDrawableId: Int): Bitmap? {
        val drawable = ContextCompat.getDrawable(context, vectorDrawableId) ?: return null
        // Without bounds the drawable has an empty rectangle, and draw would paint nothing.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        // ARGB_8888 keeps the drawable's transparency; the new bitmap is the canvas the drawable
        // paints into.
        return Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        ).also { drawable.draw(Canvas(it)) }
    }
}
