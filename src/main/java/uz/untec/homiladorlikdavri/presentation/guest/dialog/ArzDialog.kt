/*
 * Shows a dialog with one text field. On submit, non-empty text goes to the listener and the
 * llArzPanel section is swapped for llThanksPanel; empty text instead sets an error on the field.
 * The status and navigation bars are tinted grey on Lollipop and above, getTheme supplies the
 * dialog style, and tvOk dismisses the dialog.
 */
package uz.untec.homiladorlikdavri.presentation.guest.dialog

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.util.LinkerTextView

/**
 * The listener is not saved with the fragment: a dialog the system brings back after a rotation
 * or a restore gets it again from its host.
 */
class ArzDialog(var listener: Listener? = null) : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // statusBarColor and navigationBarColor exist on Window only from API 21, hence the
        // version check. The safe calls skip the tint while dialog or its window is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog?.window?.statusBarColor = ResourcesCompat.getColor(
                resources,
                R.color.grey_92,
                null
            )
            dialog?.window?.navigationBarColor = ResourcesCompat.getColor(
                resources,
                R.color.grey_92,
                null
            )

        }
        return inflater.inflate(R.layout.dialog_arz, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<LinkerTextView>(R.id.discriptionText).setLinedText(context?.getString(R.string.chora_qollaymiz))

        requireView().findViewById<TextView>(R.id.tvArzQilish).setOnClickListener {
            val arz = requireView().findViewById<EditText>(R.id.etArzmatni)
            // The text is checked as is, without trimming, so input of only spaces counts as
            // non-empty and is passed to the listener.
            if (arz.text.toString().isNotEmpty()) {
                // With no listener attached, the text is dropped, yet the panels below still
                // switch.
                listener?.arzText(arz.text.toString())
                requireView().findViewById<LinearLayout>(R.id.llArzPanel).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llThanksPanel).visibility =
                    View.VISIBLE
            } else {
                arz.error = requireContext().getString(R.string.field_empty)
            }
        }

        requireView().findViewById<TextView>(R.id.tvOk).setOnClickListener {
            dismiss()
        }
    }

    override fun getTheme(): Int {
        return R.style.TransparentDialog
    }

    interface Listener {
        fun arzText(string: String)
    }
}
