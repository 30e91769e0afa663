/*
 * Shows the result of the weight check from four values passed in its arguments Bundle: the result
 * type, the expected weight, the difference and the level. getInstance writes these under the
 * companion keys and init reads them back, so this fragment should be created through getInstance.
 * The type chooses the header and info texts and, for NORMAL, removes the numeric rows. The level
 * chooses the icon and the color of the difference text. Both back controls go back through the
 * activity.
 */
package uz.untec.homiladorlikdavri.presentation.tests.controlweight

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import uz.untec.homiladorlikdavri.R
import uz.untec.toolkit.base.BaseFragment
import uz.untec.toolkit.extensions.gone

class ResultControlWeightFragment : BaseFragment() {
    override fun getLayout(): Int = R.layout.fragment_result_test_control_weight

    /**
     * The image and the text both act as the same back control.
     */
    override fun init(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<TextView>(R.id.tvBack).setOnClickListener {
            activity?.onBackPressed()
        }
        // With no arguments, the layout keeps its default texts. If TYPE or LEVEL is missing, the
        // cast of null to a non-null enum throws.
        arguments?.let { args ->
            val kg = getString(R.string.kg)
            val normalWeight = args.getFloat(NORMAL_WEIGHT)
            val differentWeight = args.getFloat(DIFFERENT_WEIGHT)
            val type = args.getSerializable(TYPE) as ControlWeightType

            when (type) {
                // A normal result has no difference to show, so the error and expected weight rows
                // are passed to gone().
                ControlWeightType.NORMAL -> {
                    requireView().findViewById<TextView>(R.id.tvResult).text =
                        getString(R.string.test_normal_weight_header)
                    requireView().findViewById<TextView>(R.id.tvInfoWeight).text =
                        getString(R.string.test_normal_weight_info)
                    requireView().findViewById<TextView>(R.id.tvErrorWeight).gone()
                    requireView().findViewById<TextView>(R.id.tvNormalWeight).gone()
                    requireView().findViewById<TextView>(R.id.tvResultNormalWeight).gone()
                    requireView().findViewById<TextView>(R.id.tvResultErrorWeight).gone()
                }
                // The difference and the expected weight are shown as plain float text followed by
                // the kg string, for example "1.25 kg".
                ControlWeightType.EXCESS -> {
                    requireView().findViewById<TextView>(R.id.tvInfoWeight).text =
                        getString(R.string.test_excess_weight_info)
                    requireView().findViewById<TextView>(R.id.tvResult).text =
                        getString(R.string.test_excess_weight_header)
                    requireView().findViewById<TextView>(R.id.tvErrorWeight).text =
                        getString(R.string.test_excess_weight)
                    requireView().findViewById<TextView>(R.id.tvResultErrorWeight).text =
                        "$differentWeight $kg"
                    requireView().findViewById<TextView>(R.id.tvResultNormalWeight).text =
                        "$normalWeight $kg"
                }
                // Same rows as EXCESS, with the lack texts.
                ControlWeightType.LACK -> {
                    requireView().findViewById<TextView>(R.id.tvInfoWeight).text =
                        getString(R.string.test_lack_weight_info)
                    requireView().findViewById<TextView>(R.id.tvErrorWeight).text =
                        getString(R.string.test_lack_weight)
                    requireView().findViewById<TextView>(R.id.tvResult).text =
                        getString(R.string.test_lack_weight_header)
                    requireView().findViewById<TextView>(R.id.tvResultErrorWeight).text =
                        "$differentWeight $kg"
                    requireView().findViewById<TextView>(R.id.tvResultNormalWeight).text =
                        "$normalWeight $kg"
                }
            }

            val level = args.getSerializable(LEVEL) as ControlWeightLevel
            // The level is applied after the type, so for NORMAL it still sets the icon and the
            // color of a row that was already passed to gone().
            when (level) {
                // FINE changes only the icon; the difference text keeps the color from the layout.
                ControlWeightLevel.FINE -> {
                    requireView().findViewById<ImageView>(R.id.ivInfoWeight)
                        .setImageResource(R.drawable.ic_best_weight)
                }
                ControlWeightLevel.GOOD -> {
                    requireView().findViewById<ImageView>(R.id.ivInfoWeight)
                        .setImageResource(R.drawable.ic_weight_control_good)
                    requireView().findViewById<TextView>(R.id.tvResultErrorWeight)
                        .setTextColor(ContextCompat.getColor(requireContext(),R.color.green_8b))
                }
                ControlWeightLevel.NORMAL -> {
                    requireView().findViewById<ImageView>(R.id.ivInfoWeight)
                        .setImageResource(R.drawable.ic_medium_weight)
                    requireView().findViewById<TextView>(R.id.tvResultErrorWeight)
                        .setTextColor(ContextCompat.getColor(requireContext(),R.color.yellow_ff))
                }
                ControlWeightLevel.BAD -> {
                    requireView().findViewById<ImageView>(R.id.ivInfoWeight)
                        .setImageResource(R.drawable.ic_weight_control_bad)
                    requireView().findViewById<TextView>(R.id.tvResultErrorWeight)
                        .setTextColor(ContextCompat.getColor(requireContext(),R.color.orange_fb))
                }
                ControlWeightLevel.VERY_BAD -> {
                    requireView().findViewById<ImageView>(R.id.ivInfoWeight)
                        .setImageResource(R.drawable.ic_bad_weight)
                    requireView().findViewById<TextView>(R.id.tvResultErrorWeight)
                        .setTextColor(ContextCompat.getColor(requireContext(),R.color.red_f4))
                }
            }
        }
    }

    /**
     * Nothing to set up here: all the data comes from the arguments.
     */
    override fun initViewModels(savedInstanceState: Bundle?) {

    }

    /**
     * These keys are shared by getInstance and init; renaming one on only one side would break the
     * read in init.
     */
    companion object {
        const val NORMAL_WEIGHT = "NORMAL_WEIGHT"
        const val DIFFERENT_WEIGHT = "DIFFERENT_WEIGHT"
        const val TYPE = "TYPE"
        const val LEVEL = "LEVEL"

        /**
         * Both enums go in as Serializable and the weights as floats, matching the getSerializable
         * and getFloat reads in init.
         */
        fun getInstance(
            type: ControlWeightType, normalWeight: Float,
            differentWeight: Float, level: ControlWeightLevel
        ) =
            ResultControlWeightFragment().apply {
                val args = Bundle()
                args.putFloat(NORMAL_WEIGHT, normalWeight)
                args.putFloat(DIFFERENT_WEIGHT, differentWeight)
                args.putSerializable(TYPE, type)
                args.putSerializable(LEVEL, level)
                arguments = args
            }
    }
}
