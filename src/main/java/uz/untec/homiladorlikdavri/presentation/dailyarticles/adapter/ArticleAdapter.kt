/*
 * Shows a mixed list of articles, a paging footer and native ad slots in a RecyclerView, picking
 * each row's layout from the runtime type of its element. The same list is read by
 * getItemViewType, onCreateViewHolder and onBindViewHolder, so any element that is not an
 * ArticleDto, LoadMore or Adds throws IllegalStateException. setData swaps the whole list and
 * redraws every row. Article clicks and footer bindings go back to the caller through Listener,
 * and the caller answers a footer request by calling setData again with a list holding a new
 * LoadMore item.
 */
package uz.untec.homiladorlikdavri.presentation.dailyarticles.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.item_article.view.*
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.remote.files.AwsStorageHelper
import uz.untec.homiladorlikdavri.domain.dto.articles.ArticleDto
import uz.untec.homiladorlikdavri.presentation.questions.adapter.Adds
import uz.untec.homiladorlikdavri.presentation.questions.adapter.LoadMore
import uz.untec.homiladorlikdavri.util.GlideApp
import uz.untec.homiladorlikdavri.utilads.AddsViewHolder
import uz.untec.homiladorlikdavri.utilads.AdMobLoader
import uz.untec.toolkit.extensions.ViewExt

/**
 * adMobLoader may stay null; it is handed to every AddsViewHolder as is.
 */
class ArticleAdapter(
    val listener: Listener, val adMobLoader: AdMobLoader? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * These values only need to be distinct: getItemViewType returns them and onCreateViewHolder
     * matches on them.
     */
    companion object {
        private const val ARTICLE_VIEW_TYPE = 1
        private const val LOADING_VIEW_TYPE = 2
        private const val ADS_VIEW_TYPE = 3
    }

    /**
     * setData is the path that also redraws; assigning this property alone does not notify the
     * RecyclerView.
     */
    var list: List<Any> = emptyList()

    /**
     * Gives a 24-hour time, then the day, the month name abbreviated in the default locale, and
     * the year.
     */
    val simpleDateFormat = SimpleDateFormat("HH:mm dd-MMM, yyyy")

    /**
     * The footer item whose page was last asked for; its own list brings a new footer item.
     */
    private var askedLoadMore: Any? = null

    /**
     * The list is stored by reference, not copied. notifyDataSetChanged rebinds the visible footer
     * too, and askedLoadMore keeps that rebind from requesting the same page again.
     */
    fun setData(list: List<Any>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return when (list[position]) {
            is ArticleDto -> ARTICLE_VIEW_TYPE
            is LoadMore -> LOADING_VIEW_TYPE
            is Adds -> ADS_VIEW_TYPE
            else -> throw IllegalStateException()
        }
    }

    /**
     * attachToRoot is false because the RecyclerView attaches each row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ARTICLE_VIEW_TYPE -> ArticleViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_article, parent, false)
            )
            LOADING_VIEW_TYPE -> LoadMoreViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_loadmore, parent, false)
            )
            // Each ad row gets its own holder with the shared loader, which may be null.
            ADS_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_native_add_view, parent, false)
                AddsViewHolder(view, adMobLoader)
            }
            else -> throw IllegalStateException()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val holderData = list[position]
        when {
            // Both holder and data types are checked because a holder is reused only by view type.
            holder is ArticleViewHolder && holderData is ArticleDto -> {
                val articleDto = holderData
                // show is called explicitly because a recycled holder may still be hidden from an
                // earlier article with no photo.
                if (!articleDto.article.photoID.isNullOrEmpty()) {
                    // The ?: "" branch cannot be reached after the check above and only satisfies
                    // the nullable type. thumbnail(0.1f) first shows a tenth-size image while the
                    // full one loads.
                    GlideApp.with(holder.itemView.context)
                        .load(AwsStorageHelper.getDownloadArticlePhoto(articleDto.article.photoID ?: ""))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.ic_loading_frame)
                        .thumbnail(0.1f)
                        .into(holder.itemView.ivArticlePhoto)

                    ViewExt.show(holder.itemView.ivArticlePhoto)
                } else {
                    ViewExt.gone(holder.itemView.ivArticlePhoto)
                }

                holder.itemView.tvSee.text = articleDto.article.views.toString()
                holder.itemView.tvComents.text = articleDto.article.comments.toString()

                // Date(Long) reads article.date as milliseconds since the epoch.
                holder.itemView.tvDateArticle.text =
                    simpleDateFormat.format(Date(articleDto.article.date))

                holder.itemView.tvArticleText.setMoreLimit(
                    articleDto.article.articleText,
                    holder.itemView.context
                )

                holder.itemView.tvArticleTitle.text = articleDto.article.themeText
            }

            // The footer is bound again on rebinds (scroll back, redraw), but each footer item asks
            // for its page once, so no second load starts from the same list.
            holder is LoadMoreViewHolder && holderData is LoadMore -> if (askedLoadMore !== holderData) {
                askedLoadMore = holderData
                listener.onLoadMore()
            }
            holder is AddsViewHolder && holderData is Adds -> holder.bind()
            else -> throw IllegalStateException()
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class ArticleViewHolder(view: View) : RecyclerView.ViewHolder(view) {


        /**
         * The click handler is set once per holder and reads the current position on each click,
         * so it stays correct after rebinding.
         */
        init {
            itemView.setOnClickListener {
                // NO_POSITION occurs while the holder is detached or its position is not yet known
                // after notifyDataSetChanged, and using it as an index would throw.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val holderData = list[adapterPosition]
                if (holderData is ArticleDto) listener.onArticleClicked(holderData)
            }
        }
    }

    /**
     * The footer displays nothing that depends on data; binding it only triggers the page request.
     */
    class LoadMoreViewHolder(view: View) : RecyclerView.ViewHolder(view)


    interface Listener {
        fun onArticleClicked(articleDto: ArticleDto)
        fun onLoadMore()
    }

}
