/*
 * Shows a mixed list of questions, load-more footers and native ads in a RecyclerView. setData
 * replaces the whole list and refreshes every row. getItemViewType maps each item's class to a
 * code that onCreateViewHolder and onBindViewHolder switch on, and any other item type throws.
 * Question rows are filled from the QuestionDto, with images loaded through Glide. Binding a
 * footer calls the listener's onLoadMore once per footer instance, ad rows delegate to
 * AddsViewHolder, and taps on question rows are reported back through Listener.
 */
package uz.untec.homiladorlikdavri.presentation.questions.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.Date

import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.remote.files.AwsStorageHelper
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto
import uz.untec.homiladorlikdavri.util.GlideApp
import uz.untec.homiladorlikdavri.util.LinkerTextView
import uz.untec.homiladorlikdavri.utilads.AddsViewHolder
import uz.untec.homiladorlikdavri.utilads.AdMobLoader
import uz.untec.toolkit.extensions.dp
import uz.untec.toolkit.extensions.gone
import uz.untec.toolkit.extensions.invisible
import uz.untec.toolkit.extensions.show

/**
 * listener receives page requests and taps; adMobLoader is handed as is to every ad row holder and
 * may be null.
 */
class QuestionAdapter(
    val listener: Listener,
    val adMobLoader: AdMobLoader? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Items in display order; an index here is the adapter position used by binding and click
     * handlers. Assigning this property directly does not notify the view, while setData does.
     */
    var list: List<Any> = emptyList()
    /**
     * Formats question timestamps as hour:minute, then day, abbreviated month and year; with no
     * Locale given, the device default locale names the month.
     */
    val simpleDateFormat = SimpleDateFormat("HH:mm dd-MMM, yyyy")

    /**
     * The footer item whose page was last asked for; its own list brings a new footer item.
     */
    private var askedLoadMore: Any? = null

    /**
     * Sets avatarSize to 40 dp on every call, swaps in the new list and redraws all rows with no
     * per-item diff, so the footer is bound again too and askedLoadMore guards it.
     */
    fun setData(list: List<Any>) {
        avatarSize = 40.dp
        this.list = list
        notifyDataSetChanged()
    }

    // 1 = question, 2 = load-more footer, 3 = native ad
    override fun getItemViewType(position: Int): Int = when (list[position]) {
        is QuestionDto -> 1
        is LoadMore -> 2
        is Adds -> 3
        else -> throw IllegalStateException()
    }

    /**
     * Inflates the layout for the view-type code with attachToRoot false, so RecyclerView attaches
     * the row itself while layout params still come from parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> QuestionViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_question_old, parent, false)
            )
            2 -> LoadMoreViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_loadmore, parent, false)
            )
            // The ad holder receives the adapter's adMobLoader, which may be null.
            3 -> AddsViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_native_add_view, parent, false),
                adMobLoader
            )
            else -> throw IllegalStateException()
        }
    }

    /**
     * Both holder and item types are checked, so a mismatch throws instead of filling a row with
     * the wrong data.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        if (holder is QuestionViewHolder && item is QuestionDto) {
            with(holder.itemView) {
                // Reset first so a recycled row never shows the previous author's avatar while
                // loading or when avatarId is empty: the row's pending load is cancelled too.
                GlideApp.with(context).clear(findViewById<CircleImageView>(R.id.ivAvatar))
                findViewById<CircleImageView>(R.id.ivAvatar).setImageResource(R.drawable.ic_user_avatar)

                // The photo is shown only for a non-empty photoId; otherwise it is gone, so the
                // row collapses without it.
                if (!item.question.photoId.isNullOrEmpty()) {
                    // The request is capped at 500x500 px and shows a thumbnail at a tenth of that
                    // size first, with the loading frame as placeholder.
                    GlideApp.with(context)
                        .load(AwsStorageHelper.getDownloadQuestionPhotoReference(item.question.photoId ?: ""))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.ic_loading_frame)
                        .apply(RequestOptions().override(500, 500))
                        .thumbnail(0.1f)
                        .into(findViewById<ImageView>(R.id.ivQuestonPhoto))
                    findViewById<ImageView>(R.id.ivQuestonPhoto).show()
                } else {
                    findViewById<ImageView>(R.id.ivQuestonPhoto).gone()
                }

                // With no author, the info block stays in the layout but invisible, while the
                // avatar is removed.
                if (item.author != null) {
                    findViewById<LinearLayout>(R.id.llUserInfo).show()
                    findViewById<CircleImageView>(R.id.ivAvatar).show()
                    // An empty avatarId keeps the default avatar set above; a failed load falls
                    // back to the same drawable.
                    if (!item.author.avatarId.isNullOrEmpty()) {
                        GlideApp.with(context)
                            .load(
                                AwsStorageHelper.getDownloadUserPhotoReference(
                                    item.author.id ?: "",
                                    item.author.avatarId ?: ""
                                )
                            )
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(R.drawable.ic_user_avatar)
                            .error(R.drawable.ic_user_avatar)
                            .apply(RequestOptions().override(200, 200))
                            .into(findViewById<CircleImageView>(R.id.ivAvatar))
                    }

                    // Only a role of exactly "Admin" shows the nazoratchi string; other authors
                    // show week, " - " and the haftada string, so week 12 gives "12 - " followed
                    // by that string, and a null week leaves the number empty.
                    if (item.author.role == "Admin") {
                        findViewById<TextView>(R.id.tvWeek).text = context.getString(R.string.nazoratchi)
                    } else findViewById<TextView>(R.id.tvWeek).text = "${item.author.week ?: ""} - ${context.getString(R.string.haftada)}"
                    // A null nickname shows as "@annonim".
                    findViewById<LinkerTextView>(R.id.tvNicnName).text = "@" + (item.author.nickName ?: "annonim")
                    // The badge is shown only for a non-empty value, which is why the non-null
                    // assertion below holds.
                    if (!item.author.badge.isNullOrEmpty()) {
                        findViewById<ImageView>(R.id.ivBadge).show()
                        GlideApp.with(findViewById<ImageView>(R.id.ivBadge).context)
                            .load(AwsStorageHelper.getDownloadPromoBadge(item.author.badge!!))
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(R.color.transparent)
                            .into(findViewById<ImageView>(R.id.ivBadge))
                    } else findViewById<ImageView>(R.id.ivBadge).gone()

                } else {
                    findViewById<LinearLayout>(R.id.llUserInfo).invisible()
                    findViewById<CircleImageView>(R.id.ivAvatar).gone()
                }

                findViewById<TextView>(R.id.tvSee).text = item.question.views.toString()
                findViewById<TextView>(R.id.tvAnswers).text = item.question.answer.toString()

                // Null or zero clears the text so a recycled row never keeps another question's
                // count; a count of 3 shows "+3".
                if (item.newAnswerCount != null && item.newAnswerCount != 0) {
                    findViewById<TextView>(R.id.tvNewAnswers).text = "+" + item.newAnswerCount.toString()
                } else findViewById<TextView>(R.id.tvNewAnswers).text = ""

                // Date reads question.date as epoch milliseconds.
                findViewById<TextView>(R.id.tvDateQuestion).text = simpleDateFormat.format(Date(item.question.date))
                findViewById<LinkerTextView>(R.id.tvQuestionText).setMoreLimit(item.question.questionText, context)

                // Blocked questions show the flBlocked overlay; the click handlers also ignore
                // blocked questions that have an author.
                if (item.question.blocked) findViewById<FrameLayout>(R.id.flBlocked).show()
                else findViewById<FrameLayout>(R.id.flBlocked).gone()
            }
        } else if (holder is LoadMoreViewHolder && item is LoadMore) {
            // The footer is bound again on rebinds, but each footer item asks for its page once,
            // so no second load starts from the same list while a page is loading.
            if (askedLoadMore !== item) {
                // Recorded before the listener runs, so a rebind triggered during onLoadMore with
                // this same footer does not ask again; LoadMore is compared by reference.
                askedLoadMore = item
                listener.onLoadMore()
            }
        } else if (holder is AddsViewHolder && item is Adds) {
            // The Adds item carries no data; AddsViewHolder.bind fills the row.
            holder.bind()
        } else throw IllegalStateException()
    }

    /**
     * Counts every item, footers and ads included.
     */
    override fun getItemCount(): Int = list.size

    /**
     * Listeners are attached once per holder and look up the item at tap time, so a recycled
     * holder reports the question it currently shows.
     */
    inner class QuestionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {

            itemView.setOnClickListener {
                run {
                    // NO_POSITION occurs while the row is being removed or is not yet laid out;
                    // the tap is ignored.
                    if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener

                    // as? yields null when the position holds a non-question item, and the tap is
                    // then dropped.
                    val item = list[adapterPosition] as? QuestionDto
                    // A blocked question with an author is not opened; a blocked question with no
                    // author still opens.
                    if (item != null && item.question?.blocked == true && item.author != null) return@setOnClickListener
                    listener.onQuestionClicked(item ?: return@setOnClickListener)
                }
            }

            // Tapping the info block opens the author's guest profile under the same blocked rule;
            // a null author does nothing.
            itemView.findViewById<LinearLayout>(R.id.llUserInfo).setOnClickListener {
                run {
                    if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener

                    val item = list[adapterPosition] as? QuestionDto
                    if (item != null && item.question?.blocked == true && item.author != null) return@setOnClickListener
                    listener.openGuest(item?.author ?: return@setOnClickListener)
                }
            }

            // The avatar follows the same rules as the info block, so both open the same profile.
            itemView.findViewById<CircleImageView>(R.id.ivAvatar).setOnClickListener {
                run {
                    if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener

                    val item = list[adapterPosition] as? QuestionDto
                    if (item != null && item.question?.blocked == true && item.author != null) return@setOnClickListener
                    listener.openGuest(item?.author ?: return@setOnClickListener)
                }
            }
        }
    }

    /**
     * No views to bind; binding a footer only asks for the next page.
     */
    inner class LoadMoreViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Starts at 200 and becomes 40 dp once setData runs.
     */
    var avatarSize: Int = 200
    /**
     * Host callbacks: onLoadMore comes from footer binding, and the other two from taps on
     * question rows.
     */
    interface Listener {
        fun onLoadMore()
        fun openGuest(userDto: UserMinimalDto)
        fun onQuestionClicked(item: QuestionDto)
    }
}
