/*
 * Screen that collects height, old weight, current weight and the last menstrual date, and hands
 * them to ControlWeightViewModel for the weight calculation. Each text watcher stores the raw text
 * in the view model, marks numbers outside the allowed range, then calls checkBtn. The date picker
 * does the same with the chosen date in epoch millis. The view model answers through three
 * LiveData streams: one refills the form, one enables the next button, and one opens the result
 * fragment after calculateWeight succeeds.
 */
package uz.untec.homiladorlikdavri.presentation.tests.controlweight

import android.os.Bundle
import android.text.Editable
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR
import kotlinx.android.synthetic.main.activity_control_weight.*
import uz.global.toolkit.utils.AfterTextChangedListener
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.homiladorlikdavri.util.dialogs.datepicker.CustomDatePickerDialogFragment
import uz.untec.toolkit.extensions.formatDate

class ControlWeightActivity: BaseActivity() {

    private lateinit var viewModel: ControlWeightViewModel

    override fun init(savedInstanceState: Bundle?) {
        // The view model is fetched first because every listener and observer below reads or
        // writes it. It is activity-scoped, so its values outlive a rotation.
        viewModel = ViewModelProvider(this).get(ControlWeightViewModel::class.java)

        setStatusBarColorLightTheme(ContextCompat.getColor(this, R.color.white))

        val calendarMax = Calendar.getInstance()
        val calendarMin = Calendar.getInstance()
        // calendarMin is moved one year back from now. Both bounds are captured once, when the
        // screen starts, not on each click.
        calendarMin.add(Calendar.YEAR, -1)

        llLastMenstrualDay.setOnClickListener {
            calendarMax.let { max ->
                calendarMin.let { min ->

                    val datePickerDialog = CustomDatePickerDialogFragment.getInstance(max.get(YEAR),
                        max.get(MONTH) + 1,
                        max.get(DAY_OF_MONTH),
                        max.timeInMillis,
                        min.timeInMillis)
                    datePickerDialog.show(supportFragmentManager, CustomDatePickerDialogFragment::class.java.name)
                    datePickerDialog.setOnDateChooseListener { year, month, day ->
                        val calendar = Calendar.getInstance()
                        // For example, picking March gives month 3, and 3 - 1 = 2 is
                        // Calendar.MARCH. The hour and minute stay those of the current time.
                        calendar.set(year, month - 1, day)

                        viewModel.menstrualDate = calendar.timeInMillis
                        tvLastMenstrualDay.text = "${calendar.timeInMillis.formatDate()}"
                        tvLastMenstrualDay.setTextColor(ContextCompat.getColor(this@ControlWeightActivity, R.color.black_41))
                        viewModel.checkBtn()
                    }
                }
            }
        }

        ivBack.setOnClickListener { onBackPressed() }
        tvBack.setOnClickListener { onBackPressed() }

        btnNext.setOnClickListener { viewModel.calculateWeight() }


        etHeight.addTextChangedListener(object : AfterTextChangedListener() {
            override fun afterTextChanged(s: Editable?) {
                // The raw text is stored even when it is out of range or not a number; checkBtn
                // alone decides whether the button is enabled.
                viewModel.heightValue = s?.toString() ?: ""

                if (!s.isNullOrEmpty()) {
                    // Decimal input is truncated, not rounded, so "200.9" becomes 200 and passes
                    // the 100 - 200 check. Text that is no number yet, such as ".", is not checked.
                    viewModel.heightValue.toDoubleOrNull()?.toInt()?.let {
                        // For whole numbers this accepts 100 through 200.
                        if (!(100 <= it && it < 201)) {
                            etHeight.error = "100 - 200"
                        }
                    }
                }

                viewModel.checkBtn()
            }
        })

        etOldWeight.addTextChangedListener(object : AfterTextChangedListener() {
            override fun afterTextChanged(s: Editable?) {
                viewModel.oldWeightValue = s?.toString() ?: ""

                if (!s.isNullOrEmpty()) {
                    viewModel.oldWeightValue.toDoubleOrNull()?.toInt()?.let {
                        // The same truncation applies as for height, so whole values 30 through
                        // 100 pass.
                        if (!(30 <= it && it < 101)) {
                            etOldWeight.error = "30 - 100"
                        }
                    }
                }

                viewModel.checkBtn()
            }
        })

        etWeight.addTextChangedListener(object : AfterTextChangedListener() {
            override fun afterTextChanged(s: Editable?) {
                viewModel.weightValue = s?.toString() ?: ""

                if (!s.isNullOrEmpty()) {
                    viewModel.weightValue.toDoubleOrNull()?.toInt()?.let {
                        if (!(30 <= it && it < 101)) {
                            etWeight.error = "30 - 100"
                        }
                    }
                }

                viewModel.checkBtn()
            }
        })

        // setText here fires the watchers above, which write the same values back into the view
        // model and re-run the range checks.
        viewModel.defaultValue.observe(this, { fill ->
            etHeight.setText(viewModel.heightValue)
            etWeight.setText(viewModel.weightValue)
            etOldWeight.setText(viewModel.oldWeightValue)

            // A date of 0 means none has been chosen yet, so the placeholder text is left in
            // place.
            if (viewModel.menstrualDate != 0L) tvLastMenstrualDay.text = "${viewModel.menstrualDate?.formatDate()}"

            viewModel.checkBtn()
        })

        viewModel.successEvent.observe(this, { fill ->
            val resultFragment = ResultControlWeightFragment.getInstance(viewModel.weightType, viewModel.normalWeight, viewModel.differentWeight, viewModel.level)
            replaceFragmentWithSlideAnimation(R.id.clContainer, resultFragment, "", true)
        })

        viewModel.btnEnable.observe(this, { isEnabled ->
            btnNext.setButtonEnabled(isEnabled)
        })
    }

    override fun getLayout(): Int {
        // Supplies the layout whose views init reaches through the synthetic imports.
        return R.layout.activity_control_weight
    }
}
