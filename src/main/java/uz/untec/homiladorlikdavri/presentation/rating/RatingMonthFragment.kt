/*
 * Shows the monthly rating list. The fragment shares the activity-scoped RatingViewModel, fills a
 * RatingAdapter from its listMonth data and opens the guest screen for a tapped user. init relies
 * on viewModel having been set by initViewModels, and the first list it receives hides the loading
 * spinner.
 */
package uz.untec.homiladorlikdavri.presentation.rating

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto
import uz.untec.homiladorlikdavri.presentation.guest.GuestActivity
import uz.untec.homiladorlikdavri.presentation.rating.adapter.RatingAdapter
import uz.untec.homiladorlikdavri.util.LinearManagerWithOutEx
import uz.untec.toolkit.base.BaseFragment
import uz.untec.toolkit.extensions.gone

class RatingMonthFragment : BaseFragment() {

    lateinit var viewModel: RatingViewModel
    lateinit var adapter: RatingAdapter

    override fun getLayout(): Int = R.layout.fragment_month_time_rating

    override fun initViewModels(savedInstanceState: Bundle?) {
        // Scoped to the activity, so every fragment of that activity gets the same RatingViewModel
        // and the lists it has already loaded.
        viewModel = ViewModelProvider(activity!!).get(RatingViewModel::class.java)
    }

    override fun init(view: View, savedInstanceState: Bundle?) {
        // The trailing 2 is goldPostions: positions 0 to 2, shown as places 1 to 3, get the gold
        // colours.
        adapter = RatingAdapter(object : RatingAdapter.Listener {
            override fun userSelected(userMinimalDto: UserMinimalDto) {
                startActivity(GuestActivity.getInstance(activity!!, userMinimalDto))
            }
        }, 2)
        requireView().findViewById<RecyclerView>(R.id.rvMonthRating).layoutManager = LinearManagerWithOutEx(requireView().findViewById<RecyclerView>(R.id.rvMonthRating).context)
        requireView().findViewById<RecyclerView>(R.id.rvMonthRating).adapter = adapter

        // Observing with viewLifecycleOwner ties updates to this view's lifetime, and LiveData
        // replays the latest list, so a recreated view fills at once from data already loaded.
        viewModel.listMonth.observe(viewLifecycleOwner, Observer {
            adapter.setData(it)
            requireView().findViewById<ProgressBar>(R.id.pbLoading).gone()
        })
    }
}
