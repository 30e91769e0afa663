/*
 * Lets the user set the cycle length and the period duration with number pickers, and opens the
 * main page from the start button. Each picker callback updates its label and writes its value
 * straight to Preferences. It then posts whether both stored values are non-zero to
 * monthlyPeriodButtonEnabled, and the observer at the end of init applies that to btnStart.
 * Because the check reads Preferences rather than this screen, values stored earlier also count.
 */
package uz.untec.homiladorlikdavri.presentation.intro.data

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.presentation.intro.IntroPageViewModel
import uz.untec.homiladorlikdavri.util.customview.CustomButton
import uz.untec.homiladorlikdavri.util.dialogs.NumberPickerDialog
import uz.untec.toolkit.base.BaseFragment

class MonthlyPeriodFragment : BaseFragment() {

    /**
     * Shared with the other intro steps through the activity scope; initViewModels must assign it
     * before init reads it.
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
        // The tap always fires openMainPage; whether the button can be tapped depends only on
        // setButtonEnabled from the observer below.
        requireView().findViewById<CustomButton>(R.id.btnStart).setOnClickListener {
            activityViewModel.openMainPage.call()
        }

        requireView().findViewById<LinearLayout>(R.id.llPeriodLength).setOnClickListener {
            // A new dialog is built on every tap, and defaultValue is set before show so the
            // dialog has it when it appears.
            val picker = NumberPickerDialog.getInstance(56, 15)
            picker.defaultValue = 28
            // The " periodPicker" suffix gives this dialog a tag distinct from the duration
            // dialog.
            picker.show(
                childFragmentManager,
                NumberPickerDialog::class.java.simpleName + " periodPicker"
            )
            picker.setListener(object : NumberPickerDialog.NumberPickerListener {
                override fun onSelected(value: Int) {
                    requireView().findViewById<TextView>(R.id.tvPeriodLength).text =
                        "$value ${getString(R.string.day)}"
                    // If periodDuration is still 0, choosing 28 here posts false; once a duration
                    // such as 5 is chosen, the next post is true. postValue delivers on the main
                    // thread, and only the last pending value is applied.
                    Preferences.periodLength = value
                    // Enable the button only once both values are chosen
                    activityViewModel.monthlyPeriodButtonEnabled.postValue(Preferences.periodLength != 0 && Preferences.periodDuration != 0)
                }
            })
        }

        requireView().findViewById<LinearLayout>(R.id.llPeriodDuration).setOnClickListener {
            // Same flow as the length picker, with its own default of 5 and its own tag.
            val picker = NumberPickerDialog.getInstance(15, 1)
            picker.defaultValue = 5

            picker.show(
                childFragmentManager,
                NumberPickerDialog::class.java.simpleName + " durationPicker"
            )

            picker.setListener(object : NumberPickerDialog.NumberPickerListener {
                override fun onSelected(value: Int) {
                    requireView().findViewById<TextView>(R.id.tvPeriodDuration).text =
                        "$value ${getString(R.string.day)}"
                    Preferences.periodDuration = value
                    activityViewModel.monthlyPeriodButtonEnabled.postValue(Preferences.periodLength != 0 && Preferences.periodDuration != 0)
                }
            })
        }

        // Registered last; if a value is already set, LiveData delivers it when the lifecycle
        // becomes active, so the button starts in the right state.
        activityViewModel.monthlyPeriodButtonEnabled.observe(this) {
            requireView().findViewById<CustomButton>(R.id.btnStart).setButtonEnabled(it)
        }
    }


    override fun getLayout(): Int = R.layout.fragment_monthly_cycle

}
