/*
 * Builds the "others" menu screen, showing a fixed version label and making each row open its own
 * activity. The maternity row and its divider line are shown only when the application reports the
 * Uzbek edition, and both are removed otherwise.
 */
package uz.untec.homiladorlikdavri.presentation.other

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication
import uz.untec.homiladorlikdavri.presentation.hospitals.HospitalLocationsActivity
import uz.untec.homiladorlikdavri.presentation.hotlines.HotlinesActivity
import uz.untec.homiladorlikdavri.presentation.settings.SettingsActivity
import uz.untec.toolkit.base.BaseFragment

class OthersFragment : BaseFragment() {

    /**
     * Supplies the layout resource id for this screen.
     */
    override fun getLayout(): Int = R.layout.fragment_others

    /**
     * Left empty because this screen holds no view model and only starts other activities.
     */
    override fun initViewModels(savedInstanceState: Bundle?) {

    }

    override fun init(view: View, savedInstanceState: Bundle?) {
        // Shows a literal version string rather than reading it from the package.
        requireView().findViewById<TextView>(R.id.tvVersion).text = "2.5.2"
        requireView().findViewById<LinearLayout>(R.id.llSettings).setOnClickListener {
            startActivity(Intent(activity!!, SettingsActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.llCalls).setOnClickListener {
            startActivity(Intent(requireActivity(), HotlinesActivity::class.java))
        }

        val llMaternity = requireView().findViewById<LinearLayout>(R.id.llMaternity)
        // GONE rather than INVISIBLE, so the row takes no space outside the Uzbek edition.
        llMaternity.visibility =
            if (HomiladorlikDavriApplication.isUzbekEdition()) View.VISIBLE else View.GONE
        val lineMaternity = requireView().findViewById<View>(R.id.lineMaternity)
        // The divider uses the same check, so it is hidden together with its row.
        lineMaternity.visibility =
            if (HomiladorlikDavriApplication.isUzbekEdition()) View.VISIBLE else View.GONE

        // The listener is attached even when the row is GONE, but a hidden row cannot be tapped.
        requireView().findViewById<LinearLayout>(R.id.llMaternity).setOnClickListener {
            startActivity(Intent(requireActivity(), HospitalLocationsActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.llManyQuestions).setOnClickListener {
        }

    }

}
