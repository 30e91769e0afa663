/*
 * Shows a computed date passed in as a timestamp, splitting it into day, month and year views, and
 * fills a sub-caption with the days left when the date is still ahead. The launching screen builds
 * the Intent through getInstance with the TIME extra. All three controls on this screen leave it
 * through onBackPressed.
 */
package uz.untec.homiladorlikdavri.presentation.tests.date

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView

import java.util.Calendar

import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.homiladorlikdavri.util.customview.CustomButton
import uz.untec.homiladorlikdavri.utilads.AdMobView

class ResultDateActivity : BaseActivity() {

    override fun getLayout(): Int = R.layout.activity_result_test_date

    override fun init(savedInstanceState: Bundle?) {
        AdMobView(lifecycle).initTestResultsScreenView(this, findViewById(R.id.flAdContainer))
        setStatusBarColorLightTheme(ContextCompat.getColor(this, R.color.white))

        // Indexed by Calendar.MONTH, which runs 0 to 11, so the entry order must follow the
        // calendar months.
        val months = intArrayOf(
            R.string.yanvar,
            R.string.fevral,
            R.string.mart,
            R.string.aprel,
            R.string.may,
            R.string.iyun,
            R.string.iyul,
            R.string.avgust,
            R.string.sentabr,
            R.string.oktabr,
            R.string.noyabr,
            R.string.dekabr
        )

        findViewById<CustomButton>(R.id.btnStart).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.btnBack).setOnClickListener {
            onBackPressed()
        }

        // Without extras none of the date views are filled and the layout keeps its defaults.
        intent?.extras?.let {
            // A missing TIME key yields 0, which is read as the epoch start.
            val openResultTime = it.getLong(TIME)

            findViewById<LottieAnimationView>(R.id.lottieAnim).setAnimation(R.raw.stars_lottie)

            val calendar = Calendar.getInstance()
            calendar.timeInMillis = openResultTime
            // Pads single-digit days, so day 5 shows as 05.
            if (calendar.get(Calendar.DAY_OF_MONTH) < 10)
                findViewById<TextView>(R.id.tvDay).text = "0${calendar.get(Calendar.DAY_OF_MONTH)}"
            else
                findViewById<TextView>(R.id.tvDay).text =
                    calendar.get(Calendar.DAY_OF_MONTH).toString()
            findViewById<TextView>(R.id.tvMonth).setText(months[calendar.get(Calendar.MONTH)])
            findViewById<TextView>(R.id.tvYear).text =
                "${calendar.get(Calendar.YEAR)} " + getString(R.string.yill)

            val today = Calendar.getInstance()

            // Whole days remaining until the calculated date
            val diff =
                (calendar.timeInMillis / (24 * 60 * 60 * 1000)) - (today.timeInMillis / (24 * 60 * 60 * 1000))
            // Each timestamp is divided by 86,400,000 ms before subtracting, which counts whole
            // day periods since the epoch, so a date 10 days ahead gives 10. A result of zero or
            // less leaves tvInfoSub as set in the layout.
            if (diff > 0)
                findViewById<TextView>(R.id.tvInfoSub).text =
                    getString(R.string.our_calculate_date_info_sub, diff.toString())
        }
    }

    companion object {
        const val TIME = "TIME"

        /**
         * Builds the Intent this activity reads, with the timestamp carried as a Long under TIME.
         */
        fun getInstance(activity: Activity, time: Long): Intent =
            Intent(activity, ResultDateActivity::class.java).also {
                it.putExtra(TIME, time)
            }
    }
}
