/*
 * Collects the user's birth date during the intro flow through the IntroPageViewModel instance
 * that is shared with the other intro pages. Taps on the back controls and the start button are
 * passed on as the model's prevClicked and nextClicked events, so this page does not change pages
 * itself. A date picker sends the chosen day into calculateAge, and observers of the model set
 * whether the start button is enabled and what the date label shows. initViewModels must run
 * before init, because init reads the lateinit model.
 */
package uz.untec.homiladorlikdavri.presentation.intro.data

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import java.util.Calendar
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.presentation.intro.IntroPageViewModel
import uz.untec.homiladorlikdavri.util.customview.CustomButton
import uz.untec.homiladorlikdavri.util.dialogs.datepicker.CustomDatePickerDialogFragment
import uz.untec.toolkit.base.BaseFragment
import uz.untec.toolkit.extensions.formatDate

class UserBirthdayInfoFragment : BaseFragment() {
    override fun getLayout() = R.layout.fragment_user_birthday_info

    /**
     * Scoped to the activity rather than this fragment, so every intro page gets the same instance
     * and its state survives page swaps.
     */
    lateinit var activityViewModel: IntroPageViewModel
    override fun initViewModels(savedInstanceState: Bundle?) {
        activityViewModel = ViewModelProvider(requireActivity()).get(IntroPageViewModel::class.java)

    }

    override fun init(view: View, savedInstanceState: Bundle?) {

        requireView().findViewById<TextView>(R.id.btnBack).setOnClickListener {
            activityViewModel.prevClicked.call()

        }
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activityViewModel.prevClicked.call()

        }
        requireView().findViewById<CustomButton>(R.id.btnStart).setOnClickListener {
            activityViewModel.nextClicked.call()

        }
        requireView().findViewById<LinearLayout>(R.id.llLastDayOfPeriod).setOnClickListener {
            // The picker opens sixteen years before today. Calendar months start at 0, so March
            // (index 2) is passed to the picker as 3, together with the same instant in
            // milliseconds.
            val calender = Calendar.getInstance()
            calender.add(Calendar.YEAR, -16)
            val dialog = CustomDatePickerDialogFragment.getInstance(
                calender.get(Calendar.YEAR),
                calender.get(Calendar.MONTH) + 1,
                calender.get(Calendar.DAY_OF_MONTH),
                calender.timeInMillis
            )
            dialog.show(childFragmentManager, CustomDatePickerDialogFragment::class.java.name)
            dialog.setOnDateChooseListener { year, month, dayOfMonth ->
                val cal = Calendar.getInstance()
                // The picker reports months counting from 1, so 3 is turned back into index 2
                // before the Calendar is built, and calculateAge therefore gets a month counting
                // from 0. The other fields of cal keep the current time of day.
                cal.set(year, month - 1, dayOfMonth)
                activityViewModel.calculateAge(
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)
                )
                requireView().findViewById<TextView>(R.id.tvDate)
                    .setTextColor(
                        ContextCompat.getColor(
                            requireContext(), R.color.black_41
                        )
                    )
                requireView().findViewById<TextView>(R.id.tvDate)
                    .text=cal.timeInMillis.formatDate().toString()
            }

        }
        // The model decides when the start button may be enabled, and this page only copies that
        // value onto the button.
        activityViewModel.userBirthdayButtonEnabled.observe(this, Observer {
            requireView().findViewById<CustomButton>(R.id.btnStart).setButtonEnabled(it)
        })
        // Repeats the colour and text update from the picker so that any birth date, not only a
        // fresh pick, is shown in tvDate.
        activityViewModel.birthDate.observe(this, Observer {
            requireView().findViewById<TextView>(R.id.tvDate)
                .setTextColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.black_41
                    )
                )
            requireView().findViewById<TextView>(R.id.tvDate)
                .text=it.formatDate().toString()
        })
    }
}
