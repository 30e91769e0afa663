/*
 * Shows administrator tasks filtered by a type picked in a spinner, and lets the admin act on
 * them. A spinner selection and a pull-to-refresh both send a spinner position to the view model,
 * which answers through LiveData: list replaces the adapter's data, removeItem names one row to
 * drop, and loading drives the refresh indicator. The adapter's listener routes row actions back
 * here. A separate button restores stored admin credentials and restarts the app.
 */
package uz.untec.homiladorlikdavri.presentation.admintask

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.const_.ReportTypes
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.domain.dto.admintask.AdminTaskDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto
import uz.untec.homiladorlikdavri.presentation.admintask.adapter.AdminTaskAdapter
import uz.untec.homiladorlikdavri.presentation.detailquestion.QuestionDetailActivity
import uz.untec.homiladorlikdavri.presentation.guest.GuestActivity
import uz.untec.homiladorlikdavri.presentation.main.MainActivity
import uz.untec.homiladorlikdavri.presentation.questions.model.TypesQuestionScreen
import uz.untec.homiladorlikdavri.util.LinearManagerWithOutEx
import uz.untec.toolkit.base.BaseFragment
import uz.untec.toolkit.extensions.gone
import uz.untec.toolkit.extensions.show

class AdminTaskFragment : BaseFragment() {

    override fun getLayout(): Int = R.layout.fragment_admintask
    lateinit var viewModel: AdminTaskViewModel
    lateinit var adapter: AdminTaskAdapter

    override fun initViewModels(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this)[AdminTaskViewModel::class.java]
    }

    override fun init(view: View, savedInstanceState: Bundle?) {
        initSpinner()
        // Refresh reloads with the spinner's current position, so the chosen type filter is kept
        // rather than reset.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayoutQuest)
            .setOnRefreshListener {
                viewModel.selectedTypePosition(requireView().findViewById<Spinner>(R.id.spTaskType).selectedItemPosition)
            }
        // Mirrors the view model's loading flag onto the swipe indicator, which is what stops a
        // refresh animation started by a swipe.
        viewModel.loading.observe(this) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayoutQuest).isRefreshing =
                it
        }
        adapter = AdminTaskAdapter(object : AdminTaskAdapter.Listener {
            override fun openUser(userMinimalDto: UserMinimalDto) {
                startActivity(GuestActivity.getInstance(activity!!, userMinimalDto))
            }

            override fun closeTask(adminTaskDto: AdminTaskDto) {

                // Asks for a free-text comment. OK sends the task and whatever was typed, even an
                // empty string, to closeTask, while the negative button only dismisses the dialog.
                val builder = AlertDialog.Builder(activity!!)
                val input = EditText(activity!!)
                builder.setMessage(getString(R.string.yechim))
                builder.setTitle(getString(R.string.comment))
                builder.setView(input)

                builder.setPositiveButton("OK") { _, _ ->
                    viewModel.closeTask(adminTaskDto, input.text.toString())
                }
                builder.setNegativeButton("OTMENA") { dialog, which ->
                }
                builder.show()
            }

            override fun itemClicked(adminTaskDto: AdminTaskDto) {

                // Picks the screen by report type: questions open their detail in MY mode, user
                // and blocked-user reports open the profile, and other types do nothing. The elvis
                // returns ignore the click when the task carries no question or user info.
                if (adminTaskDto.adminTask.type == ReportTypes.QUESTION) {
                    startActivity(
                        QuestionDetailActivity.getInstance(
                            context = activity!!,
                            questionDto = adminTaskDto.questionInfoDto ?: return,
                            from = TypesQuestionScreen.MY
                        )
                    )
                } else if (adminTaskDto.adminTask.type == ReportTypes.USER_BLOCKED || adminTaskDto.adminTask.type == ReportTypes.USER) {
                    startActivity(
                        GuestActivity.getInstance(
                            context = activity!!,
                            user = adminTaskDto.userInfo?.userMinimalDto ?: return,
                        )
                    )
                }
            }

        })
        // The emitted value goes straight to notifyItemRemoved, so it must be a position in the
        // data the adapter currently holds.
        viewModel.removeItem.observe(this) {
            adapter.notifyItemRemoved(it)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).also {
            it.adapter = adapter
            it.layoutManager = LinearManagerWithOutEx(it.context, RecyclerView.VERTICAL, false)
            (it.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        viewModel.list.observe(this) {
            adapter.setData(it)
        }
        // Shown only while adminLoginMode is set, the same flag the click below clears.
        if (Preferences.adminLoginMode) {
            requireView().findViewById<ImageView>(R.id.ivReloginAsAdmin).show()
        } else {
            requireView().findViewById<ImageView>(R.id.ivReloginAsAdmin).gone()
        }
        // Copies the ADMIN-suffixed id, details and password back into the active preferences and
        // clears adminLoginMode. It then starts MainActivity with CLEAR_TASK and NEW_TASK, so no
        // earlier screen stays on the back stack.
        requireView().findViewById<ImageView>(R.id.ivReloginAsAdmin).setOnClickListener {
            Preferences.myUserId = Preferences.myUserIdADMIN
            Preferences.myUserLocalDetials = Preferences.myUserLocalDetialsADMIN
            Preferences.password = Preferences.passwordADMIN
            Preferences.adminLoginMode = false
            this.startActivity(Intent(activity!!, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            })
            activity?.finish()
        }
    }

    /**
     * Fills the spinner from R.array.task_type. Each selection hands its position, not a type
     * value, to the view model.
     */
    fun initSpinner() {
        val ad = ArrayAdapter.createFromResource(
            activity!!,
            R.array.task_type,
            R.layout.item_spinner
        )
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spTaskType).adapter = ad
        requireView().findViewById<Spinner>(R.id.spTaskType).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    p0: AdapterView<*>?,
                    p1: View?,
                    p2: Int,
                    p3: Long
                ) {
                    viewModel.selectedTypePosition(p2)
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {
                }

            }
    }
}
