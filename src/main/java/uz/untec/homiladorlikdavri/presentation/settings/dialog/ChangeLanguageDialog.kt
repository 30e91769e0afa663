/*
 * Shows a dialog for picking Uzbek or Russian. It highlights the language stored in
 * Preferences.language and passes a tap to SettingsViewModel before closing. The view model is
 * fetched in onCreate from the host activity's provider, so it exists before onViewCreated wires
 * the buttons. It is the same instance any other caller using that activity's provider receives,
 * so it outlives this dialog.
 */
package uz.untec.homiladorlikdavri.presentation.settings.dialog

import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.presentation.settings.SettingsViewModel

class ChangeLanguageDialog : DialogFragment() {

    lateinit var viewModel: SettingsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // activity!! throws if the dialog is created while detached; scoping the view model to the
        // activity rather than this fragment is what lets the choice reach other users of it.
        val activity = activity!!
        viewModel = ViewModelProviders.of(activity).get(SettingsViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_change_language, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true

        // Taps on the outer container close the dialog; the buttons handle their own clicks, so
        // this catches only taps that miss them.
        view.findViewById<FrameLayout>(R.id.flContainerDialog).setOnClickListener {
            dismiss()
        }

        val lang = Preferences.language
        // Only "uz" and "ru" are highlighted, and any other stored value leaves both buttons
        // styled by the layout. backgroundTintList on a View needs API 21, and the text colour
        // change sits inside the same check, so below Lollipop neither button is highlighted.
        when (lang) {
            "uz" -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.findViewById<TextView>(R.id.btnUzbek).backgroundTintList =
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                context!!,
                                R.color.colorPrimary
                            )
                        )
                    view.findViewById<TextView>(R.id.btnUzbek)
                        .setTextColor(ContextCompat.getColor(context!!, R.color.white))
                }
            }
            "ru" -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.findViewById<TextView>(R.id.btnRussian).backgroundTintList =
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                context!!,
                                R.color.colorPrimary
                            )
                        )
                    view.findViewById<TextView>(R.id.btnRussian)
                        .setTextColor(ContextCompat.getColor(context!!, R.color.white))
                }
            }
        }

        // The current language is not compared first, so tapping the already active one still
        // calls the view model before dismissing.
        view.findViewById<TextView>(R.id.btnUzbek).setOnClickListener {
            viewModel.btnUzbekSelected()
            dismiss()
        }
        view.findViewById<TextView>(R.id.btnRussian).setOnClickListener {
            viewModel.btnRussianSelected()
            dismiss()
        }
    }

    /**
     * Supplies the dialog style; ChangeMainGirlDialog uses the same one.
     */
    override fun getTheme(): Int {
        return R.style.ChangeLangDialog
    }

}
