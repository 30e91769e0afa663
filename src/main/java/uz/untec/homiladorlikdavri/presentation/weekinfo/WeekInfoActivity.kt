/*
 * Builds the week details screen. It sets up an ad, then asks the view model to load the current
 * week. When weekInfo emits, it renders the HTML text, length, weight and week images. The
 * size-comparison views start hidden and are shown only when the week resource's week is above 3;
 * otherwise only the small fetus image is set. The observer is registered before getWeeKInfo() is
 * called.
 */
package uz.untec.homiladorlikdavri.presentation.weekinfo

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.widget.FrameLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.activity_week_info.*
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.util.AnimationTemplateUtils
import uz.untec.homiladorlikdavri.util.StyleTextUtils
import uz.untec.homiladorlikdavri.util.WeekResourceUtil
import uz.untec.homiladorlikdavri.utilads.AdMobView
import uz.untec.toolkit.extensions.gone
import uz.untec.toolkit.extensions.show

class WeekInfoActivity : BaseActivity() {
    companion object {
        /**
         * Returns an explicit Intent for this screen; the caller has to start it.
         */
        fun getInstance(activity: FragmentActivity): Intent {
            return Intent(activity, WeekInfoActivity::class.java)
        }
    }

    lateinit var viewModel: WeekInfoViewModel

    override fun init(savedInstanceState: Bundle?) {
        val adMobView = AdMobView(lifecycle)
        adMobView.initAdWeekInfoScreenView(this, findViewById<FrameLayout>(R.id.flAdContainer))

        setStatusBarColorLightTheme(Color.WHITE)

        viewModel = ViewModelProvider(this).get(WeekInfoViewModel::class.java)

        // Hidden up front so nothing shows for early weeks or before data arrives.
        tvSize.gone()
        ivPyatno.gone()
        llCon.gone()
        viewModel.weekInfo.observe(this) {
            // FROM_HTML_MODE_LEGACY is only available from API 24; older releases use the
            // one-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvWeekInfo.setText(Html.fromHtml(it.text, Html.FROM_HTML_MODE_LEGACY))
            } else tvWeekInfo.setText(Html.fromHtml(it.text))
            tvHeight.text = it.length
            tvWeight.text = it.weight
            // Weeks over 42 are capped, so week 45 uses the resources for week 42.
            var week = if (it.week <= 42) it.week else 42
            val weekResource = WeekResourceUtil.getWeekImageResource(week)
            // Size comparison is only shown after the third week
            if (weekResource.week > 3) {
                tvSize.show()
                ivPyatno.show()
                llCon.show()
                // If the primary drawable fails to load, imageSupportResource is used instead and
                // the error is logged.
                try {
                    ivWeekImage.setImageDrawable(
                        AppCompatResources.getDrawable(
                            this,
                            weekResource.imageResource!!
                        )
                    )
                } catch (e: Exception) {
                    ivWeekImage.setImageResource(weekResource.imageSupportResource!!)
                    e.printStackTrace()
                }

                ivWeekFetus.setImageResource(weekResource.weekMini)
                // The caption uses Preferences.week rather than the observed week.
                // colorSubSeqCustom then colors the fruit name in the weekResource's color.
                val firstText = "${Preferences.week} ${getString(R.string.haftada)}. \n${
                    getString(R.string.size_fetus)
                } ${getString(weekResource.fruite!!)}"
                StyleTextUtils.colorSubSeqCustom(
                    firstText,
                    getString(weekResource.fruite!!),
                    tvSize,
                    ContextCompat.getColor(this, weekResource.color)
                )
            } else {
                ivWeekFetus.setImageResource(weekResource.weekMini)
                tvSize.gone()
                ivPyatno.gone()
                llCon.gone()
            }

        }
        // Runs immediately, before any data arrives, over the name row, the comparison block and
        // the text.
        AnimationTemplateUtils.animateStepByStepVisible(
            arrayOf(
                llName,
                llCon,
                tvWeekInfo,
            )
        )

        // Starts the load; the results reach the observer above.
        viewModel.getWeeKInfo()

        ivBack.setOnClickListener {
            onBackPressed()
        }

    }

    override fun getLayout(): Int = R.layout.activity_week_info

}
