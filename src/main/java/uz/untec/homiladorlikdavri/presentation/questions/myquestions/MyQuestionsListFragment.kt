/*
 * Shows the question list in a RecyclerView and lets MyQuestionsViewModel decide its contents. The
 * adapter's clicks open the detail or guest screens, and its load-more requests go to that view
 * model. Scroll deltas are reported to the activity-scoped MainQuestionsViewModel. Whole lists
 * arrive through listToDraw, while single-row changes arrive as positions through updateItem,
 * removeItem and moveItem. Tab selection and application-wide event messages are forwarded to the
 * view model, which works out how the list changes.
 */
package uz.untec.homiladorlikdavri.presentation.questions.myquestions

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import kotlinx.android.synthetic.main.fragment_question_list.*

import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto
import uz.untec.homiladorlikdavri.presentation.AnsweredMyQuestion
import uz.untec.homiladorlikdavri.presentation.BlockedQuestion
import uz.untec.homiladorlikdavri.presentation.DeletedQuestion
import uz.untec.homiladorlikdavri.presentation.GoMyQuestions
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication
import uz.untec.homiladorlikdavri.presentation.UpdateQuestion
import uz.untec.homiladorlikdavri.presentation.detailquestion.QuestionDetailActivity
import uz.untec.homiladorlikdavri.presentation.guest.GuestActivity
import uz.untec.homiladorlikdavri.presentation.questions.MainQuestionsViewModel
import uz.untec.homiladorlikdavri.presentation.questions.adapter.QuestionAdapter
import uz.untec.homiladorlikdavri.presentation.questions.model.TypesQuestionScreen
import uz.untec.homiladorlikdavri.util.LinearManagerWithOutEx
import uz.untec.toolkit.base.BaseFragment

class MyQuestionsListFragment : BaseFragment() {

    /**
     * Fragment-scoped, unlike activityViewModel. Both must be assigned before init runs, because
     * every listener and observer set up there reads them.
     */
    lateinit var viewModel: MyQuestionsViewModel
    /**
     * Taken from the host activity's ViewModelProvider, so any other screen that asks that
     * activity gets the same instance.
     */
    lateinit var activityViewModel: MainQuestionsViewModel
    lateinit var adapter: QuestionAdapter

    override fun getLayout() = R.layout.fragment_question_list

    override fun initViewModels(savedInstanceState: Bundle?) {
        activityViewModel = ViewModelProvider(requireActivity()).get(MainQuestionsViewModel::class.java)
        viewModel = ViewModelProvider(this).get(MyQuestionsViewModel::class.java)
    }

    override fun init(view: View, savedInstanceState: Bundle?) {

        adapter = QuestionAdapter(object : QuestionAdapter.Listener {

            // The detail screen is opened with TypesQuestionScreen.MY, so it knows the question
            // came from this list.
            override fun onQuestionClicked(questionDto: QuestionDto) {
                startActivity(
                    QuestionDetailActivity.getInstance(
                        requireActivity(),
                        questionDto,
                        TypesQuestionScreen.MY
                    )
                )
            }

            override fun onLoadMore() {
                // The adapter decides when more is needed; this fragment does no paging of its
                // own.
                viewModel.loadMore()
            }

            override fun openGuest(userMinimalDto: UserMinimalDto) {
                startActivity(GuestActivity.getInstance(requireActivity(),userMinimalDto))
            }
        })

        rvQuestions.adapter = adapter
        rvQuestions.layoutManager = LinearManagerWithOutEx(rvQuestions.context, RecyclerView.VERTICAL, false)
        (rvQuestions.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rvQuestions.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only the vertical delta is passed on, so horizontal scrolling has no effect on
                // the activity view model.
                activityViewModel.itemsScrolled(dy)
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        // The same color appears three times, so the refresh spinner keeps a single color while it
        // spins.
        swRefresh.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorPrimary,
            R.color.colorPrimary
        )

        swRefresh.setOnRefreshListener {
            // The spinner stops only when the view model posts false to refreshing.
            viewModel.refreshList()
        }

        viewModel.refreshing.observe(this) {
            swRefresh.isRefreshing = it
        }

        viewModel.listToDraw.observe(this) {
            // This is read before setData, so the fall-down animation plays only when the list
            // goes from zero rows to filled, as on the first load, and not when more pages are
            // added.
            val wasEmpty = adapter.itemCount == 0
            if (wasEmpty) {
                val controller =
                    AnimationUtils.loadLayoutAnimation(requireContext(), R.anim.layout_animation_faldown)
                rvQuestions.layoutAnimation =
                    controller
            }
            adapter.setData(it)
            // The animation is scheduled after setData so that it runs over the rows that were
            // just bound.
            if (wasEmpty && rvQuestions.layoutAnimation != null) {
                rvQuestions.scheduleLayoutAnimation()
            }
        }

        activityViewModel.selectedTab.observe(this) {
            // Selecting any other tab is ignored. The view model is told only when this list's tab
            // becomes active.
            if (it.typesQuestionScreen == TypesQuestionScreen.MY) {
                viewModel.selectedThisScreen()
            }
        }

        viewModel.updateItem.observe(this) {
            // The values are adapter positions computed by the view model, and they must match the
            // data the adapter already holds.
            adapter.notifyItemChanged(it)
        }

        viewModel.removeItem.observe(this) {
            adapter.notifyItemRemoved(it)
        }

        viewModel.moveItem.observe(this) {
            // The first value is the old position and the second is the new one. The row is also
            // rebound at its new spot so its changed content shows.
            adapter.notifyItemMoved(it.first, it.second)
            adapter.notifyItemChanged(it.second)
        }

        // These events are posted application-wide, so a change made on another screen is
        // reflected here.
        HomiladorlikDavriApplication.eventMessages.observe(this) {
            when (it) {
                is DeletedQuestion -> {
                    viewModel.deletedQuestion(it.questionId)
                }
                is BlockedQuestion -> {
                    viewModel.blockedQuestion(it.questionId)
                }
                is UpdateQuestion -> {
                    viewModel.updateQuestion(it.questionId, it.count)
                }
                is AnsweredMyQuestion -> {
                    viewModel.answeredMyQuestion(it.questionId)
                }
                is GoMyQuestions -> {
                    // The list scrolls to the top first, so the refreshed list is seen from its
                    // start.
                    rvQuestions.smoothScrollToPosition(0)
                    viewModel.refreshList()
                }
            }
        }

    }

}
