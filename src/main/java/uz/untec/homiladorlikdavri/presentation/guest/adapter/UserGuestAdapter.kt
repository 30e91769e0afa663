/*
 * Shows one user's profile page in a RecyclerView: a header row for a UserInfoDto, one row per
 * QuestionMinimalDto and a load-more footer, all held in one mixed list. The host replaces the
 * whole list through setData. getItemViewType maps each item's class to a code, onCreateViewHolder
 * inflates the layout for that code, and onBindViewHolder fills the row from the item. Click
 * handlers are set up once per view holder, look up the current list item when tapped, and pass it
 * to the host's Listener. Binding a footer asks the listener for the next page once per footer
 * instance, and the admin flag passed in with the list decides whether the header shows moderation
 * controls.
 */
package uz.untec.homiladorlikdavri.presentation.guest.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.Date
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.data.remote.files.AwsStorageHelper
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionMinimalDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserInfoDto
import uz.untec.homiladorlikdavri.presentation.questions.adapter.LoadMore
import uz.untec.homiladorlikdavri.util.GlideApp
import uz.untec.homiladorlikdavri.util.LinkerTextView
import uz.untec.toolkit.extensions.gone
import uz.untec.toolkit.extensions.show

/**
 * The listener receives every user action from the rows and each load-more request, so the host
 * must implement all of its callbacks before the adapter is attached.
 */
