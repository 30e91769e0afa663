/*
 * Shows the list of all questions with pull-to-refresh, load-more paging and an entry animation
 * the first time rows appear. Data flows from AllQuestionsViewModel.listToDraw into
 * QuestionAdapter.setData, while single-row changes arrive as positions through updateItem and
 * removeItem. The activity-scoped MainQuestionsViewModel receives scroll deltas and reports tab
 * selection back to this screen. App-wide eventMessages drive block, delete, update and refresh
 * actions. init reads both view models, so initViewModels must set them first.
 */
package uz.untec.homiladorlikdavri.presentation.questions.allquestions

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto
import uz.untec.homiladorlikdavri.presentation.BlockedQuestion
import uz.untec.homiladorlikdavri.presentation.DeletedQuestion
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication
import uz.untec.homiladorlikdavri.presentation.RefreshMainQuestions
import uz.untec.homiladorlikdavri.presentation.UpdateQuestion
import uz.untec.homiladorlikdavri.presentation.detailquestion.QuestionDetailActivity
import uz.untec.homiladorlikdavri.presentation.guest.GuestActivity
import uz.untec.homiladorlikdavri.presentation.questions.MainQuestionsViewModel
import uz.untec.homiladorlikdavri.presentation.questions.adapter.QuestionAdapter
import uz.untec.homiladorlikdavri.presentation.questions.model.TypesQuestionScreen
import uz.untec.homiladorlikdavri.util.LinearManagerWithOutEx
import uz.untec.homiladorlikdavri.utilads.AdMobLoader
import uz.untec.toolkit.base.BaseFragment

class AllQuestionsListFragment : BaseFragment() {

    override fun getLayout(): Int {
        return R.layout.fragment_question_list
    }

    lateinit var viewModel: AllQuestionsViewModel
    lateinit var activityViewModel: MainQuestionsViewModel
    lateinit var adapter: QuestionAdapter
    lateinit var adMobLoader: AdMobLoader

    override fun initViewModels(savedInstanceState: Bundle?) {
        // Scoped to the activity so this fragment shares tab and scroll state with the host; the
        // second model is scoped to this fragment alone.
        activityViewModel = ViewModelProvider(activity!!).get(MainQuestionsViewModel::class.java)
        viewModel = ViewModelProvider(this).get(AllQuestionsViewModel::class.java)
    }

    override fun init(view: View, savedInstanceState: Bundle?) {
        // Built before the adapter, which receives it, and released in onDestroy.
        adMobLoader = AdMobLoader(requireContext(), true)
        adapter =
            QuestionAdapter(object : QuestionAdapter.Listener {
                override fun onQuestionClicked(questionDto: QuestionDto) {
                    startActivity(
                        QuestionDetailActivity.getInstance(
                            activity!!,
                            questionDto,
                            TypesQuestionScreen.ALL
                        )
                    )
                }

                override fun onLoadMore() {
                    // Requests the next page; the longer list comes back through listToDraw.
                    viewModel.loadMore()
                }

                override fun openGuest(userMinimalDto: UserMinimalDto) {
                    startActivity(
                        GuestActivity.getInstance(
                            activity!!,
                            userMinimalDto
                        )
                    )
                }
            }, adMobLoader)

        // Change animations are disabled below, so notifyItemChanged from updateItem redraws a row
        // without a cross-fade.
        requireView().findViewById<RecyclerView>(R.id.rvQuestions).apply {
            adapter = this@AllQuestionsListFragment.adapter
            layoutManager = LinearManagerWithOutEx(context, RecyclerView.VERTICAL, false)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Forwarded on every scroll; dy is positive when the list moves toward later
                    // items and negative back toward the top.
                    activityViewModel.itemsScrolled(dy)
                    super.onScrolled(recyclerView, dx, dy)
                }
            })
        }

        // Three identical colours keep the spinner a single colour through its whole cycle.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swRefresh)
            .setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary
            )
        requireView().findViewById<SwipeRefreshLayout>(R.id.swRefresh).apply {
            setOnRefreshListener {
                // The spinner is switched off again only through the refreshing observer below.
                viewModel.refreshList()
            }
        }

        viewModel.refreshing.observe(this) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swRefresh).isRefreshing = it
        }

        // The old count is read before setData so the check can tell a first fill apart from a
        // later page.
        viewModel.listToDraw.observe(this) {
            val oldCount = adapter.itemCount

            // For example, going from 0 to 20 rows plays the fall-down animation, while a
            // load-more from 20 to 40 does not.
            if (oldCount == 0) {
                val controller = AnimationUtils.loadLayoutAnimation(
                    context,
                    R.anim.layout_animation_faldown
                )
                requireView().findViewById<RecyclerView>(R.id.rvQuestions).layoutAnimation =
                    controller
            }

            adapter.setData(it)
            // The animation controller is kept on the view after the first fill, so oldCount == 0
            // alone decides whether it plays again.
            if (oldCount == 0 && requireView().findViewById<RecyclerView>(R.id.rvQuestions).layoutAnimation != null) {
                requireView().findViewById<RecyclerView>(R.id.rvQuestions)
                    .scheduleLayoutAnimation()
            }
        }

        // selectedTab emits for every tab, and only ALL concerns this screen.
        activityViewModel.selectedTab.observe(this) {
            if (it.typesQuestionScreen == TypesQuestionScreen.ALL)
                viewModel.selectedThisScreen()
        }

        viewModel.updateItem.observe(this) {
            // it is a row index into the adapter's current data.
            adapter.notifyItemChanged(it)
        }

        viewModel.removeItem.observe(this) {
            adapter.notifyItemRemoved(it)
        }

        // Events of any other type are ignored by this screen.
        HomiladorlikDavriApplication.eventMessages.observe(this) {
            when (it) {
                is BlockedQuestion -> viewModel.blockedQuestion(it.questionId)
                is DeletedQuestion -> viewModel.deletedQuestion(it.questionId)
                is UpdateQuestion -> viewModel.updateQuestion(it.questionId, it.count)
                is RefreshMainQuestions -> {
                    // Scrolls to the top first, so the refreshed list is shown from its first row.
                    requireView().findViewById<RecyclerView>(R.id.rvQuestions).smoothScrollToPosition(0)
                    viewModel.refreshList()
                }
            }
        }
    }

    override fun onDestroy() {
        // Releases the ad loader while the fragment is still valid, before the base class tears it
        // down.
        adMobLoader.destroy()
        super.onDestroy()
    }
}
