/*
 * Shows the outcome of the chart test, which arrives as Gson JSON under the RESULT extra. The
 * outcome sets the boy or girl animation, icon, label and colour. The screen also asks for a
 * yes/no vote. Either answer hides both buttons and calls viewModel.vote. The genderInfo reply
 * then sizes two bars by weight and fills in their counts. loading switches btnStart between its
 * loading and normal states. getInstance writes the extra with the same key and serializer that
 * init reads it with.
 */
package uz.untec.homiladorlikdavri.presentation.tests.china

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_result_test_china.*

import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.homiladorlikdavri.presentation.tests.china.model.ChinaResult
import uz.untec.homiladorlikdavri.presentation.tests.china.model.GenderType
import uz.untec.homiladorlikdavri.utilads.AdMobView
import uz.untec.toolkit.extensions.gone
import uz.untec.toolkit.extensions.show

class ResultChinaActivity : BaseActivity() {

    lateinit var viewModel: ResultChinaViewModel

    override fun init(savedInstanceState: Bundle?) {
        //Ads
        val adMobView = AdMobView(lifecycle)
        // The ad view is given the activity lifecycle and is placed in flAdContainer.
        adMobView.initTestResultsScreenView(this, flAdContainer, )
        setStatusBarColorLightTheme(ContextCompat.getColor(this, R.color.white))
        viewModel = ViewModelProvider(this).get(ResultChinaViewModel::class.java)
        viewModel.loading.observe(this){
            if (it) btnStart.showLoading() else btnStart.hideLoading()
        }
        viewModel.genderInfo.observe(this) {
            if (it != null){

                // Both bars sit in one LinearLayout, so their widths follow their weights. For
                // example, genderNo 3 and genderYes 1 give the dislike bar three quarters of the
                // width. The params are assigned back so the change is applied.
                val dislikeParams = vDislike.layoutParams as LinearLayout.LayoutParams
                dislikeParams.weight = it.genderNo.toFloat()
                vDislike.layoutParams = dislikeParams
                val likesParams = vLikes.layoutParams as LinearLayout.LayoutParams
                likesParams.weight = it.genderYes.toFloat()
                vLikes.layoutParams = likesParams
                tvDislikeCount.text = it.genderNo.toString()
                tvLikeCount.text = it.genderYes.toString()
                // The result block stays hidden until a non-null vote summary arrives.
                flResultLike.show()
            }
        }
        // If the extra is missing, none of the gender views are set, and the layout defaults
        // remain.
        intent?.extras?.getString(RESULT)?.let { json ->
            val result = Gson().fromJson(json, ChinaResult::class.java)
            // Any value other than MALE takes the girl branch.
            if (result.gender == GenderType.MALE) {
                lottieAnim.setAnimation(R.raw.it_is_boy_lottie)
                ivIcon.setImageResource(R.drawable.ic_male_icon)
                tvGender.setText(R.string.boy)
                tvGender.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
            } else {
                lottieAnim.setAnimation(R.raw.it_is_girl_lottie)
                ivIcon.setImageResource(R.drawable.ic_female_icon)
                tvGender.setText(R.string.girl)
                tvGender.setTextColor(ContextCompat.getColor(this, R.color.pink))
            }
        }
        tvNo.setOnClickListener {
            tvNo.gone()
            tvYes.gone()
            // 0 means no and 1 means yes. Hiding both buttons first limits the screen to one vote.
            viewModel.vote(0)
        }
        tvYes.setOnClickListener {
            tvNo.gone()
            tvYes.gone()
            viewModel.vote(1)
        }
        // All three buttons just leave the screen.
        btnStart.setOnClickListener {
            onBackPressed()
        }
        btnBack.setOnClickListener {
            onBackPressed()
        }
        ivBack.setOnClickListener {
            onBackPressed()
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_result_test_china
    }

    companion object {
        /**
         * Shared key for the extra that getInstance writes and init reads.
         */
        val RESULT = "RESULT"

        fun getInstance(activity: Activity, result: ChinaResult): Intent {
            val intent = Intent(activity, ResultChinaActivity::class.java)
            intent.putExtra(RESULT, Gson().toJson(result))
            return intent
        }

    }
}
