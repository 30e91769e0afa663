/*
 * Keeps two option rows, each with a radio button, in step with the shared mainPageMode LiveData.
 * A tap on a row or a radio button only posts a mode, and the single observer sets both buttons'
 * checked state and swaps the row backgrounds. Next turns the mode into Preferences.isPregnant,
 * which the period-date step reads, and fires nextClicked. If no mode has been chosen yet, Next
 * does nothing.
 */
package uz.untec.homiladorlikdavri.presentation.intro.data

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.presentation.intro.IntroPageViewModel
import uz.untec.homiladorlikdavri.presentation.main.mainpage.models.MainPageMode
import uz.untec.homiladorlikdavri.util.customview.CustomButton
import uz.untec.toolkit.base.BaseFragment

/**
 * Intro step for choosing between planning and pregnancy. The choice stays in the shared
 * mainPageMode LiveData and reaches Preferences only when Next is tapped.
 */
class SelectPregnancyTypeFragment : BaseFragment() {

    /**
     * Assigned in initViewModels, which must run before init reads it; it is the same
     * activity-scoped instance the other intro steps use.
     */
    lateinit var activityViewModel: IntroPageViewModel

    override fun initViewModels(savedInstanceState: Bundle?) {
        activityViewModel = ViewModelProvider(requireActivity()).get(IntroPageViewModel::class.java)
    }

    override fun init(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activityViewModel.prevClicked.call()
        }
        // The observer's setChecked calls re-enter this listener, which posts the same mode again.
        // The next observer run changes nothing, so no further change event fires and the loop
        // stops. Unchecking reports false and is ignored.
        requireView().findViewById<RadioButton>(R.id.rbPlaning)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) activityViewModel.mainPageMode.postValue(MainPageMode.PLANING)
            }
        requireView().findViewById<RadioButton>(R.id.rbPregnant)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) activityViewModel.mainPageMode.postValue(MainPageMode.PREGNANT)
            }
        // Row taps post directly, so tapping anywhere on a row selects its option, not only the
        // radio button.
        requireView().findViewById<LinearLayout>(R.id.llPlaning).setOnClickListener {
            activityViewModel.mainPageMode.postValue(MainPageMode.PLANING)
        }
        requireView().findViewById<LinearLayout>(R.id.llPregnant).setOnClickListener {
            activityViewModel.mainPageMode.postValue(MainPageMode.PREGNANT)
        }
        // Reflect the selected mode in the radio buttons and highlight its row
        activityViewModel.mainPageMode.observe(this) {
            requireView().findViewById<RadioButton>(R.id.rbPregnant)
                .setChecked(it == MainPageMode.PREGNANT)
            requireView().findViewById<RadioButton>(R.id.rbPlaning)
                .setChecked(it == MainPageMode.PLANING)

            // Any value other than PREGNANT takes the else branch and highlights the planning row.
            if (it == MainPageMode.PREGNANT) {
                requireView().findViewById<LinearLayout>(R.id.llPlaning)
                    .setBackground(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.edittext_bg
                        )
                    )
                requireView().findViewById<LinearLayout>(R.id.llPregnant)
                    .setBackground(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.edittext_selected_bg
                        )
                    )
            } else {
                requireView().findViewById<LinearLayout>(R.id.llPregnant)
                    .setBackground(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.edittext_bg
                        )
                    )
                requireView().findViewById<LinearLayout>(R.id.llPlaning)
                    .setBackground(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.edittext_selected_bg
                        )
                    )
            }

        }
        requireView().findViewById<CustomButton>(R.id.btnNext).setOnClickListener {
            // With no mode chosen yet, the elvis return makes the tap do nothing.
            val mode = activityViewModel.mainPageMode.value ?: return@setOnClickListener
            // Preferences is written only here, so leaving through back keeps whatever flag was
            // stored before.
            Preferences.isPregnant = mode == MainPageMode.PREGNANT
            activityViewModel.nextClicked.call()
        }
    }

    override fun getLayout(): Int = R.layout.fragment_select_pregnancy_type

}
