/*
 * Lets the user pick Uzbek or Russian and then opens the intro screen. The radio buttons and text
 * buttons only post "uz" or "ru" into the view model's LiveData. The observer set in initVM then
 * checks the matching radio button, bolds the matching button and rewrites the screen texts. Both
 * the next arrow and the start button save the current value to Preferences before opening
 * IntroPageActivity. On creation the screen also stores the Android ID as the device id and hides
 * the Uzbek controls outside the Uzbek edition.
 */
package uz.untec.homiladorlikdavri.presentation.language

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.provider.Settings
import android.text.style.StyleSpan
import android.view.View
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.activity_select_language.*
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication
import uz.untec.homiladorlikdavri.presentation.intro.IntroPageActivity
import uz.untec.toolkit.extensions.px
import uz.untec.toolkit.extensions.setTextWithSpan

class SelectLanguageActivity : BaseActivity() {

    lateinit var viewModel: SelectLanguageViewModel

    override fun init(savedInstanceState: Bundle?) {
        setStatusBarColorLightTheme(Color.WHITE)

        viewModel = ViewModelProvider(this)[SelectLanguageViewModel::class.java]

        // These listeners post only when a button becomes checked. When the observer sets the same
        // button checked again, nothing changes and no new post is made.
        rbRussian.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked)
                viewModel.selectedLang.postValue("ru")
        }
        rbUzbek.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked)
                viewModel.selectedLang.postValue("uz")
        }
        btnUzbek.setOnClickListener {
            viewModel.selectedLang.postValue("uz")
        }
        btnRussian.setOnClickListener {
            viewModel.selectedLang.postValue("ru")
        }
        ivNext.setOnClickListener {
            setLang()

        }
        btnStart.setOnClickListener {
            setLang()
        }

        try {
            // If reading the ID throws, the error is only printed and Preferences.deviceId keeps
            // its earlier value.
            val androidId: String = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            Preferences.deviceId = androidId
        }catch (e: Exception) {
            e.printStackTrace()
        }

        // The splash image drifts by 8 and -4 units, converted through px, over 4000 ms.
        ivSplash.animate().translationY(8.px.toFloat())
            .translationX(-4.px.toFloat())
            .setDuration(4000)
            .start()

        val isUzbekEdition = HomiladorlikDavriApplication.isUzbekEdition()
        rbUzbek.visibility = if (isUzbekEdition) View.VISIBLE else View.GONE
        btnUzbek.visibility = if (isUzbekEdition) View.VISIBLE else View.GONE
        line2.visibility = if (isUzbekEdition) View.VISIBLE else View.GONE
        // Without the Uzbek edition only Russian can be chosen
        if (!isUzbekEdition) {
            // The view model has already posted "uz", and this click posts "ru". postValue keeps
            // only the latest pending value, so observers receive "ru".
            btnRussian.performClick()
        }
        initVM()

    }

    private fun setLang() {
        // The value stays null until the first post reaches the main thread. A click before that
        // does nothing.
        viewModel.selectedLang.value?.let {
            Preferences.language = it
            startActivity(
                Intent(
                    this@SelectLanguageActivity,
                    IntroPageActivity::class.java
                )
            )
        }
    }

    private fun initVM() {
        // Runs on each delivered value. It sets both radio buttons, so for "uz" or "ru" exactly
        // one is checked.
        viewModel.selectedLang.observe(this) { lang ->
            rbUzbek.isChecked = lang == "uz"
            rbRussian.isChecked = lang == "ru"

            if (lang == "uz") {
                btnUzbek.typeface = Typeface.DEFAULT_BOLD
                btnRussian.typeface = Typeface.DEFAULT
            } else {
                btnUzbek.typeface = Typeface.DEFAULT
                btnRussian.typeface = Typeface.DEFAULT_BOLD
            }

            changeLanguage()
        }

    }

    private fun changeLanguage() {
        // This reads the LiveData value, which is the value being delivered when called from the
        // observer.
        viewModel.selectedLang.value?.let { lang ->
            if (lang == "uz") {
                val appNameSpan = getString(R.string.app_name_span_uz)
                tvTitle.text = getString(R.string.welcome_text_uz).setTextWithSpan(
                    appNameSpan,
                    StyleSpan(Typeface.BOLD)
                )

                tvSelectLanguageInfo.text = getString(R.string.select_language_uz)
                btnStart.text = getString(R.string.start_uz)
                tvInfo.text = getString(R.string.welcome_page_discription_uz)
            } else {
                val appNameSpan = getString(R.string.app_name_span_ru)
                tvTitle.text = getString(R.string.welcome_text_ru).setTextWithSpan(
                    appNameSpan,
                    StyleSpan(Typeface.BOLD)
                )


                tvSelectLanguageInfo.text = getString(R.string.select_language_ru)
                btnStart.text = getString(R.string.start_ru)
                tvInfo.text = getString(R.string.welcome_page_discription_ru)
            }
        }
    }


    override fun getLayout(): Int {
        return R.layout.activity_select_language
    }
}
