/*
 * Shows the first intro information page. Tapping the ivNext arrow fires nextClicked on the
 * IntroPageViewModel shared through the activity, and the title and info text are animated into
 * view one after the other. The page has no back control, so it never fires prevClicked.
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

class FirstIntroInfoPageFragment : BaseFragment() {


    lateinit var viewModel: IntroPageViewModel
    override fun getLayout() = R.layout.fragment_first_intro_info_page

    override fun initViewModels(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(requireActivity()).get(IntroPageViewModel::class.java)
    }

    override fun init(view: View, savedInstanceState: Bundle?) {

        requireView().findViewById<ImageView>(R.id.ivNext).setOnClickListener {
            viewModel.nextClicked.call()
        }

        // The order of the array sets the order of the animation, so tvTitle appears before
        // tvInfo.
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
