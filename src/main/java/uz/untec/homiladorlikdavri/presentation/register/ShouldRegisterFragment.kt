/*
 * Shows a screen that prompts the user to register and reflects whether a login is in progress.
 * Tapping the register row fires the shared MainViewModel's registration-dialog event. The
 * loadingLogin LiveData swaps a progress bar for the next arrow. init reads viewModel, so
 * initViewModels must assign it first, or the lateinit access throws.
 */
package uz.untec.homiladorlikdavri.presentation.register

import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider

import kotlinx.android.synthetic.main.fragment_should_login.view.*

import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.presentation.main.MainViewModel
import uz.untec.homiladorlikdavri.presentation.settings.dialog.GirlMode
import uz.untec.homiladorlikdavri.util.AnimationTemplateUtils
import uz.untec.toolkit.base.BaseFragment
import uz.untec.toolkit.extensions.gone
import uz.untec.toolkit.extensions.show

class ShouldRegisterFragment : BaseFragment(){
    lateinit var viewModel: MainViewModel
    override fun initViewModels(savedInstanceState: Bundle?) {
        // The ViewModel is scoped to the host activity, so this fragment shares one MainViewModel
        // instance with the activity and its other fragments.
        viewModel = ViewModelProvider(activity!!).get(MainViewModel::class.java)
    }
    override fun getLayout(): Int = R.layout.fragment_should_login

    override fun init(view: View, savedInstanceState: Bundle?) {
        requireView().llRegister.setOnClickListener {
            viewModel.openGmailRegistrationDialog.call()
        }
        // Observing with viewLifecycleOwner drops the observer when this fragment's view is
        // destroyed.
        viewModel.loadingLogin.observe(viewLifecycleOwner){
            if(it){
                requireView().pbLoading.show()
                requireView().ivNext.gone()
            }else{
                requireView().pbLoading.gone()
                requireView().ivNext.show()
            }
        }
        AnimationTemplateUtils.animateStepByStepTranslationVisible(arrayOf<View>(
            requireView().tvTitle,
            requireView().tvInfo
        ))
        // The stored girl mode picks the banner: MUSLIM gets its own image, and every other mode
        // gets the default banner.
        if(Preferences.girlMode == GirlMode.MUSLIM){
            requireView().ivInfoImage.setImageResource(R.drawable.ic_register_muslim)
        }else{
            requireView().ivInfoImage.setImageResource(R.drawable.il_registration_banner)
        }
    }
}
