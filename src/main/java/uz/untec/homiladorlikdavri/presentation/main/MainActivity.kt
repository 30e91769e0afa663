/*
 * Hosts the main screen: a bottom navigation bar whose selections go to MainViewModel, whose
 * currentScreen LiveData then picks the fragment to show and hides that tab's badge. It also links
 * Google sign-in to the view model's login. It turns launch intent actions and app-wide events
 * from HomiladorlikDavriApplication.eventMessages into tab switches or badges. It starts ads, the
 * offline-data worker, a topic subscription and a notification channel. All wiring happens in
 * init, which must run before any activity result arrives, because registrator is assigned there.
 */
package uz.untec.homiladorlikdavri.presentation.main

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging

import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.auth.SignInGoogleHomila
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.presentation.AnsweredMyQuestion
import uz.untec.homiladorlikdavri.presentation.GoMyPage
import uz.untec.homiladorlikdavri.presentation.GoMyQuestions
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication
import uz.untec.homiladorlikdavri.presentation.NewArticle
import uz.untec.homiladorlikdavri.presentation.NewMessage
import uz.untec.homiladorlikdavri.presentation.RefreshMainQuestions
import uz.untec.homiladorlikdavri.presentation.language.SelectLanguageActivity
import uz.untec.homiladorlikdavri.presentation.register.RegistrationActivity
import uz.untec.homiladorlikdavri.util.WeekUpdateWorker
import uz.untec.homiladorlikdavri.utilads.AdMobView

class MainActivity : BaseActivity() {

    /**
     * The request code for RegistrationActivity, told apart from SignInGoogleHomila.RC_SIGN_IN in
     * onActivityResult.
     */
    companion object {
        val REGISTRATION_ACTIVITY = 69
    }

    override fun getLayout(): Int = R.layout.activity_main

    lateinit var viewModel: MainViewModel

    override fun init(savedInstanceState: Bundle?) {

        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)

        setStatusBarColorLightTheme(ContextCompat.getColor(this, R.color.white))

        AdMobView.initMobs(this)

        // refresh the offline data when the stored version is outdated
        if (Preferences.offlineDatasVersion != 68) {
            // The check is an inequality, so a stored version above or below the expected one both
            // start the worker.
            WeekUpdateWorker.run(this)

        }

        if (!Preferences.dataFilled) {
            // finish() does not return, so the rest of init still runs on this instance after the
            // language screen is started.
            startActivity(Intent(this, SelectLanguageActivity::class.java))
            finish()
        }

        viewModel.currentScreen.observe(this, {
            openFragmentInMainScreen(it)
            if (it == OpenScreen.PERSONAL) {
                // getBadge returns null when no badge was ever created for the tab, hence the safe
                // call; badges are only created by the NewMessage and AnsweredMyQuestion events
                // below.
                findViewById<BottomNavigationView>(R.id.llBottomNavigation)
                    .getBadge(R.id.navigation_personal)?.let { badge ->
                            badge.isVisible = false
                        }
            } else if (it == OpenScreen.QUESTIONS) {
                findViewById<BottomNavigationView>(R.id.llBottomNavigation)
                    .getBadge(R.id.navigation_question)?.let { badge ->
                            badge.isVisible = false
                        }
            }
        })

