/*
 * Renders a question detail screen as one RecyclerView list that mixes a question header, answer
 * rows and a load-more footer, with the row kind chosen from each item's runtime type. The owner
 * passes in a new list and two flags through setData, and the bind pass reads those flags to
 * decide whether the header shows a loading spinner and which delete controls appear. Click
 * handlers in the view holders look up the item at the holder's current position and pass it to
 * the Listener. The Listener also gets the paging request when the footer is bound. Preferences
 * supplies the current user's id, admin flag and role for the visibility and report checks.
 */
package uz.untec.homiladorlikdavri.presentation.detailquestion.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.item_answer_item.view.*
import kotlinx.android.synthetic.main.item_header_opened_question.view.*
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.data.remote.files.AwsStorageHelper
import uz.untec.homiladorlikdavri.domain.dto.questions.AnswerDto
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto
import uz.untec.homiladorlikdavri.presentation.questions.adapter.LoadMore
import uz.untec.homiladorlikdavri.util.GlideApp
import uz.untec.homiladorlikdavri.util.LinkerTextView
import uz.untec.toolkit.extensions.gone
import uz.untec.toolkit.extensions.show

/**
 * The adapter never changes its own list in response to clicks; every user action is handed to
 * listener, which must supply new data through setData.
 */
class QuestionDetailAdapter(val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Items must be QuestionDto, AnswerDto or LoadMore instances, because getItemViewType throws
     * IllegalStateException for any other type.
     */
    var list: List<Any> = listOf()

    /**
     * One formatter is shared by every row and uses the default locale and time zone: hour:minute,
     * then day, abbreviated month and year. The Date constructor treats the stored value as epoch
     * milliseconds.
     */
    val simpleDateFormat = SimpleDateFormat("HH:mm dd-MMM, yyyy")

    /**
     * While true, the header swaps llpanelindect for a spinner inside loadAnswers.
     */
    var isAnswersNotLoaded = true
    /**
     * Controls whether answer rows show ivMore, and when true it also forces the header's delete
     * button to show.
     */
    var isItRemovableAnswers: Boolean = true

    /**
     * The footer item whose page was last asked for; its own list brings a new footer item.
     */
    private var askedLoadMore: Any? = null

    /**
     * Only swaps the list reference and flags and does not notify RecyclerView, so the caller must
     * trigger the refresh itself. isItRemovableAnswers defaults to false here, although the field
     * starts as true.
     */
    fun setData(
        list: List<Any>,
        isAnswersNotLoaded: Boolean,
        isItRemovableAnswers: Boolean = false
    ) {
        this.list = list
        this.isAnswersNotLoaded = isAnswersNotLoaded
        this.isItRemovableAnswers = isItRemovableAnswers
    }

    /**
     * These codes must match the branches in onCreateViewHolder: 1 is the header, 2 is an answer
     * and 3 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return when (list[position]) {
            is QuestionDto -> 1
            is AnswerDto -> 2
            is LoadMore -> 3
            else -> throw IllegalStateException()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> QuestionDetailHeaderViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_header_opened_question, parent, false)
            )
            2 -> AnswerViewHodler(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_answer_item, parent, false)
            )
            3 -> LoadMoreViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_loadmore, parent, false)
            )
            else -> throw IllegalStateException()
        }
    }

    /**
     * Each branch needs the holder type and the item type to agree; a mismatch falls through to
     * the final else and throws.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val dto = list[position]
        when {
            holder is QuestionDetailHeaderViewHolder && dto is QuestionDto -> {
                // The header's answer count comes from question.answer and is not counted from the
                // answer items in list.
                holder.itemView.tvAnswersCount.text = dto.question.answer.toString()
                holder.itemView.tvBodyQuestion.setLinedText(dto.question.questionText)
                holder.itemView.tvDateQuestion.text =
                    simpleDateFormat.format(Date(dto.question.date))
                // Admins, helpers and the question's author always see the delete button
                if (
                    !Preferences.iamAdmin &&
                    Preferences.myUserLocalDetials?.role != "Helper" &&
                    Preferences.myUserId != dto.author?.id &&
                    !isItRemovableAnswers
                ) {
                    // Hidden only when all four checks fail. For example, a plain user viewing
                    // someone else's question with isItRemovableAnswers false gets no delete
                    // button.
                    holder.itemView.ivDeleteModerator.gone()
                } else {
                    holder.itemView.ivDeleteModerator.show()
                }

                // This reporterUsers membership test matches the one in the ivBlocked click
                // handler, so a red icon means a second report is refused with a toast.
                if (!dto.question.reporterUsers.isNullOrEmpty() && dto.question.reporterUsers!!.contains(
                        Preferences.myUserId
                    )
                ) {
                    holder.itemView.ivBlocked.setColorFilter(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.red
                        )
                    )
                } else {
                    holder.itemView.ivBlocked.setColorFilter(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.black_41
                        )
                    )

                }

                // Clearing loadAnswers before adding the ProgressBar keeps repeated binds from
                // stacking several spinners.
                if (isAnswersNotLoaded) {
                    holder.itemView.loadAnswers.removeAllViews()
                    holder.itemView.loadAnswers.addView(ProgressBar(holder.itemView.context))
                    holder.itemView.loadAnswers.show()
                    holder.itemView.llpanelindect.gone()
                } else {
                    holder.itemView.loadAnswers.gone()
                    holder.itemView.llpanelindect.show()
                }
                // A null or empty photoId hides the image view. Otherwise thumbnail(0.1f) shows a
                // preview at one tenth of the size until the full image arrives.
                if (!dto.question.photoId.isNullOrEmpty()) {
                    GlideApp.with(holder.itemView.context)
                        .load(AwsStorageHelper.getDownloadQuestionPhotoReference(dto.question.photoId ?: ""))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.ic_loading_frame)
                        .thumbnail(0.1f)
                        .into(holder.itemView.ivQuestonPhoto)

                    holder.itemView.ivQuestonPhoto.show()
                } else {
                    holder.itemView.ivQuestonPhoto.gone()
                }
            }
            holder is AnswerViewHodler && dto is AnswerDto -> {
                holder.itemView.tvDateAnswer.text = simpleDateFormat.format(Date(dto.answer.date))

                // Negative like counts are clamped for display, so -2 shows "0" and 5 shows "5".
                holder.itemView.tvQoshiladiAns.text =
                    if (dto.answer.likes < 0) "0" else dto.answer.likes.toString()
                holder.itemView.tvBilimdonligiAns.text = dto.author.exp.toString()

                holder.itemView.tvBodyAnswer.setLinedText(dto.answer.bodyAnswer)

                // The "@" prefix is added here, so nickName is expected to come without one.
                holder.itemView.tvNicnName.text = "@${dto.author.nickName}"


                // The view is hidden for a null or empty badge and shown before the load starts,
                // with a transparent placeholder until the image arrives.
                if (dto.author.badge.isNullOrEmpty()) {
                    holder.itemView.ivBadge.gone()
                } else {
                    holder.itemView.ivBadge.show()
                    GlideApp.with(holder.itemView.ivBadge.context)
                        .load(AwsStorageHelper.getDownloadPromoBadge(dto.author.badge!!))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.color.transparent)
                        .into(holder.itemView.ivBadge)
                }
                // Authors with role "Admin" show the nazoratchi string in place of their week
                // number.
                if (dto.author.role == "Admin") {
                    holder.itemView.tvWeek.text = holder.itemView.context.getString(R.string.nazoratchi)
                } else {
                    holder.itemView.tvWeek.text =
                        "${dto.author.week?.toString()} - ${holder.itemView.context.getString(R.string.haftada)}"
                }
                // Answer deletion is offered through ivMore only when the adapter was given
                // isItRemovableAnswers true.
                if (isItRemovableAnswers) {
                    holder.itemView.ivMore.show()
                } else {
                    holder.itemView.ivMore.gone()
                }
                // View holders are reused, so the default avatar is set first and the row's pending
                // load is cancelled. Otherwise an author without avatarId would show the previous
                // row's picture.
                GlideApp.with(holder.itemView.context).clear(holder.itemView.ivAvatar)
                holder.itemView.ivAvatar.setImageResource(R.drawable.ic_user_avatar)
                // override(200, 200) limits the decoded avatar size, and the error drawable keeps
                // the default avatar if the download fails.
                if (!dto.author.avatarId.isNullOrEmpty()) {
                    GlideApp.with(holder.itemView.context)
                        .load(
                            AwsStorageHelper.getDownloadUserPhotoReference(
                                dto.author.id,
                                dto.author.avatarId ?: ""
                            )
                        )
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.ic_user_avatar)
                        .error(R.drawable.ic_user_avatar)
                        .apply(RequestOptions().override(200, 200))
                        .into(holder.itemView.ivAvatar)
                }

                // Clearing the filter on unliked rows is needed because reused holders may still
                // carry the tint from a liked row.
                if (!dto.isLiked) {
                    holder.itemView.ivLikeHand.setColorFilter(null)
                }else{
                    holder.itemView.ivLikeHand.setColorFilter(Color.parseColor("#51d344"))
                }

                // Shows a quoted preview of the answer being replied to; missing nested fields
                // fall back to empty text and a bare "@".
                if (dto.replyAnswer != null) {
                    holder.itemView.llReply.show()
                    holder.itemView.tvReplyBody.setText(dto.replyAnswer?.answer?.bodyAnswer ?: "")
                    holder.itemView.tvReplyToWriter.text =
                        "@${dto.replyAnswer?.author?.nickName ?: ""}"
                } else {
                    holder.itemView.llReply.gone()
                }
            }
            holder is LoadMoreViewHolder -> {
                // Binding the load-more row is what asks the listener for the next page. The row
                // is bound again on rebinds, but each footer item asks once, so loadMore() runs
                // once for one page.
                if (askedLoadMore !== dto) {
                    askedLoadMore = dto
                    listener.loadMore()
                }
            }
            else -> throw IllegalStateException()
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Listeners are attached once per holder. Each one reads list at adapterPosition when it
     * fires, so it always acts on the item currently bound.
     */
    inner class QuestionDetailHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            view.ivQuestonPhoto.setOnClickListener {
                // adapterPosition is NO_POSITION while the item is being removed or the layout is
                // pending, and indexing list with it would crash.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val questionDto = list[adapterPosition] as? QuestionDto
                if (questionDto?.question?.photoId != null) {
                    listener.openPhoto(questionDto?.question?.photoId!!)
                }
            }
            view.ivDeleteModerator.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // remove() carries no argument; the listener must already know which question this
                // screen shows.
                listener.remove()
            }

            view.ivBlocked.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val questionDto = list[adapterPosition] as? QuestionDto
                // A user already listed in reporterUsers gets a toast instead of a second
                // reportSpam call.
                if (questionDto?.question?.reporterUsers?.contains(Preferences.myUserId) == true) {
                    Toast.makeText(view.context,"Ushbu savol ustidan siz arz qilgansiz", Toast.LENGTH_SHORT).show()
                }else{
                    listener.reportSpam()
                }
            }

            view.ivShare.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                listener.share()
            }
        }

    }

    /**
     * Every handler resolves its AnswerDto at click time and silently does nothing if the position
     * no longer holds an answer.
     */
    inner class AnswerViewHodler(view: View) : RecyclerView.ViewHolder(view) {

        init {
            view.tvOtevet.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                listener.replay(list[adapterPosition] as? AnswerDto ?: return@setOnClickListener)
            }
            view.ivKlassAns.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                listener.liked(list[adapterPosition] as? AnswerDto ?: return@setOnClickListener)
            }
            view.llUserInfo.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                listener.guest(
                    (list[adapterPosition] as? AnswerDto ?: return@setOnClickListener).author
                )
            }
            // The dialog opens without a position check. adapterPosition is read only when an
            // action is chosen, so the answer removed is whichever item the row holds at that
            // moment.
            view.ivMore.setOnClickListener { v ->
                val builder = AlertDialog.Builder(v.context)
                builder.setTitle(v.context.getString(R.string.answer_string_title))
                    .setItems(R.array.answer_actions_string) { dialog, index ->
                        when (index) {
                            // Only the first entry of answer_actions_string has a handler;
                            // choosing any other entry just closes the dialog.
                            0 -> {
                                if (adapterPosition == RecyclerView.NO_POSITION) return@setItems
                                listener.removeAnswer(
                                    (list[adapterPosition] as? AnswerDto
                                        ?: return@setItems)
                                )
                            }
                        }
                    }
                builder.create().show()
            }
        }

    }

    /**
     * Has no views to bind; it exists only so binding it can trigger the page request.
     */
    inner class LoadMoreViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Implemented by the screen that owns the adapter. Methods without parameters act on the
     * screen's current question, and the others receive the answer, author or photo id taken from
     * the clicked row.
     */
    interface Listener {
        fun remove()
        fun loadMore()
        fun reportSpam()
        fun liked(answerDto: AnswerDto)
        fun replay(answerDto: AnswerDto)
        fun guest(userMinimalDto: UserMinimalDto)
        fun removeAnswer(answerDto: AnswerDto)
        fun openPhoto(photoId: String)
        fun share()
    }

}
