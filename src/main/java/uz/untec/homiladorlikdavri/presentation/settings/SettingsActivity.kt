/*
 * Builds a settings screen whose rows open the language and main-screen dialogs, toggle
 * new-question notifications, open week editing and log out. Click listeners call into
 * SettingsViewModel, and observers react to its LiveData. subribedQuestion drives the notification
 * icon, the text and the Firebase topic. selectedLang stores the language and restarts
 * MainActivity in a new task. closeAll finishes the task and reopens MainActivity. viewModel must
 * be created before any observer or listener uses it. The current language label, week and
 * pregnancy state are read directly from Preferences.
 */
package uz.untec.homiladorlikdavri.presentation.settings

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.android.synthetic.main.fragment_settinng_preference.*
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication
import uz.untec.homiladorlikdavri.presentation.main.MainActivity
import uz.untec.homiladorlikdavri.presentation.settings.dialog.ChangeLanguageDialog
import uz.untec.homiladorlikdavri.presentation.settings.dialog.ChangeMainGirlDialog
import uz.untec.toolkit.extensions.gone

class SettingsActivity : BaseActivity() {
    override fun getLayout() = R.layout.fragment_settinng_preference
    lateinit var viewModel: SettingsViewModel
    override fun init(savedInstanceState: Bundle?) {
        setStatusBarColorLightTheme(Color.WHITE)
        viewModel = ViewModelProvider(this)[SettingsViewModel::class.java]


        // The language row is shown only in the Uzbek edition; otherwise it is GONE and takes no
        // space.
        llChangeLanguage.visibility=if(HomiladorlikDavriApplication.isUzbekEdition())View.VISIBLE else View.GONE
        llChangeLanguage.setOnClickListener {
            val existingFragment =
                supportFragmentManager.findFragmentByTag(ChangeLanguageDialog::class.java.name)
            // A dialog is shown only when none with this tag is already added and visible, so
            // quick repeated taps do not stack copies.
            if (!(existingFragment != null && existingFragment.isAdded && existingFragment.isVisible)) {
                ChangeLanguageDialog().show(supportFragmentManager, ChangeLanguageDialog::class.java.name)
            }
        }

        llChangeMainScreen.setOnClickListener {
            val existingFragment =
                supportFragmentManager.findFragmentByTag(ChangeMainGirlDialog::class.java.name)
            if (!(existingFragment != null && existingFragment.isAdded && existingFragment.isVisible)) {
                ChangeMainGirlDialog().show(supportFragmentManager, ChangeMainGirlDialog::class.java.name)
            }
        }
        // Any stored language other than "uz" is labelled as Russian.
        if(Preferences.language=="uz"){
            tvCurrentLang.text = "O'zbekcha"
        }else{
            tvCurrentLang.text = "Русский"
        }
        // This only dims the row; the click handler below decides what an unregistered user can
        // do.
        viewModel.userNotRegistered.observe(this, Observer {
            if(it){
                llNotification.alpha = 0.3f
            }else{
                llNotification.alpha = 1f
            }
        })
        llNotification.setOnClickListener {
            // The value is a nullable Boolean, hence the comparison with true. An unregistered
            // user only gets a toast and the stored preference is not flipped.
            if(viewModel.userNotRegistered.value==true){
                Toast.makeText(this,R.string.ruyxatdan_oting,Toast.LENGTH_SHORT).show()
            }else {
                viewModel.togleSubsribetion()
            }
        }
        llExitInApp.setOnClickListener {
            val builder = AlertDialog.Builder(this).create()
            builder.setTitle(getString(R.string.ogohlantirish))
            builder.setMessage(getString(R.string.realy_exit))

            // Logout work runs in the view model; navigation happens afterwards through the
            // closeAll observer.
            builder.setButton(
                DialogInterface.BUTTON_POSITIVE,
                getString(R.string.exit).toUpperCase()
            ) { dialog: DialogInterface, _: Int ->
                viewModel.logout()
                dialog.dismiss()

            }
            builder.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.back)
            ) { dialog: DialogInterface, _: Int ->


                dialog.dismiss()

            }
            builder.show()
        }
        viewModel.closeAll.observe(this, Observer {
            // Finishing the whole task before starting MainActivity means back cannot return to
            // settings or the screens below it.
            finishAffinity()
            startActivity(
                Intent(
                    this,
                    MainActivity::class.java

                )
            )

        })
        viewModel.subribedQuestion.observe(this, Observer {
            // This runs for every emitted value, including the stored one set at construction for
            // registered users, so opening settings re-applies the saved topic subscription.
            if (it) {
                ivCurrentState.setImageResource(R.drawable.ic_baseline_notifications_none_24)
                tvCurrentState.text =
                    resources.getString(R.string.javob_bera_olasizmi_habarlarini_yoqish)
                FirebaseMessaging.getInstance()
                    .subscribeToTopic("new_question")

            } else {
                ivCurrentState.setImageResource(R.drawable.ic_baseline_notifications_off_24)
                tvCurrentState.text =
                    resources.getString(R.string.javob_bera_olasizmi_habarlarini_o_chirish)
                FirebaseMessaging.getInstance()
                    .unsubscribeFromTopic("new_question")
            }

        })
        viewModel.selectedLang.observe(this, Observer {
            // A restart happens only when the chosen language differs from the stored one; picking
            // the current language does nothing.
            if(Preferences.language != it) {
                Preferences.language = it!!
                val intent = Intent(this, MainActivity::class.java)
                // CLEAR_TASK together with NEW_TASK makes MainActivity the only activity in a
                // fresh task.
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }

        })
        llChangeWeek.setOnClickListener {
            startActivity(Intent(this, ChangeWeekActivity::class.java))
        }
        // For example, week 12 shows "12 - " followed by the haftada string.
        tvCurrentWeek.text = Preferences.week.toString() + " - " + getString(R.string.haftada)
        // The week row is hidden when the user is not marked as pregnant.
        if (!Preferences.isPregnant) {
            llWeek.gone()
        }
    }
}
