/*
 * Runs the questions screen: a horizontal tab strip (a RecyclerView) kept in step with a
 * ViewPager2 holding three question-list fragments, plus a floating button that opens
 * NewQuestionActivity. The activity-scoped MainQuestionsViewModel holds the shared state. Page
 * changes push the selected index into it, its tabs LiveData refills the strip, and its
 * showAnimButton slides the button out and back. Application-wide event messages can switch pages
 * or report an answered question. All view lookups go through requireView(), so init must run
 * after the view exists, and a blocked user gets a warning dialog and returns before any of this
 * wiring happens.
 */
package uz.untec.homiladorlikdavri.presentation.questions

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.presentation.AnsweredMyQuestion
import uz.untec.homiladorlikdavri.presentation.GoMyQuestions
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication
import uz.untec.homiladorlikdavri.presentation.RefreshMainQuestions
import uz.untec.homiladorlikdavri.presentation.newquestion.NewQuestionActivity
import uz.untec.homiladorlikdavri.presentation.questions.adapter.TabAdapter
import uz.untec.homiladorlikdavri.presentation.questions.allquestions.AllQuestionsListFragment
import uz.untec.homiladorlikdavri.presentation.questions.model.TypesQuestionScreen
import uz.untec.homiladorlikdavri.presentation.questions.myquestions.MyQuestionsListFragment
import uz.untec.homiladorlikdavri.presentation.questions.participantquestions.ParticipantQuestionsListFragment
import uz.untec.homiladorlikdavri.util.LinearManagerWithOutEx
import uz.untec.toolkit.base.BaseFragment
import uz.untec.toolkit.extensions.dpToPx

class QuestionsContainerFragment : BaseFragment() {

    lateinit var viewModel: MainQuestionsViewModel
    lateinit var tabAdapter: TabAdapter

    override fun initViewModels(savedInstanceState: Bundle?) {
        // Scoping to the activity means other fragments that ask the activity for
        // MainQuestionsViewModel get this same instance and its tab and button state.
        viewModel = ViewModelProvider(requireActivity()).get(MainQuestionsViewModel::class.java)
    }

    override fun getLayout(): Int {
        return R.layout.fragment_questions
    }

    override fun init(view: View, savedInstanceState: Bundle?) {
        // The soft-block check runs first, so a user flagged both ways sees only this message and
        // never the hard-block one.
        if (Preferences.iamBlocked) {
            val builder = AlertDialog.Builder(requireActivity())
            builder.create().apply {
                setTitle(getString(R.string.ogohlantirish))
                setMessage(getString(R.string.not_acsess))
                setButton(
                    AlertDialog.BUTTON_NEUTRAL,
                    getString(R.string.tushunarli),
                ) { dialog, _ ->
                    dialog.dismiss()
                }
            }.show()
            return
        }

        if (Preferences.iamHardBlocked) {
            val builder = AlertDialog.Builder(requireActivity())
            builder.create().apply {
                setTitle(getString(R.string.ogohlantirish))
                setMessage(getString(R.string.qatiy_ogohlantirish))
                setButton(
                    AlertDialog.BUTTON_NEUTRAL,
                    getString(R.string.tushunarli),
                ) { dialog, _ ->
                    dialog.dismiss()
                }
            }.show()
            return
        }

        // A tab click only moves the pager; the page callback then reports the position to the
        // ViewModel, so selection always flows through the pager first.
        tabAdapter = TabAdapter(object : TabAdapter.Listener {
            override fun tabClicked(position: Int) {
                requireView().findViewById<ViewPager2>(R.id.vpContainer)
                    .setCurrentItem(position, true)
            }
        })
        vpAdapter = PagerAdapter(this)
        val rvTabs = requireView().findViewById<RecyclerView>(R.id.rvTabs)
        rvTabs.apply {
            layoutManager = LinearManagerWithOutEx(context, RecyclerView.HORIZONTAL, false)
            adapter = tabAdapter
        }

        (requireView().findViewById<RecyclerView>(R.id.rvTabs).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        // A start-gravity snap settles the strip with a tab aligned to its leading edge after a
        // fling or smooth scroll.
        val snapHelper =
            GravitySnapHelper(Gravity.START)
        snapHelper.attachToRecyclerView(rvTabs)

        requireView().findViewById<ViewPager2>(R.id.vpContainer).apply {
            adapter = vpAdapter
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            // With three pages kept offscreen beside the current one, all three list fragments
            // stay alive while swiping instead of being recreated.
            offscreenPageLimit = 3
            (this.getChildAt(0) as RecyclerView).overScrollMode = View.OVER_SCROLL_NEVER
        }
        // This flag is captured by the observer so that repeated true or false values do not
        // restart the same animation.
        var isSlidingUp = true
        viewModel.showAnimButton.observe(this, Observer { show ->
            if (show) {
                if (!isSlidingUp) {
                    isSlidingUp = true
                    requireView().findViewById<FloatingActionButton>(R.id.btnAddQuestion).animate()
                        .translationY(0f).setDuration(150)
                        .setInterpolator(DecelerateInterpolator()).start()
                }
            } else if (isSlidingUp) {
                isSlidingUp = false
                // Hiding translates the button down by its own height plus 32dp; for example, a
                // 56dp-tall button moves 88dp below its resting position.
                requireView().findViewById<FloatingActionButton>(R.id.btnAddQuestion).animate()
                    .translationY(
                        (requireView().findViewById<FloatingActionButton>(R.id.btnAddQuestion).height + requireContext().dpToPx(
                            32f
                        )).toFloat()
                    )
                    .setDuration(150).setInterpolator(
                        AccelerateInterpolator()
                    ).start()
            }
        })

        requireView().findViewById<FloatingActionButton>(R.id.btnAddQuestion).setOnClickListener {
            startActivity(
                Intent(
                    requireActivity(),
                    NewQuestionActivity::class.java
                )
            )
        }

        vpCallBack = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                viewModel.selectTab(position)
                requireView().findViewById<RecyclerView>(R.id.rvTabs)
                    .smoothScrollToPosition(position)
            }
        }
        // This seeds the ViewModel with page 0, which is the pager's starting page, so the strip
        // shows a selection from the start.
        viewModel.selectTab(0)

