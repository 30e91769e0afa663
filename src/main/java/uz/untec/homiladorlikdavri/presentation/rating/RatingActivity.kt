/*
 * Hosts a two-page ViewPager2, with the month rating on page 0 and the all-time rating on page 1.
 * The two tab buttons move the pager. A page-change callback highlights the button for the
 * selected page and clears the other one. Selecting page 1 also asks the shared RatingViewModel to
 * load the all-time list. The callback is registered in init and unregistered in onDestroy.
 */
package uz.untec.homiladorlikdavri.presentation.rating

import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import kotlinx.android.synthetic.main.activity_rating.*
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity

class RatingActivity : BaseActivity() {

    lateinit var viewModel: RatingViewModel

    lateinit var vpCallBack: ViewPager2.OnPageChangeCallback

    override fun init(savedInstanceState: Bundle?) {
        setStatusBarColorLightTheme(Color.WHITE)
        // Scoped to this activity, so fragments that call ViewModelProvider(activity) receive this
        // same instance and its LiveData.
        viewModel = ViewModelProvider(this).get(RatingViewModel::class.java)



        pager.adapter = RatingCollectionAdapter(this)
        pager.orientation = ViewPager2.ORIENTATION_HORIZONTAL

        tvMonthRatingBtn.setOnClickListener {
            pager.setCurrentItem(0, true)
        }
        tvAllRatingBtn.setOnClickListener {
            pager.setCurrentItem(1, true)
        }

        vpCallBack = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                when (position) {
                    0 -> {
                        tvMonthRatingBtn.background =
                            ResourcesCompat.getDrawable(resources, R.drawable.shape_blue_background, null)
                        tvAllRatingBtn.background = null

                    }
                    1 -> {
                        tvAllRatingBtn.background =
                            ResourcesCompat.getDrawable(resources, R.drawable.shape_blue_background, null)
                        tvMonthRatingBtn.background = null
                        // Runs every time page 1 becomes selected, not only the first time, so
                        // each visit to that page starts a new load.
                        viewModel.loadAll()
                    }
                }
            }
        }

        pager.registerOnPageChangeCallback(vpCallBack)

        ivBack.setOnClickListener { onBackPressed() }
    }

    override fun getLayout() = R.layout.activity_rating

    override fun onDestroy() {
        // Unregistered before super.onDestroy so the pager no longer holds the callback, which
        // references this activity's views and view model.
        pager?.unregisterOnPageChangeCallback(vpCallBack)

        super.onDestroy()
    }

    /**
     * Positions 0 and 1 must match the indices used by the tab buttons and the callback. With
     * getItemCount at 2, the throwing branch is reached only for a position outside that range.
     */
    class RatingCollectionAdapter(activity: AppCompatActivity) : FragmentStateAdapter(activity) {
        override fun getItemCount(): Int = 2

        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> RatingMonthFragment()
                1 -> RatingAllTimesFragment()
                else -> throw IllegalStateException()
            }
        }
    }

}