class UserGuestAdapter constructor(val listener: Listener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Items must be UserInfoDto, QuestionMinimalDto or LoadMore; getItemViewType throws
     * IllegalStateException for any other type, so a wrong item fails as soon as its row is laid
     * out.
     */
    var list: List<Any> = emptyList()
    /**
     * Read on each header bind, so a change made through setData only takes effect when the rows
     * are rebound.
     */
    var iamAdmin = false
    /**
     * Uses the device's default locale, so the month abbreviation from MMM follows the system
     * language; the pattern gives hour:minute, then day-month, then year.
     */
    val simpleDateFormat = SimpleDateFormat("HH:mm dd-MMM, yyyy")

    /**
     * The footer item whose page was last asked for; its own list brings a new footer item.
     */
    private var askedLoadMore: Any? = null

    /**
     * The whole list is replaced and every row is rebound; a load-more row still shown asks for
     * no page a second time.
     */
    fun setData(list: List<Any>, iamAdmin: Boolean) {
        this.list = list
        this.iamAdmin = iamAdmin
        // There is no diffing, so every visible row is bound again, and that restarts the header's
        // avatar load as well.
        notifyDataSetChanged()
    }

    /**
     * These codes (1 header, 2 question, 3 footer) must match the branches of onCreateViewHolder,
     * which throws for any other code.
     */
    override fun getItemViewType(position: Int): Int {
        return when (list[position]) {
            is UserInfoDto -> 1
            is QuestionMinimalDto -> 2
            is LoadMore -> 3
            else -> throw IllegalStateException()
        }
    }

    /**
     * Each layout is inflated with attachToRoot false because RecyclerView attaches the row
     * itself; if it were attached here, the parent would get the view twice.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        return when (viewType) {
            1 -> {
                view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_guest_header, parent, false)
                UserInfoViewHolder(view)
            }
            2 -> {
                view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_question_guest, parent, false)
                UserQuestionsViewHolder(view)
            }
            3 -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_loadmore, parent, false)
                LoadMoreViewHolder(view)
            }
            else -> {
                throw IllegalStateException()
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Rows are reused, so every branch below sets both the shown and hidden state of each
        // optional view; otherwise a recycled row would keep values from the item it showed
        // before.
        val item = list[position]
        if (holder is UserInfoViewHolder && item is UserInfoDto) {
            // Hidden first, so the age line only reappears when the check further down finds a
            // nonzero age.
            holder.itemView.findViewById<TextView>(R.id.tvAge).visibility = View.GONE
            val guestInfo = item
            // Only the exact role string "Admin" takes the first branch; any other role, null
            // included, shows the week, for example week 12 gives "12 - " followed by the resource
            // text.
            if (guestInfo.role == "Admin") {
                holder.itemView.findViewById<TextView>(R.id.tvPeriod).text = holder.itemView.context.getString(R.string.nazoratchi)
            } else {
                holder.itemView.findViewById<TextView>(R.id.tvPeriod).text = guestInfo.week.toString() + " - " + holder.itemView.context.getString(R.string.haftada)
            }
            // The label chosen here matches the click handler on the same button, which calls
            // onMyPage for the signed-in user's own id and onChatingSelected for anyone else.
            if (guestInfo.id == Preferences.myUserId) {
                holder.itemView.findViewById<TextView>(R.id.btnProfileInfo).setText(R.string.mening_sahifamga)
            } else {
                holder.itemView.findViewById<TextView>(R.id.btnProfileInfo).setText(R.string.habar_yuboring)
            }
            holder.itemView.findViewById<TextView>(R.id.tvCountExp).text = guestInfo.exp.toString()
            holder.itemView.findViewById<TextView>(R.id.tvCountAnswer).text = guestInfo.answers.toString()
            holder.itemView.findViewById<TextView>(R.id.tvCountQuestions).text = guestInfo.question.toString()
            if (guestInfo.fullName != null) {
                holder.itemView.findViewById<TextView>(R.id.tvIsmim).text = guestInfo.fullName
                holder.itemView.findViewById<TextView>(R.id.tvIsmim).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<TextView>(R.id.tvIsmim).visibility = View.GONE
            }
            // The empty branch puts placeholder text in the view but does not change its
            // visibility.
            if (!guestInfo.extraInfo.isNullOrEmpty()) {
                holder.itemView.findViewById<LinkerTextView>(R.id.tvInformation).text = guestInfo.extraInfo
                holder.itemView.findViewById<LinkerTextView>(R.id.tvInformation).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<LinkerTextView>(R.id.tvInformation).setText(R.string.malumot_kiritilmagan)
            }
            // A null or zero age skips this block, so the view stays hidden from the reset at the
            // top.
            if (guestInfo.age != null && guestInfo.age != 0) {
                holder.itemView.findViewById<TextView>(R.id.tvAge).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tvAge).text = guestInfo.age.toString() + "-" + holder.itemView.context.getString(R.string.yoshda)
            }
            // Example: childCount 3 and childBoys 1 give countGirls 2, so icons 0 and 1 show
            // girls, icon 2 shows a boy and icons 3 to 9 are hidden. If childBoys is larger than
            // childCount, countGirls is negative and every shown icon is a boy. Counts above 10
            // still show only 10 icons.
            if ((guestInfo.childCount ?: 0) > 0) {
                holder.itemView.findViewById<LinearLayout>(R.id.llLineChilds).visibility = View.VISIBLE
                // up to 10 child icons: girls first, then boys, the rest hidden
                val countGirls =
                    (guestInfo.childCount ?: 0) - (guestInfo.childBoys ?: 0)
                // The range 0..9 indexes ivChilds, which holds exactly ten views in layout order.
                for (i in 0..9) {
                    if (i < countGirls) {
                        holder.ivChilds[i].show()
                        holder.ivChilds[i].setImageResource(R.drawable.havegirl)
                    } else {
                        if (i < (guestInfo.childCount ?: 0)) {
                            holder.ivChilds[i].show()
                            holder.ivChilds[i].setImageResource(R.drawable.haveboy)
                        } else {
                            holder.ivChilds[i].visibility =
                                View.GONE
                        }
                    }
                }
            } else {
                holder.itemView.findViewById<LinearLayout>(R.id.llLineChilds).visibility = View.GONE
            }
            // Reset to the default image before any load, so a recycled header never keeps the
            // previous user's photo when this user has no avatar.
            holder.itemView.findViewById<CircleImageView>(R.id.ivAvatarGuest).setImageResource(R.drawable.ic_user_avatar)
            if (!guestInfo.avatar.isNullOrEmpty()) {
                // The image source comes from the user's id together with the avatar value, and
                // both the placeholder and the error image are the same default picture that was
                // set just above.
                GlideApp.with(holder.itemView.context)
                    .load(
                        AwsStorageHelper.getDownloadUserPhotoReference(
                            guestInfo.id,
                            guestInfo.avatar!!
                        )
                    )
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.ic_user_avatar)
                    .error(R.drawable.ic_user_avatar)
                    .into(holder.itemView.findViewById<CircleImageView>(R.id.ivAvatarGuest))
            }
            // tvUnblock appears for any blocked value other than "NOT_BLOCKED", a null value
            // included; the other admin buttons in the panel are always shown together with it.
            if (iamAdmin) {
                holder.itemView.findViewById<LinearLayout>(R.id.llAdminPanel).show()
                // Shows the DTO's toString text, the same string that tvCopyInfo passes to
                // copyUserDetail.
                holder.itemView.findViewById<TextView>(R.id.tvDetailUserAdmin)
                    .text = guestInfo.toString()
                if (guestInfo.blocked != "NOT_BLOCKED") {
                    holder.itemView.findViewById<TextView>(R.id.tvUnblock).show()
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tvUnblock).gone()
                }
            } else {
                holder.itemView.findViewById<LinearLayout>(R.id.llAdminPanel).gone()
            }
        } else if (holder is UserQuestionsViewHolder && item is QuestionMinimalDto) {
            holder.itemView.findViewById<LinkerTextView>(R.id.tvQuestionText)
                .setMoreLimit(item.questionText, holder.itemView.context)
            // item.date is passed to Date(Long), so it is read as milliseconds since the epoch.
            holder.itemView.findViewById<TextView>(R.id.tvDateQuestion)
                .text = simpleDateFormat.format(Date(item.date))
            holder.itemView.findViewById<TextView>(R.id.tvCountAnswerQuestion)
                .text = item.answer.toString()
            // The photo view is shown before the load starts, so the loading frame placeholder is
            // visible while the image arrives.
            if (!item.photoId.isNullOrEmpty()) {
                holder.itemView.findViewById<ImageView>(R.id.ivQuestonPhoto).show()
                GlideApp.with(holder.itemView.context)
                    .load(AwsStorageHelper.getDownloadQuestionPhotoReference(item.photoId!!))
                    .placeholder(R.drawable.ic_loading_frame)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .thumbnail(0.1f)
                    .into(holder.itemView.findViewById<ImageView>(R.id.ivQuestonPhoto))
            } else {
                holder.itemView.findViewById<ImageView>(R.id.ivQuestonPhoto).gone()
            }
            // The blocked overlay goes together with the click handler in UserQuestionsViewHolder,
            // which ignores taps on blocked questions.
            if (item.blocked) {
                holder.itemView.findViewById<FrameLayout>(R.id.flBlocked).show()
            } else {
                holder.itemView.findViewById<FrameLayout>(R.id.flBlocked).gone()
            }
        } else if (holder is LoadMoreViewHolder) {
            // The load-more row is bound again on rebinds after setData, but each footer item asks
            // for its page once, so no second load starts from the same list.
            if (askedLoadMore !== list[position]) {
                // The check uses reference identity (!==), so a new LoadMore object asks for a
                // page again even if it equals the old one. The footer is recorded before the
                // listener runs.
                askedLoadMore = list[position]
                listener.loadmore()
            }
        }
    }

    /**
     * Includes the footer and header items, since they are entries of list like the questions.
     */
    override fun getItemCount() = list.size
    /**
     * Holds the ten child icon views, found once when the holder is created, in the order the
     * child loop in onBindViewHolder uses.
     */
    inner class UserInfoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivChilds: ArrayList<ImageView> = arrayListOf(
            view.findViewById(R.id.ivChildFirst),
            view.findViewById(R.id.ivChildSecond),
            view.findViewById(R.id.ivChildThree),
            view.findViewById(R.id.ivChildFour),
            view.findViewById(R.id.ivChildFive),
            view.findViewById(R.id.ivChildSix),
            view.findViewById(R.id.ivChildSeven),
            view.findViewById(R.id.ivChildEight),
            view.findViewById(R.id.ivChildNine),
            view.findViewById(R.id.ivChildTen),
        )
        /**
         * Handlers are set up once per holder and read list[adapterPosition] when tapped, so a
         * recycled holder always acts on the item it currently shows. The NO_POSITION check skips
         * taps while the row is being removed or laid out again. A failed as? cast makes the tap
         * do nothing.
         */
        init {
            view.findViewById<TextView>(R.id.btnProfileInfo).setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    val guest = list[adapterPosition] as? UserInfoDto
                    if (guest?.id == Preferences.myUserId) {
                        listener.onMyPage()
                    } else {
                        listener.onChatingSelected()
                    }

                }
            }
            view.findViewById<TextView>(R.id.tvCopyInfo).setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    (list[adapterPosition] as? UserInfoDto)?.let { userDetail -> listener.copyUserDetail(userDetail.toString()) }
                        ?: return@setOnClickListener
                }
            }
            view.findViewById<TextView>(R.id.tvBlock).setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    (list[adapterPosition] as? UserInfoDto)?.let { userDetail -> listener.block(userDetail) }
                        ?: return@setOnClickListener
                }
            }
            view.findViewById<TextView>(R.id.tvHardBlock).setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    (list[adapterPosition] as? UserInfoDto)?.let { userDetail -> listener.hardBlock(userDetail) }
                        ?: return@setOnClickListener
                }
            }
            view.findViewById<TextView>(R.id.tvLogin).setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    (list[adapterPosition] as? UserInfoDto)?.let { userDetail -> listener.login(userDetail) }
                        ?: return@setOnClickListener
                }
            }
            view.findViewById<TextView>(R.id.tvUnblock).setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    (list[adapterPosition] as? UserInfoDto)?.let { userDetail -> listener.unBlock(userDetail) }
                        ?: return@setOnClickListener
                }
            }
            view.findViewById<TextView>(R.id.tvChangeNickName).setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    (list[adapterPosition] as? UserInfoDto)?.let { userDetail ->
                        listener.changeNickName(
                            userDetail
                        )
                    }
                        ?: return@setOnClickListener
                }
            }
            // The callback fires for any non-null avatar, an empty string included, while binding
            // only loads a picture when the avatar is not empty.
            view.findViewById<CircleImageView>(R.id.ivAvatarGuest).setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    (list[adapterPosition] as? UserInfoDto)?.let { userDetail ->
                        userDetail.avatar?.let {
                            listener.userAvatarClicked(
                                userDetail
                            )
                        }
                    }
                        ?: return@setOnClickListener
                }
            }
        }
    }

    /**
     * Only the whole row is clickable, and a question whose blocked flag is set never reaches
     * onQuestionSelect.
     */
    inner class UserQuestionsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            itemView.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    (list[adapterPosition] as? QuestionMinimalDto)?.let { questionDto ->
                        if (questionDto.blocked) return@setOnClickListener
                        listener.onQuestionSelect(questionDto)
                    } ?: return@setOnClickListener
                }
            }
        }
    }

    /**
     * Has no views or handlers of its own; the page request happens when onBindViewHolder binds
     * this holder.
     */
    inner class LoadMoreViewHolder(view: View) : RecyclerView.ViewHolder(view)
    /**
     * Callbacks receive the item from the tapped row; block, unBlock, hardBlock, login,
     * changeNickName and copyUserDetail can only be reached through the admin panel, which is
     * hidden unless iamAdmin is set.
     */
    interface Listener {
        fun copyUserDetail(json: String)
        fun changeNickName(guestDetail: UserInfoDto)
        fun onMyPage()
        fun onQuestionSelect(item: QuestionMinimalDto)
        fun loadmore()
        fun onChatingSelected()
        fun block(userInfoDto: UserInfoDto)
        fun unBlock(userInfoDto: UserInfoDto)
        fun hardBlock(userInfoDto: UserInfoDto)
        fun login(userInfoDto: UserInfoDto)
        fun userAvatarClicked(userInfoDto: UserInfoDto)
    }
}
