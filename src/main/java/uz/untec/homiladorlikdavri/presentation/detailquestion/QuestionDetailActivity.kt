/*
 * Shows one question with its answer thread and a box for posting answers or replies. The screen
 * is opened through the companion's intent builder, which puts the question in the intent as JSON
 * and the source screen as an enum name. init decodes both and hands them to the view model. After
 * that the activity mostly observes view model LiveData for header binding, adapter notifications,
 * the reply banner, the send spinner, sharing and closing when the question is deleted or blocked.
 * Adapter callbacks and button clicks go back into the view model. Topic subscriptions follow view
 * model events and are released in onDestroy.
 */
package uz.untec.homiladorlikdavri.presentation.detailquestion

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_question_details.*

import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.homiladorlikdavri.data.remote.files.AwsStorageHelper
import uz.untec.homiladorlikdavri.domain.dto.questions.AnswerDto
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto
import uz.untec.homiladorlikdavri.presentation.BlockedQuestion
import uz.untec.homiladorlikdavri.presentation.DeletedQuestion
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication
import uz.untec.homiladorlikdavri.presentation.NewAnswer
import uz.untec.homiladorlikdavri.presentation.detailquestion.adapter.QuestionDetailAdapter
import uz.untec.homiladorlikdavri.presentation.guest.GuestActivity
import uz.untec.homiladorlikdavri.presentation.photoview.PhotoViewActivity
import uz.untec.homiladorlikdavri.presentation.questions.model.TypesQuestionScreen
import uz.untec.homiladorlikdavri.util.CommonOperations
import uz.untec.homiladorlikdavri.util.GlideApp
import uz.untec.homiladorlikdavri.util.LinearManagerWithOutEx
import uz.untec.toolkit.extensions.gone
import uz.untec.toolkit.extensions.show
import uz.untec.toolkit.extensions.showKeyBoard

class QuestionDetailActivity : BaseActivity() {


    override fun getLayout(): Int {
        return R.layout.activity_question_details
    }

