/*
 * Shows the home screen in one of two modes, planning or pregnant, picked by the mode LiveData of
 * a fragment-scoped view model that is refreshed on every resume. init wires clicks to other
 * screens and registers observers. Each mode branch toggles which sections are visible and asks
 * the view model to calculate either the current month's calendar or the week data; later
 * emissions of that data fill the texts and the image. Several values are written to Preferences
 * as they arrive and read back when pregnant mode is shown again, so the screen is filled before
 * fresh data comes in. Two observers reschedule alarms for the notification receivers through
 * AlarmManager, each first cancelling the matching earlier broadcast.
 */
package uz.untec.homiladorlikdavri.presentation.main.mainpage

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import java.util.Calendar
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.receiver.NotifyBroadcastReceiver
import uz.untec.homiladorlikdavri.core.receiver.NotifyPlaningBroadcastReceiver
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.presentation.dailyarticles.ArticleActivity
import uz.untec.homiladorlikdavri.presentation.main.MainViewModel
import uz.untec.homiladorlikdavri.presentation.main.mainpage.adapter.CurrentMonthAdapter
import uz.untec.homiladorlikdavri.presentation.main.mainpage.calendar.CalendarInfoActivity
import uz.untec.homiladorlikdavri.presentation.main.mainpage.models.MainPageMode
import uz.untec.homiladorlikdavri.presentation.main.mainpage.models.MonthItem
import uz.untec.homiladorlikdavri.presentation.trimesterinfo.TrimesterInfoActivity
import uz.untec.homiladorlikdavri.presentation.trimesterinfo.TrimesterInfoModels
import uz.untec.homiladorlikdavri.presentation.weekinfo.WeekInfoActivity
import uz.untec.homiladorlikdavri.util.LinearManagerWithOutEx
import uz.untec.homiladorlikdavri.util.PregnancyConvertUtil
import uz.untec.homiladorlikdavri.utilads.AdMobView
import uz.untec.toolkit.base.BaseFragment
import uz.untec.toolkit.extensions.gone
import uz.untec.toolkit.extensions.hide
import uz.untec.toolkit.extensions.px
import uz.untec.toolkit.extensions.show

/**
 * Home page fragment whose layout comes from getLayout and whose setup is split between
 * initViewModels and init, both driven by BaseFragment.
 */
class MainFragment : BaseFragment() {
    override fun getLayout(): Int = R.layout.fragment_main_page

    /**
     * Created in init and fed by the monthItems observer; only shown in planning mode.
     */
    lateinit var monthAdapter: CurrentMonthAdapter
    lateinit var viewModel: MainFragmentViewModel
    /**
     * Obtained from the host activity's ViewModelProvider, so it is shared with the activity
     * rather than private to this fragment.
     */
    lateinit var activityViewModel: MainViewModel

    override fun onResume() {
        super.onResume()
        // Re-deriving the mode on every resume makes the mode observer run again, which repeats
        // the matching calculation and refreshes the screen after returning from another screen.
        viewModel.setMode()
    }

    override fun initViewModels(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(MainFragmentViewModel::class.java)
        // Uses the activity as the owner so lastArticle and isNewArticle come from the same
        // instance the activity uses.
        activityViewModel = ViewModelProvider(activity!!).get(MainViewModel::class.java)

    }

    override fun init(view: View, savedInstanceState: Bundle?) {
        // init ad
        AdMobView(requireActivity().lifecycle).initAdMainScreenView(
            requireActivity(),
            requireView().findViewById(R.id.flAdContainer)
        )
        // initialize calendar adapter
        monthAdapter = CurrentMonthAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvCurrentMonth).adapter = monthAdapter
        // Horizontal list; GravitySnapHelper below snaps the first visible month item to the start
        // edge after a fling.
        requireView().findViewById<RecyclerView>(R.id.rvCurrentMonth).layoutManager =
            LinearManagerWithOutEx(
                requireContext(), LinearLayoutManager.HORIZONTAL, false
            )
        GravitySnapHelper(Gravity.START).attachToRecyclerView(requireView().findViewById(R.id.rvCurrentMonth))
        // Any tap on a month item opens the calendar details screen, whichever item was tapped.
        monthAdapter.listener = object : CurrentMonthAdapter.MonthItemClickListener {
            override fun onClick() {
                startActivity(Intent(requireActivity(), CalendarInfoActivity::class.java))
            }
        }
        // open week activity
        requireView().findViewById<LinearLayout>(R.id.llWeekInfo).setOnClickListener {
            startActivity(
                WeekInfoActivity.getInstance(
                    requireActivity()
                )
            )
        }

