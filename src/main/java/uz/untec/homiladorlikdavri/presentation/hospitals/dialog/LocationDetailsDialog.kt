/*
 * Shows one hospital location's details in a dialog, with a tap-to-dial phone number and a route
 * button. Callers create it through newInstance, which passes the location as a Parcelable
 * argument, then set listener and show it. onViewCreated fills the texts and builds the tel: URI
 * from that argument.
 */
package uz.untec.homiladorlikdavri.presentation.hospitals.dialog

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.domain.dto.HospitalLocation

class LocationDetailsDialog : DialogFragment() {

    companion object {
        private const val LOCATION = "LOCATION"

        /**
         * Creating the dialog without this leaves arguments null. onViewCreated then attaches no
         * click handlers and changes no text.
         */
        fun newInstance(location: HospitalLocation): LocationDetailsDialog {
            val dialog = LocationDetailsDialog()
            val bundle = Bundle()
            bundle.putParcelable(LOCATION, location)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Kept only in memory, not in arguments. After the dialog is recreated it is null, so Route
     * just dismisses.
     */
    var listener: LocationDetailsDialogClickListener? = null

    override fun getTheme(): Int = R.style.BaseDialogTheme

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.dialog_office_details,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let {
            val location: HospitalLocation? = it.getParcelable(LOCATION)
            // Null when the argument is missing. The texts then keep their layout contents, and
            // tapping the phone number does nothing.
            val number: Uri? = location?.let {
                requireView().findViewById<TextView>(R.id.tvLocationInfo).text =
                    "${location.name} \n\n${location.region}, ${location.city}, ${location.address}  \n\n${location.orientr} \n\n"
                requireView().findViewById<TextView>(R.id.tvPhoneNumber).text =
                    "${location.tel}"
                Uri.parse("tel:${location.tel}")
            }


            requireView().findViewById<TextView>(R.id.tvPhoneNumber).setOnClickListener {
                if (number != null) {
                    // ACTION_DIAL opens the dialer with the number filled in and places no call,
                    // so no call permission is involved.
                    val intent = Intent(Intent.ACTION_DIAL, number)

                    startActivity(intent)
                }

            }

            requireView().findViewById<TextView>(R.id.btnRoute).setOnClickListener {
                // The location may be null here; the listener is called before dismiss.
                listener?.onRoute(location)
                dismiss()
            }
        }
    }

    interface LocationDetailsDialogClickListener {
        fun onRoute(item: HospitalLocation?)
    }
}
