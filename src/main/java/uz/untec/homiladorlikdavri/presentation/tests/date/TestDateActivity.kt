/*
 * Lets the user pick a date, keeps it in TestDateViewModel and shows it formatted. The picker's
 * callback writes birthDate and fires dateSelected, whose observer redraws tvDate. The start
 * button asks the view model for the result time, and the openResult event then launches
 * ResultDateActivity. Until a date is chosen, the start button posts nothing.
 */
package uz.untec.homiladorlikdavri.presentation.tests.date

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import java.util.Calendar

import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.homiladorlikdavri.util.customview.CustomButton
import uz.untec.homiladorlikdavri.util.dialogs.datepicker.CustomDatePickerDialogFragment
import uz.untec.toolkit.extensions.formatDate

class TestDateActivity : BaseActivity() {

    lateinit var activityViewModel: TestDateViewModel

    override fun getLayout(): Int = R.layout.activity_test_date

    override fun init(savedInstanceState: Bundle?) {
        setStatusBarColorLightTheme(ContextCompat.getColor(this, R.color.white))
        // Scoped to this activity, so birthDate outlives configuration changes while the activity
        // lives.
        activityViewModel = ViewModelProvider(this)[TestDateViewModel::class.java]

        findViewById<CustomButton>(R.id.btnStart).setOnClickListener {
            activityViewModel.btnNextClicked()
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.btnBack).setOnClickListener {
            onBackPressed()
        }

        activityViewModel.openResult.observe(this) {
            // Null values are skipped, and each posted timestamp starts one result screen.
            it ?: return@observe
            startActivity(ResultDateActivity.getInstance(this, it))
        }

        activityViewModel.dateSelected.observe(this) {
            // The event's value is unused: the observer only re-reads birthDate and switches the
            // text to the chosen-date colour.
            activityViewModel.birthDate ?: return@observe
            findViewById<TextView>(R.id.tvDate).text =
                activityViewModel.birthDate!!.timeInMillis.formatDate()
            findViewById<TextView>(R.id.tvDate).setTextColor(ContextCompat.getColor(this, R.color.black_41))
        }


        // The picker opens at today until a date is chosen. endCal is one year before now and is
        // passed to the picker as minDate.
        val startCal = Calendar.getInstance()
        val endCal = Calendar.getInstance().apply {
            add(Calendar.YEAR, -1)
        }

        findViewById<LinearLayout>(R.id.llLastDayOfPeriod).setOnClickListener {
            // Reopening the picker starts at the last chosen date, and only year, month and day
            // are copied.
            activityViewModel.birthDate?.let {
                startCal.set(
                    it.get(Calendar.YEAR),
                    it.get(Calendar.MONTH),
                    it.get(Calendar.DAY_OF_MONTH)
                )
            }
            // The dialog takes a 1-based month, so March (Calendar.MONTH 2) goes in as 3.
            CustomDatePickerDialogFragment.getInstance(
                startCal.get(Calendar.YEAR),
                startCal.get(Calendar.MONTH) + 1,
                startCal.get(Calendar.DAY_OF_MONTH),
                minDate = endCal.timeInMillis
            ).apply {
                show(supportFragmentManager, CustomDatePickerDialogFragment::class.java.name)
                setOnDateChooseListener { year, month, dayOfMonth ->
                    val calendar = Calendar.getInstance()
                    // Converts back to Calendar's 0-based month. The time of day stays at the
                    // moment of choosing, and it carries into the result timestamp.
                    calendar.set(year, month - 1, dayOfMonth)
                    activityViewModel.birthDate = calendar
                    activityViewModel.dateSelected.call()
                }
            }
        }
    }
}
