/*
 * Shows the safe, suspicious and dangerous signs plus the period title for the user's current
 * trimester, taking each from parallel string tables, and lets each section expand or collapse
 * when its header is tapped.
 */
package uz.untec.homiladorlikdavri.presentation.trimesterinfo

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.activity_trimester_info.*
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.util.PregnancyConvertUtil

class TrimesterInfoActivity : BaseActivity() {
    lateinit var viewModel: TrimesterViewModel
    override fun init(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(TrimesterViewModel::class.java)
        setStatusBarColorLightTheme(ContextCompat.getColor(this, R.color.white))
        // Weeks above 39 are capped at 39, so a stored 41 becomes 39 and the last table entry is
        // used.
        var week =  if (Preferences.week<=39) Preferences.week  else 39
        // Zero-based trimester index into the string tables
        val index = PregnancyConvertUtil.inTresmestr(week)-1
        // All four tables are read at the same index, so PregnancyConvertUtil.inTresmestr must
        // return 1 to 3 for these reads to stay within the three-entry arrays.
        tvSafeSignals.text = getString(TrimesterInfoModels.SAFE_SIGNALS_LIST[index])
        tvSuspiciousSigns.text = getString(TrimesterInfoModels.SUSPICIOUS_SIGNALS_LIST[index])
        tvDangerousSigns.text = getString(TrimesterInfoModels.DANGEROUS_SIGNALS_LIST[index])
        tvTitle.text = getString(TrimesterInfoModels.PERIOD[index])

        // Each header row toggles only its own expandable section.
        llDangerousSigns.setOnClickListener {
            elDangerousSigns.toggle()
        }
        llSafeSignals.setOnClickListener {
            elSafeSignals.toggle()
        }
        llSuspiciousSigns.setOnClickListener {
            elSuspiciousSigns.toggle()
        }


        llAtAnyTime.setOnClickListener {
            elAtAnyTime.toggle()
        }
        ivBack.setOnClickListener {
            finish()
        }
    }

    override fun getLayout(): Int = R.layout.activity_trimester_info
}
