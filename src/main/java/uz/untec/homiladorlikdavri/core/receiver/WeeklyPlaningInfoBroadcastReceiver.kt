/*
 * Schedules the next period or ovulation reminder for users who are not pregnant. When the stored
 * period start is at least 15 days old, onReceive rolls it forward past today. It then builds the
 * next period window and a seven-day ovulation window as day numbers, and works out how many days
 * remain until each begins. The nearer event decides the alarm: NotifyPlaningBroadcastReceiver
 * fires at 09:00 on the day before, and the event's extra tells it which text to show.
 */
package uz.untec.homiladorlikdavri.core.receiver

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.util.Calendar
import java.util.Date
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.toolkit.extensions.epochDay

class WeeklyPlaningInfoBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // When pregnant, nothing is scheduled and any existing reminder alarm is left as it is.
        if (Preferences.isPregnant) return

        val today = Calendar.getInstance()
        // get last two weeks(15) date
        val twoWeeksAgo = Calendar.getInstance().apply {
            add(
                Calendar.DAY_OF_MONTH,
                -15
            )
        }

        val nextMenstrationDate = Calendar.getInstance()
        nextMenstrationDate.time = Date(Preferences.firstDayOfPeriod)
        //if stored cycle start is outdated calculate next cycle
        if (Preferences.firstDayOfPeriod <= twoWeeksAgo.timeInMillis) {
            // Steps whole cycles until the date is strictly after now. With a start 30 days ago
            // and periodLength 28, one step gives 2 days ago and a second gives 26 days ahead.
            while (true) {
                if (!(nextMenstrationDate.timeInMillis <= today.timeInMillis)) break
                nextMenstrationDate.add(Calendar.DAY_OF_MONTH, Preferences.periodLength)
            }
            // Written back so later runs start from the rolled date. A start less than 15 days old
            // is kept as stored, even if it is already past.
            Preferences.firstDayOfPeriod = nextMenstrationDate.timeInMillis
        }

        // get next Ovulation Date
        val nextOvulationDate = Calendar.getInstance()
        nextOvulationDate.timeInMillis = nextMenstrationDate.timeInMillis
        // Ovulation begins periodLength - 18 days after the period start. A 28-day cycle therefore
        // puts it on day 10, and the window covers days 10 to 16.
        nextOvulationDate.add(
            Calendar.DAY_OF_MONTH,
            Preferences.periodLength - 18
        )

        //Next menstration Days
        val menstruationDays: MutableList<Int> = ArrayList()
        // Whole dates are stored, as days since 1970. The loop leaves nextMenstrationDate on the
        // last period day, and the calculations below count from that day.
        for (i in 0 until Preferences.periodDuration) {
            menstruationDays.add(nextMenstrationDate.epochDay())
            if (i != Preferences.periodDuration - 1) nextMenstrationDate.add(
                Calendar.DAY_OF_MONTH,
                1
            )
        }
        //Next ovulation days
        val ovulationDays: MutableList<Int> = ArrayList()
        for (i in 0 until OVULATION_DURATION) {
            ovulationDays.add(nextOvulationDate.epochDay())
            if (i != OVULATION_DURATION - 1) nextOvulationDate.add(Calendar.DAY_OF_MONTH, 1)
        }

        val currentDay: Int = today.epochDay()
        // The result is 0 when today is inside the window. Otherwise, if the window lies before
        // today (it has passed), periodLength is added.
        val nextMenstDay = if (!menstruationDays.contains(currentDay)) {
            // With periodDuration 5 and a last period day 7 days ahead, this gives 7 - 5 + 1 = 3,
            // the window's first day. With the last day 2 days ago and periodLength 28, it gives
            // -2 + 28 - 5 + 1 = 22.
            if (currentDay > nextMenstrationDate.epochDay()) nextMenstrationDate.epochDay() -
                currentDay + Preferences.periodLength - Preferences.periodDuration + 1 else
                nextMenstrationDate.epochDay() - currentDay - Preferences.periodDuration + 1
        } else {
            0
        }
        val nextOvuDay = if (!ovulationDays.contains(currentDay)) {
            // Same rule for the seven-day window: a last ovulation day 10 days ahead gives 10 - 7
            // + 1 = 4.
            if (currentDay > nextOvulationDate.epochDay()) nextOvulationDate.epochDay() -
                currentDay + Preferences.periodLength - OVULATION_DURATION + 1 else
                nextOvulationDate.epochDay() - currentDay - OVULATION_DURATION + 1
        } else {
            0
        }
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val notifyIntent = Intent(context, NotifyPlaningBroadcastReceiver::class.java)

        // A zero count means today lies inside that window, so the other count is taken; if both
        // are zero, minDay is 0.
        val minDay = if (nextOvuDay == 0) nextMenstDay
        else if (nextMenstDay == 0) nextOvuDay
        else nextOvuDay.coerceAtMost(nextMenstDay)


        // On a tie both extras are put, and the receiver then shows the period text.
        if (minDay == nextOvuDay) {
            notifyIntent.putExtra(
                OVULATION,
                nextOvuDay
            )
        }

        if (minDay == nextMenstDay) {
            notifyIntent.putExtra(
                MENSTRUATION,
                nextMenstDay
            )
        }


        // Extras are not part of pending intent matching. FLAG_CANCEL_CURRENT therefore replaces
        // the old pending intent instead of keeping its stale extras.
        val pendingIntent = PendingIntent.getBroadcast(
            context, 0,
            notifyIntent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )

        alarmManager.cancel(pendingIntent)
        val now = Calendar.getInstance()
        now.set(Calendar.HOUR_OF_DAY, 9)
        now.set(Calendar.MINUTE, 0)
        now.set(Calendar.SECOND, 0)
        now.set(Calendar.MILLISECOND, 0)
        // 09:00 today plus minDay - 1 days, which is the day before the event; minDay 3 gives
        // 09:00 two days from now. With minDay 0 or 1 the time can be in the past, and
        // AlarmManager then delivers at once.
        val futureInMillis = now.timeInMillis + 86400000L * (minDay - 1)
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent)

    }

    /**
     * Extra keys read by NotifyPlaningBroadcastReceiver; OVULATION_DURATION is the ovulation
     * window's length in days.
     */
    companion object {
        const val MENSTRUATION = "MENSTRUATION"
        const val OVULATION = "OVULATION"
        private const val OVULATION_DURATION = 7
    }
}
