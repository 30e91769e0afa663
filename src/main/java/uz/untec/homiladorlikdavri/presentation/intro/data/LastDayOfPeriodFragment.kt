/*
 * Collects the date of the last or first menstrual period during the intro flow and passes it to
 * the activity-scoped IntroPageViewModel. Preferences.isPregnant chooses the title, info text and
 * button label when the view is set up. On each tap it also chooses the earliest date the picker
 * allows and whether the start button opens the main page or moves to the next step. A chosen date
 * goes to calculateWeek and is shown in tvDate, while lastDayButtonEnabled decides whether the
 * start button can be used.
 */
package uz.untec.homiladorlikdavri.presentation.intro.data

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import java.util.Calendar
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.presentation.intro.IntroPageViewModel
import uz.untec.homiladorlikdavri.util.customview.CustomButton
import uz.untec.homiladorlikdavri.util.dialogs.datepicker.CustomDatePickerDialogFragment
import uz.untec.toolkit.base.BaseFragment
import uz.untec.toolkit.extensions.formatDate

class LastDayOfPeriodFragment : BaseFragment() {

    /**
     * Assigned in initViewModels; init reads it, so initViewModels must run first or reading this
     * lateinit property throws UninitializedPropertyAccessException.
     */
    lateinit var activityViewModel: IntroPageViewModel

    override fun initViewModels(savedInstanceState: Bundle?) {
        // Scoping to requireActivity() returns the same IntroPageViewModel instance the other
        // intro fragments get, so events and LiveData posted here are seen across steps.
        activityViewModel = ViewModelProvider(requireActivity()).get(IntroPageViewModel::class.java)
    }

    override fun init(view: View, savedInstanceState: Bundle?) {

        // The flag is read once here, so these texts stay as set even if isPregnant changes while
        // this view exists.
        if (Preferences.isPregnant) {
            requireView().findViewById<TextView>(R.id.tvTitle).setText(getString(R.string.last_day_of_period))
            requireView().findViewById<CustomButton>(R.id.btnStart)
                .setButtonText(getString(R.string.start))
            requireView().findViewById<TextView>(R.id.tvInfo)
                .setText(getString(R.string.first_day_mesyachnix_discription))
        } else {
            requireView().findViewById<TextView>(R.id.tvTitle).setText(getString(R.string.first_day_of_period))
            requireView().findViewById<CustomButton>(R.id.btnStart)
                .setButtonText(getString(R.string.next))
            requireView().findViewById<TextView>(R.id.tvInfo)
                .setText(getString(R.string.first_day_mesyachnix_discription_planning))
        }
        // Both back controls fire the same prevClicked event.
        requireView().findViewById<TextView>(R.id.btnBack).setOnClickListener {
            activityViewModel.prevClicked.call()
        }
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activityViewModel.prevClicked.call()
        }
        // The mode is read again at tap time, not cached from when the view was set up.
        requireView().findViewById<CustomButton>(R.id.btnStart).setOnClickListener {
            if (Preferences.isPregnant)
                activityViewModel.openMainPage.call()
            else
                activityViewModel.nextClicked.call()
        }

        // This fragment never posts to lastDayButtonEnabled, so the button's enabled state is
        // driven entirely by the ViewModel.
        activityViewModel.lastDayButtonEnabled.observe(this) {
            requireView().findViewById<CustomButton>(R.id.btnStart).setButtonEnabled(it)
        }

        requireView().findViewById<LinearLayout>(R.id.llLastDayOfPeriod).setOnClickListener {
            // Today's date seeds the picker's initial year, month and day, with the month shifted
            // to 1-based.
            val calendar = Calendar.getInstance()
            // Earliest selectable date: a year back when pregnant, a month back otherwise
            val minCalendar = Calendar.getInstance()
            // Calendar.add clamps overflowing days, so going back one month from the 31st lands on
            // the last day of a shorter month.
            if (Preferences.isPregnant)
                minCalendar.add(Calendar.YEAR, -1)
            else minCalendar.add(Calendar.MONTH, -1)
            val picker = CustomDatePickerDialogFragment.getInstance(
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH] + 1,
                calendar[Calendar.DAY_OF_MONTH],
                calendar.timeInMillis,
                minCalendar.timeInMillis
            )
            picker.show(childFragmentManager, CustomDatePickerDialogFragment::class.java.name)
            picker.setOnDateChooseListener { year, month, day ->
                val cal = Calendar.getInstance()
                // The picker reports months starting at 1
                cal[year, month - 1] = day
                // The picker month is shifted back to 0-based, so a picked month of 3 gives
                // Calendar.MONTH 2, which calculateWeek receives; cal keeps the current time of
                // day.
                activityViewModel.calculateWeek(
                    cal[Calendar.YEAR],
                    cal[Calendar.MONTH],
                    cal[Calendar.DAY_OF_MONTH]
                )
                // Switches tvDate to the black_41 color once a date has been chosen, then shows
                // cal's timestamp formatted by formatDate.
                requireView().findViewById<TextView>(R.id.tvDate)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.black_41))
                requireView().findViewById<TextView>(R.id.tvDate).text =
                    cal.timeInMillis.formatDate().toString()
            }
        }

    }

    override fun getLayout(): Int = R.layout.fragment_last_day_of_peroid

}
