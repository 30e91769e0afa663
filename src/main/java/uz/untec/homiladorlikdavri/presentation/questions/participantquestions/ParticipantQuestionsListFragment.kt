/*
 * Shows the participant questions list in a RecyclerView with swipe-to-refresh and connects it to
 * two view models: one scoped to this fragment and one shared through the host activity. init
 * builds the adapter, whose callbacks open the detail or guest screens or ask for the next page.
 * It then observes view model LiveData to redraw the list, toggle the refresh spinner and notify
 * single-row changes or removals. Application-wide messages about deleted, blocked or updated
 * questions are passed on to the fragment view model. init reads both lateinit view models, so
 * they must already be set by initViewModels.
 */
package uz.untec.homiladorlikdavri.presentation.questions.participantquestions

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto
import uz.untec.homiladorlikdavri.presentation.BlockedQuestion
import uz.untec.homiladorlikdavri.presentation.DeletedQuestion
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication
import uz.untec.homiladorlikdavri.presentation.UpdateQuestion
import uz.untec.homiladorlikdavri.presentation.detailquestion.QuestionDetailActivity
import uz.untec.homiladorlikdavri.presentation.guest.GuestActivity
import uz.untec.homiladorlikdavri.presentation.questions.MainQuestionsViewModel
import uz.untec.homiladorlikdavri.presentation.questions.adapter.QuestionAdapter
import uz.untec.homiladorlikdavri.presentation.questions.model.TypesQuestionScreen
import uz.untec.homiladorlikdavri.util.LinearManagerWithOutEx
import uz.untec.toolkit.base.BaseFragment

class ParticipantQuestionsListFragment : BaseFragment() {

    lateinit var activityViewModel: MainQuestionsViewModel
    lateinit var viewModel: ParticipantQuestionsViewModel

    lateinit var adapter: QuestionAdapter
    
    override fun initViewModels(savedInstanceState: Bundle?) {
        // Scoped to the host activity, so any caller using this activity gets the same instance;
        // activity!! throws if the fragment is detached.
        activityViewModel = ViewModelProvider(activity!!).get(MainQuestionsViewModel::class.java)
        viewModel = ViewModelProvider(this).get(ParticipantQuestionsViewModel::class.java)
    }

    override fun init(view: View, savedInstanceState: Bundle?) {
        // Opened questions are tagged PARTICIPATE so the detail screen knows which list they came
        // from.
        adapter = QuestionAdapter(object : QuestionAdapter.Listener {
            override fun onQuestionClicked(questionDto: QuestionDto) {
                startActivity(
                    QuestionDetailActivity.getInstance(
                        activity!!,
                        questionDto, TypesQuestionScreen.PARTICIPATE
                    )
                )
            }

            override fun openGuest(userMinimalDto: UserMinimalDto) {
                startActivity(GuestActivity.getInstance(activity!!, userMinimalDto))
            }

            // Paging is driven by the adapter; the view model answers by posting a longer list to
            // listToDraw.
            override fun onLoadMore() {
                viewModel.loadMore()
            }

        })

        val recycler = requireView().findViewById(R.id.rvQuestions) as RecyclerView
        recycler.adapter = adapter
        recycler.layoutManager = LinearManagerWithOutEx(recycler.context, LinearLayoutManager.VERTICAL, false)
        (recycler.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Every vertical scroll delta goes to the activity view model, including negative
                // values when scrolling up.
                activityViewModel.itemsScrolled(dy)
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        requireView().findViewById<SwipeRefreshLayout>(R.id.swRefresh).setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorPrimary,
            R.color.colorPrimary
        )
        // A swipe restarts the list from the first page; the spinner is then driven by the
        // refreshing observer below.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swRefresh).setOnRefreshListener {
            viewModel.refreshList()
        }
        viewModel.refreshing.observe(this) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swRefresh).isRefreshing = it
        }
        viewModel.listToDraw.observe(this,{
            // The item count is taken before the new data is applied. If it is 0 and 20 items
            // arrive, the list counts as a first fill: the fall-down animation is set and played
            // once. Later updates, such as going from 20 to 40 items, skip it.
            val dataSize = adapter.itemCount
            if (dataSize == 0) {
                val controller = AnimationUtils.loadLayoutAnimation(
                    context,
                    R.anim.layout_animation_faldown
                )
                requireView().findViewById<RecyclerView>(R.id.rvQuestions).layoutAnimation = controller
            }

            adapter.setData(it)

            // Scheduling only after setData makes the animation run over the rows that were just
            // bound.
            if (dataSize == 0 && requireView().findViewById<RecyclerView>(R.id.rvQuestions).layoutAnimation != null) {
                requireView().findViewById<RecyclerView>(R.id.rvQuestions).scheduleLayoutAnimation()
            }
        })


        activityViewModel.selectedTab.observe(this,{
            // Only a tab of this screen's type triggers selectedThisScreen, so selecting other
            // tabs leaves this list alone.
            if (it.typesQuestionScreen == TypesQuestionScreen.PARTICIPATE){
                viewModel.selectedThisScreen()
            }
        })

        viewModel.updateItem.observe(this,{
            // The value is an adapter position, so only that row is rebound.
            adapter.notifyItemChanged(it)
        })
        viewModel.removeItem.observe(this,{
            adapter.notifyItemRemoved(it)
        })
        // Question events raised elsewhere in the app arrive here while this fragment's lifecycle
        // is active and are matched by type; other event types are ignored.
        HomiladorlikDavriApplication.Companion.eventMessages.observe(this){
            when(it){
                is DeletedQuestion->{
                    viewModel.deletedQuestion(it.questionId)
                }
                is BlockedQuestion->{
                    viewModel.blockedQuestion(it.questionId)
                }
                is UpdateQuestion->{
                    viewModel.updateQuestion(it.questionId,it.count)
                }
            }
        }
    }

    override fun getLayout(): Int = R.layout.fragment_question_list
}
