/*
 * Runs the six-step intro flow as a ViewPager2 whose pages change only through events from
 * IntroPageViewModel. nextClicked and prevClicked move the pager one page forward or back. The
 * back button also steps back. openMainPage ends the flow: it records Preferences.dataFilled,
 * starts MainActivity in a fresh task and finishes this activity.
 */
package uz.untec.homiladorlikdavri.presentation.intro

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import kotlinx.android.synthetic.main.activity_intro_page.*
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.presentation.intro.data.LastDayOfPeriodFragment
import uz.untec.homiladorlikdavri.presentation.intro.data.MonthlyPeriodFragment
import uz.untec.homiladorlikdavri.presentation.intro.data.SelectPregnancyTypeFragment
import uz.untec.homiladorlikdavri.presentation.intro.data.UserBirthdayInfoFragment
import uz.untec.homiladorlikdavri.presentation.intro.info.FirstIntroInfoPageFragment
import uz.untec.homiladorlikdavri.presentation.intro.info.SecondIntroInfoPageFragment
import uz.untec.homiladorlikdavri.presentation.main.MainActivity

class IntroPageActivity : BaseActivity() {
    private lateinit var guidePagerAdapter: GuidePagerAdapter
    lateinit var viewModel: IntroPageViewModel
    override fun getLayout() = R.layout.activity_intro_page

    override fun init(savedInstanceState: Bundle?) {
        setStatusBarColorLightTheme(Color.WHITE)
        // Scoped to this activity, so the instance lives across configuration changes along with
        // the observers registered below.
        viewModel = ViewModelProvider(this).get(IntroPageViewModel::class.java)
        guidePagerAdapter = GuidePagerAdapter(this)


        viewpager.apply {
            adapter = guidePagerAdapter
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            // Swiping is off, so the pages cannot be skipped; moving between them depends on the
            // view model events and the back button.
            isUserInputEnabled = false
            (viewpager.getChildAt(0) as RecyclerView).overScrollMode = View.OVER_SCROLL_NEVER
        }


        viewModel.nextClicked.observe(this, {
            viewpager.setCurrentItem(viewpager.currentItem + 1, true)
        })

        viewModel.prevClicked.observe(this, {
            viewpager.setCurrentItem(viewpager.currentItem - 1, true)
        })

        viewModel.openMainPage.observe(this, {
            Preferences.dataFilled = true
            val intent = Intent(this, MainActivity::class.java)
            // CLEAR_TASK together with NEW_TASK drops the intro from the back stack, so pressing
            // back in MainActivity cannot return here.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        })

    }

    /**
     * Maps pager positions 0 to 5 to the two info pages, then the four data-entry pages in order.
     * getItemCount must stay equal to the number of when branches: a count above six makes
     * createFragment reach the else branch and throw.
     */
    class GuidePagerAdapter(fragment: FragmentActivity) : FragmentStateAdapter(fragment) {

        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> FirstIntroInfoPageFragment()
                1 -> SecondIntroInfoPageFragment()
                2 -> SelectPregnancyTypeFragment()
                3 -> LastDayOfPeriodFragment()
                4 -> UserBirthdayInfoFragment()
                5 -> MonthlyPeriodFragment()
                else -> {
                    throw IllegalStateException()
                }
            }
        }

        override fun getItemCount() = 6
    }


    /**
     * Back steps one page at a time through the intro. Only on the first page does the default
     * behaviour run and leave the activity.
     */
    override fun onBackPressed() {
        if (viewpager.currentItem == 0) {
            super.onBackPressed()
        } else {
            viewpager.setCurrentItem(viewpager.currentItem - 1, true)
        }
    }
}
