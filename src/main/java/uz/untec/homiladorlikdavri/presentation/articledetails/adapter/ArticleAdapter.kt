/*
 * Shows an article detail screen as one RecyclerView list that mixes a single article header,
 * comment rows and a load-more footer, choosing each row's layout from the runtime class of its
 * list item. The host pushes rows and flags through setData and must then notify the adapter
 * itself, since setData redraws nothing. Binding fills the header with text, date, photo and a
 * spinner while answers are still loading, and fills comment rows with user info and an avatar
 * through Glide. Binding the footer calls loadMore once per footer object, and header and comment
 * clicks go back through Listener.
 */
package uz.untec.homiladorlikdavri.presentation.articledetails.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.item_comment_item.view.*
import kotlinx.android.synthetic.main.item_header_opened_article.view.*

import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.data.remote.files.AwsStorageHelper
import uz.untec.homiladorlikdavri.domain.dto.articles.ArticleDto
import uz.untec.homiladorlikdavri.domain.dto.articles.CommentDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto
import uz.untec.homiladorlikdavri.presentation.questions.adapter.LoadMore
import uz.untec.homiladorlikdavri.util.GlideApp
import uz.untec.homiladorlikdavri.util.LinkerTextView
import uz.untec.toolkit.extensions.gone
import uz.untec.toolkit.extensions.show

