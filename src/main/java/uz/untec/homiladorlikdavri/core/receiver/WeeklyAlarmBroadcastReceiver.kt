/*
 * Points the weekly notification alarm at the start of the next pregnancy week, counted from
 * Preferences.lastDayOfPeriod with the week clamped to 1..40. The alarm targets
 * NotifyBroadcastReceiver, which then keeps rescheduling itself.
 */
package uz.untec.homiladorlikdavri.core.receiver

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import uz.untec.homiladorlikdavri.data.local.pref.Preferences

class WeeklyAlarmBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val totalSt = System.currentTimeMillis() - Preferences.lastDayOfPeriod
        val total = (totalSt / 1000 / 60 / 60 / 24 / 7).toInt().let {
            if (it > 40) {
                40
            } else if (it < 1) {
                1
            } else {
                it
            }
        }

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val notifyIntent = Intent(context, NotifyBroadcastReceiver::class.java)
        // FLAG_CANCEL_CURRENT drops any live pending intent for this intent and code 0. That
        // includes the one NotifyBroadcastReceiver armed with an equal intent.
        val pendingIntent = PendingIntent.getBroadcast(
            context, 0,
            notifyIntent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )

        // Past week 40 the unclamped week count is taken, so the time is never already past. The
        // 7L keeps the millisecond product in Long.
        val futureInMillis = Preferences.lastDayOfPeriod +
            (maxOf(total.toLong(), totalSt / 1000 / 60 / 60 / 24 / 7) + 1) * 7L * 24 * 60 * 60 * 1000
        // Cancelling first leaves a single pending weekly alarm.
        alarmManager.cancel(pendingIntent)
        alarmManager[AlarmManager.RTC_WAKEUP, futureInMillis] = pendingIntent
    }
}
