/*
 * Background service that reverse-geocodes a Location from its intent into one address and reports
 * through a ResultReceiver also taken from the intent. The geocoder uses the language in
 * Preferences. The message is the address lines joined by newlines under RESULT_DATA_KEY, with
 * SUCCESS_RESULT or FAILURE_RESULT as the code.
 */
package uz.untec.homiladorlikdavri.util

import android.app.IntentService
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Parcelable
import android.os.ResultReceiver

import java.io.IOException
import java.util.Locale

import uz.untec.homiladorlikdavri.data.local.pref.Preferences

class FetchAddressIntentService : IntentService("") {

    private var receiver: ResultReceiver? = null



    override fun onHandleIntent(intent: Intent?) {



        intent ?: return

        val errorMessage = ""


        val geocoder = Geocoder(this, Locale(Preferences.language))


        val location = intent.getParcelableExtra<Parcelable>(LOCATION_DATA_EXTRA) as? Location

        receiver = intent.getParcelableExtra<Parcelable>(RECEIVER) as? ResultReceiver


        var addresses: List<Address> = emptyList()

        try {
            // A missing or non-Location extra returns early, and nothing is sent to the receiver.
            addresses = geocoder.getFromLocation(
                location?.latitude ?: return,
                location.longitude,
                1
            )

        } catch (ioException: IOException) {

        } catch (illegalArgumentException: IllegalArgumentException) {

        }


        // Caught IO and argument errors leave addresses empty, so they end up here as failure.
        if (addresses.isEmpty()) {

            deliverResultToReceiver(FAILURE_RESULT, errorMessage)
        } else {
            val address = addresses[0]

            // maxAddressLineIndex is -1 when an address has no lines, making the range empty and
            // the message an empty string.
            val addressFragments = (0..address.maxAddressLineIndex).map{address.getAddressLine(it)}



            deliverResultToReceiver(
                SUCCESS_RESULT,
                addressFragments.joinToString("\n")
            )
        }
    }

    private fun deliverResultToReceiver(resultCode: Int, message: String?) {
        val bundle = Bundle().apply { putString(RESULT_DATA_KEY, message) }
        // If the intent carried no receiver, the result is dropped.
        receiver?.send(resultCode, bundle)
    }

    companion object {
        const val PACKAGE_NAME = "uz.untec.homiladorlikdavri"

        const val SUCCESS_RESULT = 0
        const val FAILURE_RESULT = 1
        const val RESULT_DATA_KEY = "$PACKAGE_NAME.RESULT_DATA_KEY"
        const val LOCATION_DATA_EXTRA = "$PACKAGE_NAME.LOCATION_DATA_EXTRA"

        const val RECEIVER = "RECEIVER"
    }
}
