/*
 * Lets the user reset pregnancy dating in one of two ways: pick the first day of the last period,
 * or enter the current gestation week and day. Picker callbacks only update the pending fields
 * below. Nothing is saved until tvChange is tapped, and only when the changed flag is set. type
 * decides which pending input is used. Both paths write the same timestamp to firstDayOfPeriod and
 * lastDayOfPeriod in Preferences, then restart MainActivity in a cleared task.
 */
package uz.untec.homiladorlikdavri.presentation.settings

import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_last_day_of_peroid.*

import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.presentation.main.MainActivity
import uz.untec.homiladorlikdavri.util.dialogs.NumberPickerDialog
import uz.untec.homiladorlikdavri.util.dialogs.datepicker.CustomDatePickerDialogFragment
import uz.untec.toolkit.extensions.formatDate
import uz.untec.toolkit.extensions.gone
import uz.untec.toolkit.extensions.show

class ChangeWeekActivity : BaseActivity() {
    override fun getLayout(): Int = R.layout.activity_last_day_of_peroid

    /**
     * Pending dates start from the stored preferences, so saving in date mode without picking a
     * date writes the old values back.
     */
    var firstDayOfPeriod = 0L
    var lastDayOfPeriod = 0L
    /**
     * Pending gestation week and day, set only by the number pickers and read only when type is 1.
     */
    var week = 1
    var day = 0
    var type = 0 // 0 = LMP, 1 = homila hafta va kuni
    /**
     * Set by any picker callback; switching between the two modes alone does not set it, so
     * tapping tvChange then just closes the screen.
     */
    var changed = false
    override fun init(savedInstanceState: Bundle?) {
        ivBack.setOnClickListener {
            onBackPressed()
        }
        firstDayOfPeriod = Preferences.firstDayOfPeriod
        lastDayOfPeriod = Preferences.lastDayOfPeriod
        tvDate.setTextColor(ContextCompat.getColor(this, R.color.black_41))
        tvDate.text = Preferences.lastDayOfPeriod.formatDate().toString()

        llLastDayOfPeriod.setOnClickListener {
            val calendar = Calendar.getInstance()
            // The month is passed 1-based, and the listener's month is treated as 1-based too,
            // hence the month - 1 when it is written into Calendar.
            val datePicker = CustomDatePickerDialogFragment.getInstance(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                System.currentTimeMillis()
            )
            datePicker.show(
                supportFragmentManager, CustomDatePickerDialogFragment::class.java.name
            )
            datePicker.setOnDateChooseListener { year: Int, month: Int, day: Int ->
                val calendar = Calendar.getInstance()
                calendar[year, month - 1] = day
                // The time is pinned to 09:00:00.000, so a picked day always maps to one fixed
                // timestamp, the same as the week path produces.
                calendar[Calendar.HOUR_OF_DAY] = 9
                calendar[Calendar.MINUTE] = 0
                calendar[Calendar.SECOND] = 0
                calendar[Calendar.MILLISECOND] = 0
                firstDayOfPeriod = calendar.timeInMillis
                lastDayOfPeriod = calendar.timeInMillis
                changed = true
                tvDate.text = calendar.timeInMillis.formatDate().toString()
            }
        }

        btnLMP.setOnClickListener {
            btnLMP.setBackgroundResource(R.drawable.edittext_selected_bg)
            btnWeek.setBackgroundResource(R.drawable.edittext_bg)
            llLastDayOfPeriod.show()
            llWeek.gone()
            tvTitle.text = getString(R.string.first_day_of_period)
            tvInfo.text = getString(R.string.first_day_mesyachnix_discription)
            type = 0
        }

        btnWeek.setOnClickListener {
            btnLMP.setBackgroundResource(R.drawable.edittext_bg)
            btnWeek.setBackgroundResource(R.drawable.edittext_selected_bg)
            llLastDayOfPeriod.gone()
            llWeek.show()
            tvTitle.text = getString(R.string.homila_hafta_va_kuni)
            tvInfo.text = getString(R.string.week_disc)
            type = 1
        }

        // Hiding the week panel up front makes the screen open in date mode, matching the initial
        // type of 0.
        llWeek.gone()
        btnWeekPicker.setOnClickListener {
            // Each tap creates a fresh dialog with its own listener, and the default is reset to 1
            // every time.
            val numberPicker = NumberPickerDialog.getInstance(40, 1)
            numberPicker.defaultValue = 1
            numberPicker.show(
                supportFragmentManager,
                NumberPickerDialog::class.java.simpleName + " periodPicker"
            )
            numberPicker.setListener(object : NumberPickerDialog.NumberPickerListener {
                override fun onSelected(value: Int) {
                    btnWeekPicker.setText(value.toString() + " " + getString(R.string.hafta_qisqa))
                    week = value
                    changed = true
                }
            })
        }
        btnDayPicker.setOnClickListener {
            val numberPicker = NumberPickerDialog.getInstance(6, 1)
            numberPicker.defaultValue = 1
            numberPicker.show(
                supportFragmentManager,
                NumberPickerDialog::class.java.simpleName + " periodPicker"
            )
            numberPicker.setListener(object : NumberPickerDialog.NumberPickerListener {
                override fun onSelected(value: Int) {
                    btnDayPicker.setText(value.toString() + " " + getString(R.string.day))
                    day = value
                    changed = true
                }
            })
        }

        tvChange.setOnClickListener {
            if (!changed) {
                finish()
            } else {
                if (type == 0) {
                    Preferences.firstDayOfPeriod = firstDayOfPeriod
                    Preferences.lastDayOfPeriod = lastDayOfPeriod

                    val intent = Intent(this, MainActivity::class.java)
                    // Clearing the task rebuilds MainActivity from scratch, so it starts from the
                    // dates just saved.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                } else {
                    // Steps back from now by whole weeks and days: week 10, day 3 subtracts 10 ×
                    // 604,800,000 ms plus 3 × 86,400,000 ms, which lands 73 days earlier.
                    val lastDayOfPeriodMillis = System.currentTimeMillis() - week * 3600 * 24 * 7 * 1000L - day * 3600 * 24 * 1000L
                    val lastDayOfPeriod = Calendar.getInstance()
                    lastDayOfPeriod.timeInMillis = lastDayOfPeriodMillis
                    // The derived date is rounded to 09:00 on that day, like the date-picker path.
                    lastDayOfPeriod[Calendar.HOUR_OF_DAY] = 9
                    lastDayOfPeriod[Calendar.MINUTE] = 0
                    lastDayOfPeriod[Calendar.SECOND] = 0
                    lastDayOfPeriod[Calendar.MILLISECOND] = 0
                    Preferences.firstDayOfPeriod = lastDayOfPeriod.timeInMillis
                    Preferences.lastDayOfPeriod = lastDayOfPeriod.timeInMillis

                    val intent = Intent(this, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
                // Closes this screen after MainActivity has been started in either mode.
                finish()
            }
        }
    }
}
