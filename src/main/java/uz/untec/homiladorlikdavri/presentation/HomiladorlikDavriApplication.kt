/*
 * Application startup first checks for required app splits and stops at once if they are missing.
 * Otherwise it registers a connectivity receiver and initializes the local database, time-zone
 * data, preferences and AwsTransferUtility before calling the framework onCreate. The companion
 * holds process-wide state: the event streams and the goOffline reachability flag.
 * changeNetworkState sets goOffline to true as soon as connectivity drops. It sets it back to
 * false only after a background check confirms that the REST server answers.
 */
package uz.untec.homiladorlikdavri.presentation

import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import com.google.android.play.core.missingsplits.MissingSplitsManagerFactory
import com.jakewharton.threetenabp.AndroidThreeTen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import uz.untec.homiladorlikdavri.core.AwsTransferUtility
import uz.untec.homiladorlikdavri.core.LocalDatabase
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.data.remote.service.ServerAddress
import uz.untec.homiladorlikdavri.util.NetworkChangeReceiver
import uz.untec.homiladorlikdavri.util.NetworkServerAvailable
import uz.untec.toolkit.utils.LiveEvent

class HomiladorlikDavriApplication : MultiDexApplication() {

    override fun onCreate() {
        // When the split check disables the app, onCreate returns early, so nothing below runs,
        // including super.onCreate.
        if (MissingSplitsManagerFactory.create(this).disableAppIfMissingRequiredSplits()) return

        val filter = IntentFilter().apply {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }
        registerReceiver(NetworkChangeReceiver(), filter)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        LocalDatabase.init(this)
        AndroidThreeTen.init(this)
        Preferences.init(this)
        AwsTransferUtility.init(this)
        // appContext is lateinit, so reading it before this assignment throws
        // UninitializedPropertyAccessException.
        appContext = this

        super.onCreate()
    }


    companion object {
        /**
         * Runs once when the companion is first loaded, which fixes the app to non-night mode.
         */
        init {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }

        const val LANGUAGE_UZBEKISTAN = "uz"
        const val LANGUAGE_RUSSIAN = "ru"

        @JvmStatic
        var checkNetworkConnectionJob: Job? = null
        @JvmStatic
        val eventMessages = LiveEvent<Any>()
        @JvmStatic
        val goOffline = LiveEvent<Boolean>()//isServerUnreachable
        lateinit var appContext: HomiladorlikDavriApplication


        /**
         * Only two transitions act. Going from offline to online rechecks the server. Going from
         * online to offline sets the flag at once. Every other combination does nothing. A null
         * goOffline counts as online, so a first call with false sets the flag to true.
         */
        fun changeNetworkState(isOnline: Boolean) {

            if (goOffline.value == true && isOnline) {
                checkNetworkConnectionJob?.cancel()
                // Any earlier check is cancelled, so only the latest one can post. If the server
                // is unreachable, goOffline stays true.
                checkNetworkConnectionJob = GlobalScope.launch(Dispatchers.IO) {
                    if (NetworkServerAvailable.hasServerConnected(ServerAddress.rest)) {
                        //server is connected
                        goOffline.postValue(false)
                    }
                }
            } else if (goOffline.value != true && !isOnline) {
                goOffline.value = !isOnline
            }
        }


        fun isUzbekEdition(): Boolean {
            return "uzbek" == "uzbek"
        }
    }
}
