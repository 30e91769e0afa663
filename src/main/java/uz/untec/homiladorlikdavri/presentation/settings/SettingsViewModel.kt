/*
 * Holds the settings state that SettingsActivity observes: the notification toggle, the language
 * choice, a registration flag and a logout signal. Values are read from Preferences at
 * construction, and a toggle writes back to Preferences before updating LiveData. selectedLang and
 * closeAll are LiveEvents that the activity answers by restarting MainActivity.
 */
package uz.untec.homiladorlikdavri.presentation.settings

import androidx.lifecycle.MutableLiveData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.launch
import uz.untec.homiladorlikdavri.core.base.BaseViewModel
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.toolkit.utils.LiveEvent

class SettingsViewModel : BaseViewModel() {
    val subribedQuestion: MutableLiveData<Boolean> = MutableLiveData()
    val selectedLang: LiveEvent<String> = LiveEvent()
    val userNotRegistered: MutableLiveData<Boolean> = MutableLiveData()
    var closeAll = LiveEvent<Boolean>()

    /**
     * A user counts as registered when the stored user id is not empty. For unregistered users
     * subribedQuestion stays unset, so the activity leaves the icon and the topic untouched.
     */
    init {
        userNotRegistered.value = Preferences.myUserId.isEmpty()
        if (Preferences.myUserId.isNotEmpty())
            subribedQuestion.value = Preferences.subscribeNewQuestion

    }


    fun logout() {
        vmScope.launch {
            // Preferences are cleared before sign-out, so local data is gone even if signOut
            // throws. closeAll is emitted on both paths.
            Preferences.clearAll()
            try {
                FirebaseAuth.getInstance().signOut()
            } catch (e: Exception) {
                e.printStackTrace()
                closeAll.call()
                return@launch
            }
            // Failures while deleting the installation or the messaging token are swallowed, so
            // logout still completes.
            try {
                FirebaseInstallations.getInstance().delete()
                FirebaseMessaging.getInstance().deleteToken()
            } catch (e: Exception) {
            }
            closeAll.call()
        }
    }

    fun togleSubsribetion() {
        // The stored flag is flipped and then mirrored; for example, false becomes true and the
        // activity subscribes to "new_question".
        Preferences.subscribeNewQuestion = !Preferences.subscribeNewQuestion
        subribedQuestion.value = Preferences.subscribeNewQuestion
    }

    fun btnUzbekSelected() {
        selectedLang.postValue("uz")
    }

    fun btnRussianSelected() {
        selectedLang.postValue("ru")
    }
}
