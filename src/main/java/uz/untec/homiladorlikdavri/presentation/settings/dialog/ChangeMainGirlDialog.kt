/*
 * Lets the user choose between the default and Muslim modes, stored as a GirlMode code in
 * Preferences.girlMode. The mode field is a pending choice: it starts from the stored value, and
 * image taps change only it and the two frame highlights. Nothing is written until the tvGirlType
 * text is tapped. If the value changed, it is saved and MainActivity starts in a fresh task,
 * rebuilding the app under the new mode.
 */
package uz.untec.homiladorlikdavri.presentation.settings.dialog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.presentation.main.MainActivity

class ChangeMainGirlDialog : DialogFragment() {


    /**
     * Overwritten from Preferences in every onViewCreated, so the DEFAULT initialiser only holds
     * before the view exists; it is not kept in the saved state, so an unconfirmed choice is lost
     * on recreation.
     */
    var mode: Int = GirlMode.DEFAULT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_change_girl, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true
        view.findViewById<FrameLayout>(R.id.flContainerDialog).setOnClickListener {
            dismiss()
        }

        mode = Preferences.girlMode
        // A stored code that is neither DEFAULT nor MUSLIM leaves both frames as the layout draws
        // them, while mode keeps that code, so confirming without a tap just dismisses.
        if (mode == GirlMode.DEFAULT) {
            view.findViewById<ImageView>(R.id.ivDefaultMode)
                .setImageResource(R.drawable.shape_active_girl_frame)
            view.findViewById<ImageView>(R.id.ivMuslimMode)
                .setImageResource(R.drawable.shape_deactive_girl_frame)
        } else if (mode == GirlMode.MUSLIM) {
            view.findViewById<ImageView>(R.id.ivDefaultMode)
                .setImageResource(R.drawable.shape_deactive_girl_frame)
            view.findViewById<ImageView>(R.id.ivMuslimMode)
                .setImageResource(R.drawable.shape_active_girl_frame)
        }

        // Image taps only move the pending choice and swap the active and inactive frames; the
        // preference stays untouched until confirmation.
        view.findViewById<ImageView>(R.id.ivDefaultMode).setOnClickListener {
            mode = GirlMode.DEFAULT

            view.findViewById<ImageView>(R.id.ivDefaultMode)
                .setImageResource(R.drawable.shape_active_girl_frame)
            view.findViewById<ImageView>(R.id.ivMuslimMode)
                .setImageResource(R.drawable.shape_deactive_girl_frame)
        }

        view.findViewById<ImageView>(R.id.ivMuslimMode).setOnClickListener {

            mode = GirlMode.MUSLIM

            view.findViewById<ImageView>(R.id.ivDefaultMode)
                .setImageResource(R.drawable.shape_deactive_girl_frame)
            view.findViewById<ImageView>(R.id.ivMuslimMode)
                .setImageResource(R.drawable.shape_active_girl_frame)
        }

        view.findViewById<TextView>(R.id.tvGirlType).setOnClickListener {
            // Confirming the stored value only closes the dialog; otherwise the new code is saved
            // before the restart intent is sent.
            if (mode == Preferences.girlMode) {
                dismiss()
            } else {
                Preferences.girlMode = mode
                dismiss()
                // Restart app
                val i = Intent(activity, MainActivity::class.java)
                // dismiss only schedules the fragment's removal, so it is still attached for
                // startActivity; NEW_TASK with CLEAR_TASK removes every activity in the current
                // task and makes MainActivity the new root.
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(i)
                //finish current activity
                activity?.finish()
            }
        }
    }

    override fun getTheme(): Int {
        return R.style.ChangeLangDialog
    }
}