        // Each tap becomes a NavigationSection passed to the view model; returning true lets the
        // bar mark the tapped item as selected, and ids not listed are still accepted.
        findViewById<BottomNavigationView>(R.id.llBottomNavigation).setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.navigation_home -> viewModel.changeSection(NavigationSection.MAIN)
                R.id.navigation_question -> viewModel.changeSection(NavigationSection.QUESTIONS)
                R.id.navigation_test -> viewModel.changeSection(NavigationSection.TESTS)
                R.id.navigation_personal -> viewModel.changeSection(NavigationSection.PERSONAL)
                R.id.navigation_admintask -> viewModel.changeSection(NavigationSection.ADMIN_TASK)

            }
            return@setOnNavigationItemSelectedListener true
        }

        if (Preferences.iamAdmin) {
            // Only admins get the admin task tab shown here; for everyone else its visibility
            // stays as the menu layout defines it.
            findViewById<BottomNavigationView>(R.id.llBottomNavigation).menu.findItem(R.id.navigation_admintask).isVisible =
                true
        }

        // registrator is lateinit and is used by the Gmail dialog observer and by
        // onActivityResult, so it must be assigned before either can fire.
        registrator = SignInGoogleHomila(this, object : SignInGoogleHomila.UpdateSucsess {
            override fun updateToSucsess() {
                val mAuth: FirebaseAuth = FirebaseAuth.getInstance()
                // If Firebase reports no current user after a successful sign-in, no login request
                // is made.
                mAuth.currentUser?.let {
                    viewModel.login(Preferences.email, it.uid)
                }
            }

            override fun updateToFailed() {
                Toast.makeText(this@MainActivity, getString(R.string.try_later), Toast.LENGTH_SHORT)
                    .show()
            }
        })

        viewModel.openGmailRegistrationDialog.observe(this, {
            registrator.regitUser()
        })

        // A successful login moves the user straight to the questions section.
        viewModel.loginedSuccess.observe(this, {
            viewModel.changeSection(NavigationSection.QUESTIONS)
        })

        viewModel.openRegistation.observe(this, {
            startActivityForResult(
                Intent(this, RegistrationActivity::class.java),
                REGISTRATION_ACTIVITY
            )
        })

        viewModel.iamBlockedUser.observe(this, {
            Toast.makeText(
                this,
                getString(R.string.black_list) + " (" + Preferences.deviceId + ")",
                Toast.LENGTH_SHORT
            ).show()
        })

        // Each language gets its own topic, built as "article_" followed by the stored language
        // value.
        FirebaseMessaging.getInstance().subscribeToTopic("article_${Preferences.language}")

        HomiladorlikDavriApplication.eventMessages.observe(this, {
            when (it) {
                is RefreshMainQuestions -> if (findViewById<BottomNavigationView>(R.id.llBottomNavigation).selectedItemId != R.id.navigation_question) {
                    findViewById<BottomNavigationView>(R.id.llBottomNavigation).selectedItemId =
                        R.id.navigation_question
                }
                is GoMyPage -> {
                    findViewById<BottomNavigationView>(R.id.llBottomNavigation).selectedItemId = R.id.navigation_personal
                }
                is GoMyQuestions -> {
                    findViewById<BottomNavigationView>(R.id.llBottomNavigation).selectedItemId =
                        R.id.navigation_question
                }
                is NewArticle -> {
                    viewModel.updateArticle()
                }
                is NewMessage -> {
                    // The badge is only raised when the user is not already on the matching
                    // screen, and the currentScreen observer hides it once they open that screen.
                    if (viewModel.currentScreen.value != OpenScreen.PERSONAL) {
                        findViewById<BottomNavigationView>(R.id.llBottomNavigation)
                            .getOrCreateBadge(R.id.navigation_personal).isVisible = true
                    }
                }
                is AnsweredMyQuestion -> {
                    if (viewModel.currentScreen.value != OpenScreen.QUESTIONS)
                        findViewById<BottomNavigationView>(R.id.llBottomNavigation)
                            .getOrCreateBadge(R.id.navigation_question).isVisible = true
                }
            }
        })

        intent.action?.let {
            // The action is turned into an event on the shared bus rather than handled here, so
            // launches from a notification go through the same observer as in-app events.
            doInAction(it)
        }
        configChannels()

    }


    lateinit var registrator: SignInGoogleHomila

    /**
     * A sign-in result is handed back to registrator; a registration result switches to questions
     * whatever its resultCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SignInGoogleHomila.RC_SIGN_IN) {
            registrator.regitRequstGet(data)
        } else if (requestCode == REGISTRATION_ACTIVITY) {
            viewModel.changeSection(NavigationSection.QUESTIONS)
        }
    }

    private fun doInAction(action: String) {
        when {
            // Matching ignores case, and any other action is silently ignored.
            action.equals(
                "com.isoma.homiladavridoctor.QUESTION", true
            ) -> {
                HomiladorlikDavriApplication.eventMessages.postValue(RefreshMainQuestions())
            }
            action.equals(
                "com.isoma.homiladavridoctor.TO_MY_QUESTION", true
            ) -> {
                HomiladorlikDavriApplication.eventMessages.postValue(GoMyQuestions())
            }
            action.equals(
                "com.isoma.homiladavridoctor.TO_CHAT", true
            ) -> {
                HomiladorlikDavriApplication.eventMessages.postValue(GoMyPage())
            }
        }
    }


    fun configChannels() {
        // Notification channels exist only from API 26; creating a channel again with the same id
        // on each launch does not fail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = getString(R.string.all_questions)
            val description: String = getString(R.string.question_from_users)
            val importance = NotificationManager.IMPORTANCE_LOW
            val mChannel = NotificationChannel("savollar", name, importance)
            mChannel.description = description
            val notificationManager =
                this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }
    }

}