        // open trimester activity
        requireView().findViewById<LinearLayout>(R.id.llTrimestrInfo).setOnClickListener {
            startActivity(
                Intent(
                    requireActivity(),
                    TrimesterInfoActivity::class.java
                )
            )
        }
        // The only place that switches modes; each branch also triggers the matching view model
        // calculation, so the other observers below get their data as a result of this one.
        viewModel.mode.observe(this) { mode ->
            if (mode == MainPageMode.PLANING) {
                showPlaningMode()
            } else showPregnantMode()
        }
        viewModel.monthItems.observe(this) {
            // The emitted list is cast to ArrayList before it is handed to the adapter.
            monthAdapter.items = it as ArrayList<MonthItem>
        }
        viewModel.currentCalendarPosition.observe(this) {
            // Jumps without animation to the index chosen by the view model, so the month list
            // opens on the current day's position.
            requireView().findViewById<RecyclerView>(R.id.rvCurrentMonth).scrollToPosition(it)
        }
        // set last article
        if (Preferences.lastArticleText.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvArticles).text =
                Preferences.lastArticleText

        }
        activityViewModel.lastArticle.observe(this) {
            // Joins theme and body, e.g. theme "Sleep" and body "Rest more" give "Sleep. Rest
            // more", and stores the result so the next launch shows it before the view model
            // emits.
            val text = "${it.themeText}. ${it.articleText}"
            requireView().findViewById<TextView>(R.id.tvArticles).text = text
            Preferences.lastArticleText = text

            if (activityViewModel.isNewArticle) {
                requireView().findViewById<TextView>(R.id.tvNewArticle).show()
            } else requireView().findViewById<TextView>(R.id.tvNewArticle).gone()
        }
        // open last article
        requireView().findViewById<LinearLayout>(R.id.llArticlesInfo).setOnClickListener {
            startActivity(
                Intent(activity!!, ArticleActivity::class.java)
            )
        }
        viewModel.menstruationDayLeft.observe(this) {
            // Zero means the day is today: the big field then shows the day label and the caption
            // is cleared; any other value, e.g. 5, is passed to after_days as "5" with the label
            // as caption.
            if (it == null || it != 0) {
                requireView().findViewById<TextView>(R.id.tvPeriodDate).text =
                    getString(R.string.after_days, it.toString())
                requireView().findViewById<TextView>(R.id.tvPeriodDateInfo).text =
                    getString(R.string.menstruation_day)
            } else {
                requireView().findViewById<TextView>(R.id.tvPeriodDate).text =
                    getString(R.string.menstruation_day)
                requireView().findViewById<TextView>(R.id.tvPeriodDateInfo).text =
                    ""
            }
        }
        viewModel.ovulationDayLeft.observe(this) {
            // Same rule as the menstruation observer: zero shows the ovulation label itself, any
            // other count is formatted with after_days.
            if (it == null || it != 0) {
                requireView().findViewById<TextView>(R.id.tvOvulationDate).text =
                    getString(R.string.after_days, it.toString())
                requireView().findViewById<TextView>(R.id.tvOvulationDateInfo).text =
                    getString(R.string.ovulation_day)
            } else {
                requireView().findViewById<TextView>(R.id.tvOvulationDate).text =
                    getString(R.string.ovulation_day)
                requireView().findViewById<TextView>(R.id.tvOvulationDateInfo).text =
                    ""
            }
        }
        viewModel.currentMonth.observe(this) {
            requireView().findViewById<TextView>(R.id.tvMonth).text =
                "${it} ${getString(R.string.month)}"
            // The drawable depends on both the month number and the girl mode preference.
            requireView().findViewById<ImageView>(R.id.ivPregnantGirl).setImageResource(
                PregnancyConvertUtil.getMainGirlDrawable(
                    it,
                    Preferences.girlMode
                )
            )
            // Resetting alpha and offset before each change makes every new month image fade in
            // while sliding 4 px units down to its resting place.
            requireView().findViewById<ImageView>(R.id.ivPregnantGirl).alpha = 0f
            requireView().findViewById<ImageView>(R.id.ivPregnantGirl)
                .translationY = -4.px.toFloat()
            // Posting defers the 400 ms animation until after the new image has been laid out.
            requireView().findViewById<ImageView>(R.id.ivPregnantGirl).post {
                requireView().findViewById<ImageView>(R.id.ivPregnantGirl)?.animate()
                    ?.translationY(0f)
                    ?.alpha(1f)
                    ?.setDuration(400)
                    ?.setInterpolator(DecelerateInterpolator())
                    ?.start()

            }
        }
        viewModel.weeksLeft.observe(this) {
            requireView().findViewById<TextView>(R.id.tvWeeksLeft).text =
                "$it ${getString(R.string.left_months)}"
        }
        viewModel.weekInfo.observe(this) { week ->
            requireView().findViewById<TextView>(R.id.tvHeight).text = week.length
            requireView().findViewById<TextView>(R.id.tvWeight).text = week.weight

            // Cached so showPregnantMode can fill the height and weight fields the next time
            // before new week data arrives.
            Preferences.tempWeight = week.weight
            Preferences.tempHeight = week.length
            // Paragraph and heading closers become ". " and their openers are dropped, so
            // "<p>A</p><h3>B</h3>" ends up as "A. B. " before Html parsing; the cleaned text is
            // what gets cached.
            var text = week.text.replace("<p>", "").replace("</p>", ". ")
                .replace("<h3>", "").replace("</h3>", ". ").replace("<strong>", "")
                .replace("</strong>", "")
            Preferences.tempWeekInfo = text
            // FROM_HTML_MODE_COMPACT is only available from Android N; older versions use the
            // single-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                requireView().findViewById<TextView>(R.id.tvWeekInfo).text =
                    Html.fromHtml(
                        text,
                        Html.FROM_HTML_MODE_COMPACT
                    );
            } else {
                requireView().findViewById<TextView>(R.id.tvWeekInfo).text = Html.fromHtml(text)
            }

            // show trimester signals
            val trimester: Int =
                PregnancyConvertUtil.inTresmestr(Preferences.week)
            // The trimester number is used as 1-based: trimester 1 reads index 0 of
            // SAFE_SIGNALS_LIST, and newlines in that string become ". " to keep it on one flowing
            // line.
            requireView().findViewById<TextView>(R.id.tvTrimestrInfo).text =
                getString(
                    TrimesterInfoModels.SAFE_SIGNALS_LIST.get(
                        trimester - 1
                    )
                ).replace("\n", ". ")

            // Only "<p>" openers are removed here; the rest of the quota markup is left for
            // Html.fromHtml.
            text = week.quota.replace("<p>", "")
            Preferences.tempQuota = text
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                requireView().findViewById<TextView>(R.id.tvInfoText).text =
                    Html.fromHtml(
                        text,
                        Html.FROM_HTML_MODE_COMPACT
                    );
            } else {
                requireView().findViewById<TextView>(R.id.tvInfoText).text = Html.fromHtml(text)
            }
        }
        viewModel.restartNotify.observe(this) {
            restartNotify()
        }
        viewModel.restartPlaningNotify.observe(this) {
            // The pair carries the days left until menstruation first and until ovulation second.
            restartPlaningNotify(it.first, it.second)
        }
    }


    /**
     * Cancels any earlier alarm for NotifyBroadcastReceiver and sets a new one relative to the
     * stored last period day.
     */
    private fun restartNotify() {
        val alarmManager =
            requireContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        val notifyIntent = Intent(requireContext(), NotifyBroadcastReceiver::class.java)
        val flag =
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT

        // Request code 0 and the same receiver class give a PendingIntent matching the earlier
        // one, which is what lets cancel remove the previous alarm.
        val notifyPendingIntent =
            PendingIntent.getBroadcast(requireContext(), 0, notifyIntent, flag)
        if (alarmManager != null) {
            alarmManager.cancel(notifyPendingIntent)
        }
        val timeInMillis = Preferences.lastDayOfPeriod

        // The 7L makes the product Long before it can overflow Int; for week 10 the alarm lands 11
        // × 604,800,000 ms after lastDayOfPeriod.
        val delay = timeInMillis + (Preferences.week + 1) * 7L * 24 * 60 * 60 * 1000L
        // A moment already in the past schedules nothing, though the old alarm has already been
        // cancelled above.
        if (System.currentTimeMillis() > delay) {
            return
        }
        alarmManager?.set(
            AlarmManager.RTC_WAKEUP,
            delay,
            notifyPendingIntent
        )

    }

    /**
     * Schedules one alarm at 09:00 on the nearer of the two upcoming days, carrying an extra for
     * each event that falls on that day.
     */
    private fun restartPlaningNotify(menstruationDay: Int, ovulation: Int) {
        val alarmManager =
            requireContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        val notifyIntent = Intent(requireContext(), NotifyPlaningBroadcastReceiver::class.java)
        // the extras change between calls, so the existing PendingIntent has to be updated
        val flag =
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
        // nearest of the two days, a zero day counts as missing
        val diff = if (ovulation == 0) {
            menstruationDay
        } else if (menstruationDay == 0) {
            ovulation
        } else {
            ovulation.coerceAtMost(menstruationDay)
        }

        // Both extras are added when the days are equal; for menstruation 5 and ovulation 3, only
        // OVULATION=3 is sent.
        if (diff == ovulation)
            notifyIntent.putExtra("OVULATION", ovulation)
        if (diff == menstruationDay)
            notifyIntent.putExtra("MENSTRUATION", menstruationDay)
        // Targets a different receiver class than restartNotify, so the shared request code 0 does
        // not make the two PendingIntents match.
        val notifyPendingIntent =
            PendingIntent.getBroadcast(requireContext(), 0, notifyIntent, flag)
        if (alarmManager != null) {
            alarmManager.cancel(notifyPendingIntent)
        }
        // Today at 09:00:00.000 local time is the base that day offsets are added to.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 9)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        // Day 1 means today at 09:00 and diff 3 means two days later at 09:00; if both inputs are
        // 0, diff is 0 and the time is yesterday, so the check below returns.
        val delay = calendar.timeInMillis + (diff - 1) * 86400000L
        if (System.currentTimeMillis() > delay) {
            return
        }

        // setExact fires at the computed time rather than letting the system batch it.
        alarmManager
            ?.setExact(
                AlarmManager.RTC_WAKEUP,
                delay,
                notifyPendingIntent
            )

    }

    /**
     * The image uses month 1, the week title is enlarged to 24 sp and replaced with the planning
     * label, and only the calendar-related sections stay visible.
     */
    private fun showPlaningMode() {
        // Starts the month calculation that feeds monthItems, currentCalendarPosition and the
        // day-left observers.
        viewModel.calculateForCurrentMonth()
        requireView().findViewById<ImageView>(R.id.ivPregnantGirl).setImageResource(
            PregnancyConvertUtil.getMainGirlDrawable(
                1,
                Preferences.girlMode
            )
        )
        requireView().findViewById<TextView>(R.id.tvWeek).setTextSize(
            TypedValue.COMPLEX_UNIT_SP, 24f
        )
        requireView().findViewById<TextView>(R.id.tvWeek).text =
            getString(R.string.planing)
        requireView().findViewById<TextView>(R.id.tvInfoText).text =
            getString(R.string.planing_text)
        requireView().findViewById<LinearLayout>(R.id.llPregnancyData).hide()
        // The week number is removed with gone, while the other pregnancy sections use hide.
        requireView().findViewById<TextView>(R.id.tvWeekNumber).gone()
        requireView().findViewById<LinearLayout>(R.id.llPlaningData).show()
        requireView().findViewById<RecyclerView>(R.id.rvCurrentMonth).show()
        requireView().findViewById<LinearLayout>(R.id.llArticlesInfo).show()
        requireView().findViewById<LinearLayout>(R.id.llTrimestrInfo).hide()
        requireView().findViewById<LinearLayout>(R.id.llWeekInfo).hide()
        requireView().findViewById<LinearLayout>(R.id.llCalendar).show()
        requireView().findViewById<ConstraintLayout>(R.id.llWeekTracker).hide()

    }

    /**
     * Fills the pregnant layout from cached Preferences values and shows the week tracker and info
     * sections, after asking the view model to recalculate the week.
     */
    private fun showPregnantMode() {

        // Starts the week calculation whose weekInfo and currentMonth emissions overwrite the
        // cached values shown below.
        viewModel.calculateWeek()
        //update week tracker
        requireView().findViewById<View>(R.id.weekTracker)
            .viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                // Waiting for a layout pass is needed because measuredWidth is 0 until then; the
                // listener removes itself so it runs only once per call.
                override fun onGlobalLayout() {
                    val w = Preferences.week
                    val params: ConstraintLayout.LayoutParams =
                        requireView().findViewById<View>(R.id.weekTrackerThumb)
                            .layoutParams as ConstraintLayout.LayoutParams
                    // Integer division first, so a 1000 px track gives 23 px per step and week 10
                    // gives a 230 px thumb.
                    params.width =
                        w * (requireView().findViewById<View>(R.id.weekTracker).measuredWidth / 42)
                    requireView().findViewById<View>(R.id.weekTrackerThumb)
                        .layoutParams = params

                    requireView().findViewById<View>(R.id.weekTracker)
                        .viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        // Both the number and the cached texts come from Preferences, so they can be shown even
        // before weekInfo emits.
        requireView().findViewById<TextView>(R.id.tvWeekNumber).text =
            Preferences.week.toString()
        requireView().findViewById<TextView>(R.id.tvWeek).text =
            getString(R.string.haftadagi)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requireView().findViewById<TextView>(R.id.tvInfoText).text =
                Html.fromHtml(
                    Preferences.tempQuota,
                    Html.FROM_HTML_MODE_COMPACT
                );
        } else requireView().findViewById<TextView>(R.id.tvInfoText).text =
            Html.fromHtml(Preferences.tempQuota)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requireView().findViewById<TextView>(R.id.tvWeekInfo).text =
                Html.fromHtml(
                    Preferences.tempWeekInfo,
                    Html.FROM_HTML_MODE_COMPACT
                );
        } else requireView().findViewById<TextView>(R.id.tvWeekInfo).text =
            Html.fromHtml(Preferences.tempWeekInfo)
        requireView().findViewById<TextView>(R.id.tvHeight).text = Preferences.tempHeight
        requireView().findViewById<TextView>(R.id.tvWeight).text = Preferences.tempWeight
        requireView().findViewById<LinearLayout>(R.id.llPregnancyData).show()
        requireView().findViewById<LinearLayout>(R.id.llPlaningData).hide()
        requireView().findViewById<RecyclerView>(R.id.rvCurrentMonth).gone()
        requireView().findViewById<LinearLayout>(R.id.llArticlesInfo).show()
        requireView().findViewById<LinearLayout>(R.id.llTrimestrInfo).show()
        requireView().findViewById<LinearLayout>(R.id.llWeekInfo).show()
        requireView().findViewById<LinearLayout>(R.id.llCalendar).hide()
        requireView().findViewById<ConstraintLayout>(R.id.llWeekTracker).show()

    }

}