        requireView().findViewById<ViewPager2>(R.id.vpContainer)
            .registerOnPageChangeCallback(vpCallBack)

        viewModel.tabs.observe(this, Observer {
            tabAdapter.setData(it)
            // The app bar is expanded on every tabs update, so a header collapsed by scrolling one
            // list reappears after a tab switch.
            requireView().findViewById<AppBarLayout>(R.id.appbar).setExpanded(true, true)
        })

        // Positions 0 and 1 here match AllQuestionsListFragment and MyQuestionsListFragment in
        // PagerAdapter.createFragment.
        HomiladorlikDavriApplication.eventMessages.observe(this) {
            when (it) {
                is AnsweredMyQuestion -> {
                    viewModel.answeredMyQuestion(it.questionId)
                }
                is RefreshMainQuestions -> {
                    requireView().findViewById<ViewPager2>(R.id.vpContainer).setCurrentItem(0, true)
                }
                is GoMyQuestions -> {
                    requireView().findViewById<ViewPager2>(R.id.vpContainer).setCurrentItem(1, true)
                }
            }
        }

        // The topic subscription is held only while a user is signed in and the preference is on;
        // every other case unsubscribes, and this is re-applied on each init.
        if (FirebaseAuth.getInstance().currentUser != null) {
            if (Preferences.subscribeNewQuestion) {
                FirebaseMessaging.getInstance().subscribeToTopic("new_question")
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("new_question")
            }
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("new_question")
        }
    }

    override fun onDestroy() {
        // The view may already be gone by onDestroy, so the callback is unregistered only when the
        // pager can still be found.
        view?.findViewById<ViewPager2>(R.id.vpContainer)
            ?.let { vpContainer ->
                vpContainer.unregisterOnPageChangeCallback(vpCallBack)
            }
        super.onDestroy()
    }

    lateinit var vpAdapter: PagerAdapter

    lateinit var vpCallBack: ViewPager2.OnPageChangeCallback

    /**
     * The page count comes from the size of the TypesQuestionScreen enum, while createFragment
     * maps only positions 0 to 2 and throws for any other, so the enum and the when branches must
     * stay the same length.
     */
    class PagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int {
            return TypesQuestionScreen.values().size
        }

        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> AllQuestionsListFragment()
                1 -> MyQuestionsListFragment()
                2 -> ParticipantQuestionsListFragment()
                else -> {
                    throw IllegalStateException()
                }
            }
        }
    }
}
