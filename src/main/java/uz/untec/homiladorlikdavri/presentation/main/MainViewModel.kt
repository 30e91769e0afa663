/*
 * Keeps the main screen's navigation state and runs the session work for the main view. On
 * creation it shows MAIN. When a user id is stored and admin login mode is off, it fetches the FCM
 * token to register it, and it refreshes the user's block flags in Preferences. It then loads the
 * latest article. changeSection maps a NavigationSection to an OpenScreen. login calls the
 * interactor, stores the returned credentials in Preferences and reports the outcome through
 * one-shot LiveEvents, while loadingLogin is true during the request.
 */
package uz.untec.homiladorlikdavri.presentation.main

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.firebase.messaging.FirebaseMessaging
import java.io.IOException
import kotlinx.coroutines.launch
import retrofit2.HttpException
import uz.global.toolkit.utils.DeviceModel
import uz.untec.homiladorlikdavri.core.base.BaseViewModel
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.domain.dto.articles.ArticleMinimalDto
import uz.untec.toolkit.utils.LiveEvent

class MainViewModel : BaseViewModel() {

    val currentScreen = MutableLiveData<OpenScreen>()
    /**
     * True when the newest article's date is later than Preferences.lastArticleDate; for example,
     * a stored 100 and an article date of 150 give true, while equal dates give false.
     */
    var isNewArticle = false

    ////
    /////////////// GMAIL Authorization ///////////////////
    ////
    val openGmailRegistrationDialog = LiveEvent<Boolean>()

    /**
     * Interactor
     */
    val interactor: MainInteractor by lazy {
        MainInteractorImpl()
    }

    val loadingLogin = MutableLiveData<Boolean>()
    val loginedSuccess = LiveEvent<Boolean>()
    val openRegistation = LiveEvent<Boolean>()
    val iamBlockedUser = LiveEvent<Boolean>()

    val lastArticle = MutableLiveData<ArticleMinimalDto>()

    init {
        // Assigned with value rather than postValue, so MAIN is already set when the first
        // observer attaches.
        currentScreen.value = OpenScreen.MAIN


        // Only a stored, non-admin session registers for push messages.
        if (Preferences.myUserId.isNotEmpty() && !Preferences.adminLoginMode) {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.w("log_fcm", "getInstanceId failed", task.exception)
                        return@addOnCompleteListener
                    }

                    try {
                        val token = task.result
                        // Only a token that differs from the saved one is sent, so a later launch
                        // with the same token makes no request.
                        if (token != null && token != Preferences.fcmToken) {
                            registerToken(token)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
        }

        if (Preferences.myUserId.isNotEmpty() && !Preferences.adminLoginMode) {
            vmScope.launch {
                val myUser = interactor.updateMyUserChecked()
                // HARD_BLOCKED sets only iamHardBlocked and leaves iamBlocked as it was; BLOCKED
                // sets only iamBlocked; any other status clears both flags.
                if (myUser.status == "HARD_BLOCKED") {
                    Preferences.iamHardBlocked = true
                } else if (myUser.status == "BLOCKED") {
                    Preferences.iamBlocked = true
                } else {
                    Preferences.iamBlocked = false
                    Preferences.iamHardBlocked = false
                }
            }
        }
        updateArticle()
    }

    fun updateArticle() {
        vmScope.launch {
            try {
                val lastArticle = interactor.getLastArticle()
                // The flag is set before lastArticle is posted, so observers of lastArticle read
                // the updated value.
                isNewArticle = Preferences.lastArticleDate < lastArticle.date
                this@MainViewModel.lastArticle.postValue(lastArticle)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun registerToken(token: String) {
        vmScope.launch {
            interactor.registerFCMToken(token)
            // The token is saved only after registerFCMToken returns; if that call throws, the old
            // value stays and the next launch sends the token again.
            Preferences.fcmToken = token
        }
    }

    fun changeSection(navigationSection: NavigationSection) {
        // postValue lets this be called from any thread; the value reaches observers on the main
        // thread.
        when (navigationSection) {
            NavigationSection.MAIN -> {
                currentScreen.postValue(OpenScreen.MAIN)
            }
            NavigationSection.TESTS -> {
                currentScreen.postValue(OpenScreen.TESTS)
            }
            NavigationSection.QUESTIONS -> {
                // Without a stored user id, QUESTIONS leads to the registration prompt, while
                // PERSONAL leads to OTHER.
                if (Preferences.myUserId.isEmpty()) {
                    currentScreen.postValue(OpenScreen.SHOULD_REG)
                } else {
                    currentScreen.postValue(OpenScreen.QUESTIONS)
                }
            }
            NavigationSection.PERSONAL -> {
                if (Preferences.myUserId.isEmpty()) {
                    currentScreen.postValue(OpenScreen.OTHER)
                } else {
                    currentScreen.postValue(OpenScreen.PERSONAL)
                }
            }
            NavigationSection.ADMIN_TASK -> {
                currentScreen.postValue(OpenScreen.ADMIN_TASK)
            }
        }
    }

    fun login(email: String, uid: String) {
        vmScope.launch {
            loadingLogin.postValue(true)
            try {
                val response = interactor.login(
                    email,
                    uid,
                    Preferences.deviceId,
                    DeviceModel.getDeviceName()
                )
                Preferences.myUserId = response.user.id
                Preferences.password = response.password
                Preferences.myUserLocalDetials = response.user

                // An admin login also fills the separate ADMIN fields, so those fields keep the
                // admin's credentials when the regular ones change.
                if (response.user.role == "Admin") {
                    Preferences.iamAdmin = true
                    Preferences.myUserIdADMIN = response.user.id
                    Preferences.passwordADMIN = response.password
                    Preferences.myUserLocalDetialsADMIN = response.user
                }

                loginedSuccess.call()
            } catch (e: HttpException) {
                // Status 400 opens registration and 404 reports a blocked user; any other HTTP
                // code is only logged.
                if (e.code() == 400) {
                    openRegistation.call()
                }
                if (e.code() == 404) {
                    iamBlockedUser.call()
                }
                e.printStackTrace()
            } catch (e: IOException) {
                // No network or a timeout: reported as a connection error.
                onException(e)
            }
            // Reached after success, an HttpException or an IOException.
            loadingLogin.postValue(false)
        }
    }


}