    /**
     * Assigned at the start of init; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: QuestionDetailViewModel

    override fun init(savedInstanceState: Bundle?) {
        setStatusBarColorLightTheme(ContextCompat.getColor(this, R.color.white))
        // The provider is scoped to this activity, so the view model instance is kept across
        // configuration changes.
        viewModel = ViewModelProvider(this)[QuestionDetailViewModel::class.java]

        // Runs on every question emission. A null author hides the user row and avatar; otherwise
        // the nick, badge, role line and avatar are bound.
        viewModel.question.observe(this) { question ->
            if (question.author != null) {
                tvNick.text = "@${question.author?.nickName}"
                // The badge is loaded only when the string is non-null and non-empty, which is
                // what makes the `!!` below reachable without a throw.
                if (!question.author?.badge.isNullOrEmpty()) {
                    ivBadge.show()
                    GlideApp.with(ivBadge.context)
                        .load(
                            AwsStorageHelper.getDownloadPromoBadge(
                                question.author?.badge!!
                            )
                        )
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.color.transparent)
                        .into(ivBadge)
                } else {
                    // Hidden explicitly because an earlier emission may have shown it.
                    ivBadge.gone()
                }
                // The nick and the avatar both open the same guest profile of the author.
                tvNick.setOnClickListener {
                    startActivity(
                        GuestActivity.getInstance(
                            this@QuestionDetailActivity,
                            question.author
                        )
                    )
                }
                ivAvatar.setOnClickListener {
                    startActivity(
                        GuestActivity.getInstance(
                            this@QuestionDetailActivity,
                            question.author
                        )
                    )
                }
                // Admin authors get a fixed label instead of a week. Others show the week, a dash
                // and a string resource; week 12 gives "12 - " plus that text.
                if (question.author?.role == "Admin") {
                    tvPeriodP.text = this@QuestionDetailActivity.getString(R.string.nazoratchi)
                } else {
                    tvPeriodP.text =
                        "${question.author?.week} - ${this@QuestionDetailActivity.getString(
                            R.string.haftada
                        )}"
                }

                // The default image is set before any load, so an author without avatarId shows
                // the fallback rather than an image left from an earlier emission.
                ivAvatar.setImageResource(R.drawable.ic_user_avatar)

                if (!question.author?.avatarId.isNullOrEmpty()) {
                    // The image is downsampled to 200×200, and the default avatar is used both
                    // while loading and on error.
                    GlideApp.with(this@QuestionDetailActivity)
                        .load(
                            AwsStorageHelper.getDownloadUserPhotoReference(
                                question.author?.id ?: "",
                                question.author?.avatarId ?: ""
                            )
                        )
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.ic_user_avatar)
                        .error(R.drawable.ic_user_avatar)
                        .apply(RequestOptions().override(200, 200))
                        .into(ivAvatar)
                }
            } else {
                llUserDetail.gone()
                ivAvatar.gone()
            }
        }
        // Of these row callbacks, openPhoto and guest start activities directly; every other
        // callback forwards to the view model.
        adapter = QuestionDetailAdapter(object : QuestionDetailAdapter.Listener {

            override fun loadMore() {
                viewModel.loadingMoreAnswers()
            }

            override fun share() {
                viewModel.shareQuestion()
            }

            override fun openPhoto(photoId: String) {
                startActivity(
                    PhotoViewActivity.getInstanceQuestionPhoto(
                        this@QuestionDetailActivity,
                        photoId
                    )
                )
            }

            override fun remove() {
                viewModel.deleteQuestion()
            }

            override fun replay(answerDto: AnswerDto) {
                viewModel.replyToAnswer(answerDto)
            }

            override fun removeAnswer(answerDto: AnswerDto) {
                viewModel.removeAnswer(answerDto)
            }

            override fun liked(answerDto: AnswerDto) {
                viewModel.liked(answerDto)
            }

            override fun guest(userMinimalDto: UserMinimalDto) {
                startActivity(GuestActivity.getInstance(this@QuestionDetailActivity, userMinimalDto))
            }

            override fun reportSpam() {
                viewModel.reportSpam()
            }
        })
        recyclerView.layoutManager = LinearManagerWithOutEx(recyclerView.context)
        recyclerView.adapter = adapter
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // The source screen is matched by enum name. A missing or unknown name gives an empty or
        // unmatched string, firstOrNull returns null, and ALL is used; "MY" maps to MY.
        if (intent.hasExtra(QUESTION_ENTITY)) {
            val value = intent.extras?.getString(QUESTION_ENTITY)
            val questionDto = Gson().fromJson(value, QuestionDto::class.java)
            val from = TypesQuestionScreen.values().firstOrNull {
                it.name == intent.extras?.getString(FROM).orEmpty()
            }
            viewModel.setData(questionDto, from ?: TypesQuestionScreen.ALL)
        }

        // These position events index into the list last passed to adapter.setData, so they must
        // stay in step with listToView emissions.
        viewModel.updateItem.observe(this) {
            adapter.notifyItemChanged(it)
        }
        viewModel.removeItem.observe(this) {
            adapter.notifyItemRemoved(it)
        }

        // After an insert the list scrolls to the new row only when the user is already near the
        // end; otherwise the scroll position is left alone.
        viewModel.insertItem.observe(this) {
            adapter.notifyItemInserted(it)
            if (isLastVisible()) {
                recyclerView.smoothScrollToPosition(it)
            }
        }
        // The text is built from the question body, its author and the emitted value. If the
        // author is null the observer returns early and nothing is shared.
        viewModel.shareMessage.observe(this) {
            val content = CommonOperations.shareMassageBuilder(
                viewModel.questionDto.question,
                viewModel.questionDto.author ?: return@observe,
                it,
                this
            )
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, content)
                type = "text/plain"
            }
            startActivity(sendIntent)
        }
        // The question id is posted on the application-wide event bus so other observers can react
        // to the deletion, and then this screen closes.
        viewModel.thisQuestionDeleted.observe(this) {
            HomiladorlikDavriApplication.eventMessages.postValue(
                DeletedQuestion(
                    questionId = it.question.id
                )
            )
            finish()
        }
        // Same flow as deletion, plus a toast telling the user the question was blocked.
        viewModel.thisQuestionBlocked.observe(this) {
            HomiladorlikDavriApplication.eventMessages.postValue(
                BlockedQuestion(
                    questionId = it.question.id
                )
            )
            Toast.makeText(this, getString(R.string.question_blocked), Toast.LENGTH_SHORT).show()
            finish()
        }
        // The header is always adapter position 0.
        viewModel.updateHeader.observe(this) {
            adapter.notifyItemChanged(0)
        }
        // A null value hides the reply banner. A non-null answer fills the writer and body, then
        // focuses the input and opens the keyboard.
        viewModel.replyAnswer.observe(this) {
            if (it != null) {
                tvReplyToWriterA.text = it.author?.nickName
                tvReplyBodyA.text = it.answer?.bodyAnswer
                etAnswer.requestFocus()
                etAnswer.showKeyBoard()
                llReplyFrame.show()
            } else {
                llReplyFrame.gone()
            }
        }

        // Full rebind: passes the loading flag and whether the screen was opened from MY, then
        // redraws every row.
        viewModel.listToView.observe(this) {
            adapter.setData(it, viewModel.loadingAnswers, viewModel.from == TypesQuestionScreen.MY)
            adapter.notifyDataSetChanged()
        }

        // Passing null clears the reply target, which comes back through replyAnswer as null and
        // hides the banner.
        ivReplyCancel.setOnClickListener {
            viewModel.replyToAnswer(null)
        }

        ivBack.setOnClickListener {
            onBackPressed()
        }
        // Every false emission restores the send icon and clears the input text.
        viewModel.sendingAnswer.observe(this) {
            if (it) {
                pbLoadingSend.show()
                ivSendAnswer.gone()
            } else {
                pbLoadingSend.gone()
                ivSendAnswer.show()
                etAnswer.setText("")
            }
        }

        // Input is trimmed, so whitespace-only text shows the error and sends nothing.
        ivSendAnswer.setOnClickListener {
            val body = etAnswer.text.toString().trim()
            if (body.isNotEmpty()) {
                viewModel.sendAnswer(body)
            } else {
                etAnswer.error = getString(R.string.javob_emp)
            }
        }

        // The topic observers below are registered after this call. LiveData still delivers its
        // latest value to them once the lifecycle is active.
        viewModel.loadingAnswers()
        viewModel.subsribeTopic.observe(this) {
            FirebaseMessaging.getInstance().subscribeToTopic(it)
        }
        viewModel.unSubsribeTopic.observe(this) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(it)
        }
        // Only NewAnswer events are handled. The DeletedQuestion and BlockedQuestion events this
        // screen posts also arrive here and are ignored.
        HomiladorlikDavriApplication.eventMessages.observe(this) {
            if (it is NewAnswer) {
                viewModel.newAnswerPush(newAnswer = it)
            }
        }
    }

    // True when the last completely visible item is within 6 positions of the end of the list
    private fun isLastVisible(): Boolean {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        // Returns -1 when no item is fully visible.
        val pos = layoutManager.findLastCompletelyVisibleItemPosition()
        val numItems = recyclerView.adapter?.itemCount ?: 0
        // With 20 items, pos 13 gives 19 >= 20, false; pos 14 gives true. With an empty adapter,
        // -1 + 6 >= 0 is true.
        return (pos + 6 >= numItems)
    }

    override fun onStop() {
        super.onStop()
        // Called each time the screen leaves the foreground, not only when it closes.
        viewModel.saveAnswersCount()
    }

    override fun onDestroy() {
        // The view model is asked to unsubscribe before the superclass teardown runs.
        viewModel.unsubsribeTopic()
        super.onDestroy()
    }

    /**
     * Created in init before the RecyclerView and any observer use it.
     */
    lateinit var adapter: QuestionDetailAdapter

    companion object {
        /**
         * These extra keys are shared by getInstance, which writes them, and init, which reads
         * them.
         */
        val QUESTION_ENTITY = "QUESTION_ENTITY"
        val FROM = "FROM"
        fun getInstance(
            context: Activity,
            questionDto: QuestionDto,
            from: TypesQuestionScreen
        ): Intent {
            // The question travels as a JSON string, so QuestionDto must round-trip through Gson.
            // The source screen is stored by enum name and matched back in init.
            return Intent(context, QuestionDetailActivity::class.java).apply {
                putExtra(QUESTION_ENTITY, Gson().toJson(questionDto))
                putExtra(FROM, from.name)
            }
        }
    }
}
