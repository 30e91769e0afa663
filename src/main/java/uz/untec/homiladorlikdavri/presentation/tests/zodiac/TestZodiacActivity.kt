/*
 * Hosts a zodiac test where the user says whether the child is born, picks a date and opens a
 * result screen. The Yes/No choice and the chosen date live in TestZodiacViewModel LiveData; this
 * activity writes them from click and picker callbacks and redraws the toggles, the prompt and the
 * date label from its observers. Calculate first lets the view model adjust the date, then adds
 * ZodiacResultFragment, which reads the same activity-scoped view model. When the result screen
 * clears the date to null on back, the date label resets and Calculate is disabled again.
 */
package uz.untec.homiladorlikdavri.presentation.tests.zodiac

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_test_zodiac.*
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.homiladorlikdavri.util.dialogs.datepicker.CustomDatePickerDialogFragment
import uz.untec.toolkit.extensions.formatDate

class TestZodiacActivity : BaseActivity() {

    lateinit var viewModel: TestZodiacViewModel

    override fun getLayout() = R.layout.activity_test_zodiac

    override fun init(savedInstanceState: Bundle?) {
        // Scoped to the activity so ZodiacResultFragment, which asks ViewModelProvider with
        // requireActivity(), gets this same instance.
        viewModel = ViewModelProvider(this)[TestZodiacViewModel::class.java]

        setStatusBarColorLightTheme(ContextCompat.getColor(this, R.color.white))

        // The view model starts with false, so the first callback highlights No and shows the
        // last-period prompt.
        viewModel.isChildBorn.observe(this) {
            if (it) {
                tvNo.background = ContextCompat.getDrawable(this, R.drawable.edittext_bg)
                tvYes.background =
                    ContextCompat.getDrawable(this, R.drawable.edittext_selected_bg)
                tvInfoPeriod.text = getString(R.string.select_birthday)
            } else {
                tvInfoPeriod.text = getString(R.string.first_day_of_last_period)
                tvYes.background =
                    ContextCompat.getDrawable(this, R.drawable.edittext_bg)
                tvNo.background =
                    ContextCompat.getDrawable(this, R.drawable.edittext_selected_bg)
            }
        }

        ivBack.setOnClickListener {
            finish()
        }

        btnBack.setOnClickListener {
            finish()
        }

        tvYes.setOnClickListener {
            viewModel.isChildBorn.postValue(true)
        }

        tvNo.setOnClickListener {
            viewModel.isChildBorn.postValue(false)
        }

        // Stays disabled until a date is picked; the selectedDate observer disables it again when
        // the date is cleared to null.
        btnCalculate.setButtonEnabled(false)
        btnCalculate.setOnClickListener {
            // Must run before the fragment is added: it rewrites the stored date synchronously, so
            // the fragment's observer receives the adjusted value rather than the picked one.
            viewModel.btnCalculateClicked()
            val zodiacResultFragment = ZodiacResultFragment()
            addFragment(
                R.id.childContainer,
                zodiacResultFragment,
                ZodiacResultFragment::class.java.simpleName,
                true
            )
        }


        val calendar = Calendar.getInstance()
        val minDate = Calendar.getInstance()
        minDate.add(Calendar.YEAR, -1)
        llLastDayOfPeriod.setOnClickListener {
            val year = calendar.get(Calendar.YEAR)
            // Calendar months are zero-based while the picker takes one-based months; the date
            // listener subtracts one again before calling set.
            val month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            val selectedDate = calendar.timeInMillis
            // Limit to one year back only while the child is not born yet
            val minDateMillis =
                viewModel.isChildBorn.value?.let { isChildBorn ->
                    if (!isChildBorn)
                        minDate.timeInMillis
                    else null
                }
            val datePickerDialog =
                CustomDatePickerDialogFragment.getInstance(year, month, day, selectedDate, minDateMillis)
            datePickerDialog.show(supportFragmentManager, CustomDatePickerDialogFragment::class.java.name)
            datePickerDialog.setOnDateChooseListener { y, m, d ->
                val selectedCalendar = Calendar.getInstance()
                selectedCalendar.set(y, m - 1, d)
                btnCalculate.setButtonEnabled(true)
                tvDate.text = selectedCalendar.timeInMillis.formatDate()
                tvDate.setTextColor(ContextCompat.getColor(this, R.color.black_41))
                viewModel.selectedDate.postValue(selectedCalendar.timeInMillis)
            }
        }

        viewModel.selectedDate.observe(this) {
            if (it == null) {
                btnCalculate.setButtonEnabled(false)
                tvDate.text = getString(R.string.select_date)
                tvDate.setTextColor(ContextCompat.getColor(this, R.color.grey_71_38p))
            }
        }
    }
}
