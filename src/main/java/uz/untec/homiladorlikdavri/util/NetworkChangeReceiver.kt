/*
 * Turns each connectivity broadcast into a single online or offline flag and pushes it to the
 * Application.
 */
package uz.untec.homiladorlikdavri.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication

/**
 * Registered by the Application for CONNECTIVITY_ACTION: tells it whether a network is connected.
 */
class NetworkChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored, so the flag changes only on connectivity broadcasts.
        if (intent.action != ConnectivityManager.CONNECTIVITY_ACTION) return
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network this is null, which is not equal to true, so offline is reported.
        val isOnline = connectivityManager.activeNetworkInfo?.isConnected == true
        HomiladorlikDavriApplication.changeNetworkState(isOnline)
    }
}