class ArticleAdapter(val listener: Listener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Items must be ArticleDto, CommentDto or LoadMore; any other type makes getItemViewType throw
     * IllegalStateException.
     */
    var list = listOf<Any>()

    /**
     * The month abbreviation comes from the device's default locale, because no Locale is passed.
     */
    val simpleDateFormat = SimpleDateFormat("HH:mm dd-MMM, yyyy")

    /**
     * While true, the header shows a progress spinner in loadAnswers and hides llpanelindect; when
     * false it does the reverse.
     */
    var isAnswersNotLoaded = true
    /**
     * Starts true, but every setData call overwrites it, with false when the argument is omitted.
     */
    var isItRemovableAnswers = true

    /**
     * The footer item whose page was last asked for; its own list brings a new footer item.
     */
    private var askedLoadMore: Any? = null

    /**
     * Replaces the list reference and flags without any notify call, so rows change only after the
     * caller notifies the adapter.
     */
    fun setData(list: List<Any>, isAnswersNotLoaded: Boolean, isItRemovableAnswers: Boolean = false) {
        this.list = list
        this.isAnswersNotLoaded = isAnswersNotLoaded
        this.isItRemovableAnswers = isItRemovableAnswers
    }

    // 1 - article header, 2 - comment, 3 - load-more trigger
    override fun getItemViewType(position: Int): Int {
        return when (list[position]) {
            is ArticleDto -> 1
            is CommentDto -> 2
            is LoadMore -> 3
            else -> throw IllegalStateException()
        }
    }

    /**
     * These numbers must match the codes returned by getItemViewType; an unknown code throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> ArticleDetailHeaderViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_header_opened_article, parent, false)
            )
            2 -> CommentViewHodler(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_comment_item, parent, false)
            )
            3 -> LoadMoreViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_loadmore, parent, false)
            )
            else -> throw IllegalStateException()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        if (holder is ArticleDetailHeaderViewHolder && item is ArticleDto) {
            // Shows the count stored on the article, not the number of CommentDto rows currently
            // in the list.
            holder.itemView.tvAnswersCount.text = item.article.comments.toString()
            holder.itemView.tvThemeArticle.setLinedText(item.article.themeText)
            holder.itemView.tvBodyQuestion.setLinedText(item.article.articleText)
            // article.date is passed to Date, so it is read as milliseconds since the epoch.
            holder.itemView.tvDateQuestion.text = simpleDateFormat.format(Date(item.article.date))

            if (Preferences.iamAdmin) holder.itemView.ivDeleteModerator.show() else holder.itemView.ivDeleteModerator.gone()

            if (isAnswersNotLoaded) {
                // Clearing first keeps repeated binds of a recycled header from stacking one more
                // ProgressBar each time.
                holder.itemView.loadAnswers.removeAllViews()
                ProgressBar(holder.itemView.context).apply {
                    holder.itemView.loadAnswers.addView(this)
                }
                holder.itemView.loadAnswers.show()
                holder.itemView.llpanelindect.gone()
            } else {
                holder.itemView.loadAnswers.gone()
                holder.itemView.llpanelindect.show()
            }

            // The comment panel is hidden whenever the stored myUserId is an empty string.
            if (Preferences.myUserId.isEmpty()) holder.itemView.llComents.gone() else holder.itemView.llComents.show()

            if (!item.article.photoID.isNullOrEmpty()) {
                // The `?: ""` only satisfies the nullable type, since the check above already
                // rules out null. thumbnail(0.1f) shows a copy at one tenth of the size while the
                // full image loads.
                GlideApp.with(holder.itemView.context)
                    .load(AwsStorageHelper.getDownloadArticlePhoto(item.article.photoID ?: ""))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.ic_loading_frame)
                    .thumbnail(0.1f)
                    .into(holder.itemView.ivQuestonPhoto)
                holder.itemView.ivQuestonPhoto.show()
            } else {
                holder.itemView.ivQuestonPhoto.gone()
            }
        } else if (holder is CommentViewHodler && item is CommentDto) {
            val context = holder.itemView.context
            holder.itemView.tvBilimdonligiAns.text = item.user.exp.toString()
            holder.itemView.tvBodyComment.setLinedText(item.comment.bodyComment)
            holder.itemView.tvNicnName.text = "@${item.user.nickName}"
            // The match is exact and case-sensitive, so "Admin" shows the nazoratchi string. Any
            // other role shows the week, for example 12 gives "12 - " followed by the haftada
            // string.
            if (item.user.role == "Admin") {
                holder.itemView.tvWeek.text = context.getString(R.string.nazoratchi)
            } else {
                holder.itemView.tvWeek.text =
                    "${item.user?.week.toString()} - ${context.getString(R.string.haftada)}"
            }
            // Holders are recycled, so the row's pending load is cancelled and the default avatar
            // is set first; otherwise a user without avatarId would keep the previous user's picture.
            GlideApp.with(context).clear(holder.itemView.ivAvatar)
            holder.itemView.ivAvatar.setImageResource(R.drawable.ic_user_avatar)
            if (!item.user.avatarId.isNullOrEmpty()) {
                // The avatar is decoded at 200×200 px. Both the placeholder and the error image
                // fall back to the default avatar.
                GlideApp.with(context)
                    .load(
                        AwsStorageHelper.getDownloadUserPhotoReference(
                            item.user.id,
                            item.user.avatarId ?: ""
                        )
                    )
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.ic_user_avatar)
                    .error(R.drawable.ic_user_avatar)
                    .apply(RequestOptions().override(200, 200))
                    .into(holder.itemView.ivAvatar)
            }
        } else if (holder is LoadMoreViewHolder) {
            // Binding the load-more row is the paging trigger; a rebind of the same footer item
            // (scroll back, redraw) asks for its page no second time.
            if (askedLoadMore !== item) {
                askedLoadMore = item
                listener.loadMore()
            }
        } else {
            // Reached when the holder and the item type disagree, for example after the list was
            // swapped without a notify call.
            throw IllegalStateException()
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class ArticleDetailHeaderViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.ivDeleteModerator.setOnClickListener {
                // Clicks that arrive while the holder has no adapter position, such as during
                // removal, are ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                listener.remove()
            }
            itemView.ivShare.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                listener.share()
            }
        }
    }

    inner class CommentViewHodler(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.llUserInfo.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                (list[adapterPosition] as? CommentDto)?.let {
                    listener.guest(it.user)
                }
            }
        }
    }

    inner class LoadMoreViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    /**
     * Callbacks to the host screen: loadMore requests the next page, guest opens a comment author,
     * and remove and share act on the article header.
     */
    interface Listener {
        fun loadMore()
        fun guest(user: UserMinimalDto)
        fun remove()
        fun share()
    }
}
