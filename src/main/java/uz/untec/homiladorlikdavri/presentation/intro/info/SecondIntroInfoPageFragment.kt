/*
 * Shows the second intro information page. It follows the pattern of the first page but adds a
 * back arrow: ivNext fires nextClicked and ivBack fires prevClicked on the IntroPageViewModel
 * shared through the activity. The title and info text are then animated into view in order.
 */
package uz.untec.homiladorlikdavri.presentation.intro.info

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.presentation.intro.IntroPageViewModel
import uz.untec.homiladorlikdavri.util.AnimationTemplateUtils
import uz.untec.toolkit.base.BaseFragment

class SecondIntroInfoPageFragment : BaseFragment() {


    lateinit var viewModel: IntroPageViewModel
    override fun getLayout() = R.layout.fragment_second_intro_page

    override fun initViewModels(savedInstanceState: Bundle?) {
        // Taken from the activity's ViewModelProvider, so these events reach the same instance
        // that the other intro pages use.
        viewModel = ViewModelProvider(requireActivity()).get(IntroPageViewModel::class.java)
    }

    override fun init(view: View, savedInstanceState: Bundle?) {

        requireView().findViewById<ImageView>(R.id.ivNext).setOnClickListener {
            viewModel.nextClicked.call()
        }
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            viewModel.prevClicked.call()
        }
        AnimationTemplateUtils.animateStepByStepTranslationVisible(arrayOf(
            requireView().findViewById<TextView>(
                R.id.tvTitle
            ),
            requireView().findViewById<TextView>(
                R.id.tvInfo
            )
        ))

    }
}
