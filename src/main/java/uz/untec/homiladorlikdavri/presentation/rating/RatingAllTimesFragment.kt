/*
 * Shows the all-time rating list. It reads RatingViewModel from the hosting activity, so it sees
 * the listAll that the activity fills through loadAll. Tapping a user opens GuestActivity for that
 * user.
 */
package uz.untec.homiladorlikdavri.presentation.rating

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.fragment_all_time_rating.*
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto
import uz.untec.homiladorlikdavri.presentation.guest.GuestActivity
import uz.untec.homiladorlikdavri.presentation.rating.adapter.RatingAdapter
import uz.untec.homiladorlikdavri.util.LinearManagerWithOutEx
import uz.untec.toolkit.base.BaseFragment
import uz.untec.toolkit.extensions.gone

class RatingAllTimesFragment : BaseFragment() {

    lateinit var viewModel: RatingViewModel

    lateinit var adapter: RatingAdapter

    override fun getLayout(): Int = R.layout.fragment_all_time_rating

    override fun initViewModels(savedInstanceState: Bundle?) {
        // Needs the fragment to be attached, because activity!! throws otherwise. The activity
        // scope is what makes this instance shared with RatingActivity.
        viewModel = ViewModelProvider(activity!!).get(RatingViewModel::class.java)
    }

    override fun init(view: View, savedInstanceState: Bundle?) {
        adapter = RatingAdapter(object : RatingAdapter.Listener {
            override fun userSelected(userMinimalDto: UserMinimalDto) {
                startActivity(GuestActivity.getInstance(activity!!, userMinimalDto))
            }

        }, goldPostions = 9)

        rvAllRating.apply {
            layoutManager = LinearManagerWithOutEx(context)
            adapter = this@RatingAllTimesFragment.adapter
        }

        // Bound to the view lifecycle, so the observer is dropped with the view. Each emission
        // replaces the adapter data and hides the loading indicator.
        viewModel.listAll.observe(viewLifecycleOwner, {
            adapter.setData(it)
            pbLoading.gone()
        })
    }

}
