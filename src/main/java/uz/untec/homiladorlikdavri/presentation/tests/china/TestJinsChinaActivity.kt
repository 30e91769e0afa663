/*
 * Collects an age and a conception month through number-picker dialogs, stores both on an
 * activity-scoped TestChinaViewModel, and hands the start button to viewModel.btnNextClicked().
 * Navigation is driven by the view model: the observer registered at the end of init starts
 * ResultChinaActivity with whatever openResultActivity emits.
 */
package uz.untec.homiladorlikdavri.presentation.tests.china

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.activity_test_china.*
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.homiladorlikdavri.presentation.tests.china.model.MonthType
import uz.untec.homiladorlikdavri.util.dialogs.NumberPickerDialog

class TestJinsChinaActivity : BaseActivity() {

    lateinit var viewModel : TestChinaViewModel

    override fun getLayout(): Int = R.layout.activity_test_china

    override fun init(savedInstanceState: Bundle?) {
        setStatusBarColorLightTheme(c = ContextCompat.getColor(this, R.color.white))

        // Scoping the view model to this activity keeps the picked age and month across
        // configuration changes.
        viewModel = ViewModelProvider(this)[TestChinaViewModel::class.java]

        btnStart.setOnClickListener { viewModel.btnNextClicked() }
        ivBack.setOnClickListener { onBackPressed() }
        btnBack.setOnClickListener { onBackPressed() }
        tvAge.setOnClickListener {
            // The picker is bounded by 45 and 18 and opens on 20; the chosen value is shown in
            // tvAge and copied to viewModel.age.
            val picker = NumberPickerDialog.getInstance(45, 18)
            picker.defaultValue = 20
            picker.show(supportFragmentManager, NumberPickerDialog::class.java.name + " agePicker")
            picker.setListener(object : NumberPickerDialog.NumberPickerListener {
                override fun onSelected(value: Int) {
                    tvAge.text = value.toString()
                    viewModel.age = value
                }
            })
        }

        // Month names in calendar order, so a picker index doubles as an array index.
        val monthsStr =
            intArrayOf(
                R.string.yanvar, R.string.fevral, R.string.mart,
                R.string.aprel, R.string.may, R.string.iyun,
                R.string.iyul, R.string.avgust, R.string.sentabr,
                R.string.oktabr, R.string.noyabr, R.string.dekabr
            )

        tvMonth.setOnClickListener {
            // The bounds 11 and 0 match the twelve entries of monthsStr; choosing the third entry
            // gives index 2, showing R.string.mart and passing 2 to MonthType.findByValue.
            val picker = NumberPickerDialog.getInstance(11, 0)
            picker.displayedValuest = Array(monthsStr.size){ resources.getString(monthsStr[it])}
            picker.show(supportFragmentManager, NumberPickerDialog::class.java.name + " monthPicker")
            picker.setListener(object : NumberPickerDialog.NumberPickerListener {
                override fun onSelected(index: Int) {
                    tvMonth.setText(monthsStr[index])
                    viewModel.month = MonthType.findByValue(index)
                }
            })
        }

        viewModel.openResultActivity.observe(this) {
            startActivity(ResultChinaActivity.getInstance(this, it))
        }
    }
}
