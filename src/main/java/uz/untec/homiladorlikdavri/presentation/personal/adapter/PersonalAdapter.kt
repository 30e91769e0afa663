/*
 * Shows a profile screen as one scrolling list that mixes a profile header for a user, that user's
 * chat rows and a loading row, with the row kind chosen by each element's runtime type. The host
 * passes a new list to setData, which triggers a full rebind. getItemViewType maps each element's
 * class to the codes 1, 2 and 3, onCreateViewHolder inflates the matching holder for that code,
 * and onBindViewHolder fills its views from the element. Header taps, chat taps and long-press
 * choices all go out through the Listener given to the constructor, which the inner holder classes
 * reach through the adapter.
 */
package uz.untec.homiladorlikdavri.presentation.personal.adapter

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.item_chat_list.view.*
import kotlinx.android.synthetic.main.item_profile_header.view.*
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.remote.files.AwsStorageHelper
import uz.untec.homiladorlikdavri.domain.dto.chats.ChatDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserInfoDto
import uz.untec.homiladorlikdavri.presentation.questions.adapter.LoadMore
import uz.untec.homiladorlikdavri.util.GlideApp
import uz.untec.toolkit.extensions.gone
import uz.untec.toolkit.extensions.invisible
import uz.untec.toolkit.extensions.show

class PersonalAdapter(val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Elements may be of any type, but anything other than UserInfoDto, ChatDto or LoadMore makes
     * getItemViewType throw IllegalStateException. The click handlers read this list by
     * adapterPosition, so it should only be replaced through setData, which keeps positions in
     * step with what is shown.
     */
    var list: List<Any> = emptyList()

    /**
     * Both formatters are shared by every chat row and use the default locale and time zone:
     * "HH:mm" gives a 24-hour time such as 09:05, and "dd-MMM" gives the day and short month name.
     */
    val hourDateFormator = SimpleDateFormat("HH:mm")
    val dayDateFormator = SimpleDateFormat("dd-MMM")

    /**
     * These codes must match the branches in onCreateViewHolder; an element of any other type
     * throws before a holder is created.
     */
    override fun getItemViewType(position: Int): Int = when (list[position]) {
        is UserInfoDto -> 1
        is ChatDto -> 2
        is LoadMore -> 3
        else -> throw IllegalStateException()
    }

    /**
     * The given list is stored as it is, and notifyDataSetChanged rebinds every visible row with
     * no per-item animations.
     */
    fun setData(list: List<Any>) {
        this.list = list
        notifyDataSetChanged()
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                ProfileHeaderViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_profile_header,
                        parent, false
                    )
                )
            }
            2 -> {
                ChatViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_chat_list, parent, false
                    )
                )
            }
            3 -> {
                LoadingMoreViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_loadmore, parent, false
                    )
                )
            }
            else -> throw IllegalStateException()
        }
    }

    override fun getItemCount(): Int = list.size

    /**
     * The holder type picks the branch and the item type is checked again inside it, so a mismatch
     * binds nothing. A LoadingMoreViewHolder has no branch, so its static layout is shown
     * unchanged.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]

        when (holder) {
            is ProfileHeaderViewHolder -> {
                if (item is UserInfoDto) {
                    // Holders are recycled, so the age view is hidden first and is shown again
                    // only when the age is non-zero.
                    holder.itemView.tvAge.visibility = View.GONE

                    // The role match is exact and case-sensitive. Any other role shows the week,
                    // for example week 12 gives "12 - " followed by the haftada string.
                    if (item.role.equals("Admin")){
                        holder.itemView.tvPeriod.text = holder.itemView.context.getString(R.string.nazoratchi)
                    }else{
                        holder.itemView.tvPeriod.text = "${item.week} - ${holder.itemView.context.getString(R.string.haftada)}"
                    }
                    holder.itemView.tvCountExp.text = item.exp.toString()
                    holder.itemView.tvCountAnswer.text = item.answers.toString()
                    holder.itemView.tvCountQuestions.text = item.question.toString()

                    // A null name hides the view, while an empty name is still set and shown.
                    item.fullName?.let {
                        holder.itemView.tvIsmim.text = item.fullName
                        holder.itemView.tvIsmim.visibility = View.VISIBLE
                    } ?: run {
                        holder.itemView.tvIsmim.visibility = View.GONE
                    }

                    if (!item.extraInfo.isNullOrEmpty()) {
                        holder.itemView.tvInformation.text = item.extraInfo
                        holder.itemView.tvInformation.visibility = View.VISIBLE
                    } else {
                        holder.itemView.tvInformation.setText(R.string.malumot_kiritilmagan)
                    }

                    // An age of 0 counts as not set. For example, age 28 shows "28-" followed by
                    // the yoshda string.
                    if (!(item.age == 0)) {
                        holder.itemView.tvAge.visibility = View.VISIBLE
                        holder.itemView.tvAge.text =
                            "${item.age}-${holder.itemView.context.getString(R.string.yoshda)}"
                    }
                    // A null childCount counts as 0. For example, childCount 3 with childBoys 1
                    // gives countGirls 2, so slots 0 and 1 show girls, slot 2 shows a boy and
                    // slots 3 to 9 are hidden. Because the loop has only ten slots, a count above
                    // ten shows ten icons.
                    if ((item.childCount ?: 0) > 0) {
                        holder.itemView.llLineChilds.visibility = View.VISIBLE

                        // The first (childCount - childBoys) slots show girls, the rest up to childCount show boys
                        val countGirls = item.childCount?.minus(item.childBoys ?: 0) ?: 0
                        for (i in 0 until 10) {
                            if (i < countGirls) {
                                holder.ivChilds[i].show()
                                holder.ivChilds[i].setImageResource(R.drawable.havegirl)
                            } else if (i < (item.childCount ?: 0)) {
                                holder.ivChilds[i].show()
                                holder.ivChilds[i].setImageResource(R.drawable.haveboy)
                            } else {
                                holder.ivChilds[i].visibility = View.GONE
                            }
                        }
                    } else {
                        holder.itemView.llLineChilds.visibility = View.GONE
                    }


                    // The default avatar is set before any load so that a recycled header never
                    // keeps the previous user's photo when the new user has no avatar. If the load
                    // fails, the error drawable keeps the same default image.
                    holder.itemView.ivAvatarGuest.setImageResource(R.drawable.ic_user_avatar)
                    if (!item.avatar.isNullOrEmpty()) {
                        GlideApp.with(holder.itemView.context)
                            .load(AwsStorageHelper.getDownloadUserPhotoReference(item.id, item.avatar!!))
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(R.drawable.ic_user_avatar)
                            .error(R.drawable.ic_user_avatar)
                            .into(holder.itemView.ivAvatarGuest)
                    }
                }
            }
            is ChatViewHolder -> {
                if (item is ChatDto) {
                    val content = item.userChat.lastMessageText
                    // An empty last message falls back to the partner's role or pregnancy week,
                    // using the same rule as the header.
                    if (content != "") {
                        holder.itemView.tvLastText.text = content
                    } else {
                        if (item.partner.role=="Admin")
                            holder.itemView.tvLastText.text = holder.itemView.context.getString(R.string.nazoratchi)
                        else
                        holder.itemView.tvLastText.text = "${item.partner.week} - ${holder.itemView.context.getString(R.string.haftada)}"
                    }
                    // The nickname is always shown with a leading "@".
                    holder.itemView.tvUserName.text = "@${item.partner.nickName}"
                    // The badge view is hidden when there is no badge key. Otherwise it shows a
                    // transparent placeholder until the image loads.
                    if (!item.partner.badge.isNullOrEmpty()) {
                        holder.itemView.ivBadge.show()
                        GlideApp.with(holder.itemView.ivBadge.context)
                            .load(AwsStorageHelper.getDownloadPromoBadge(item.partner.badge!!))
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(R.color.transparent)
                            .into(holder.itemView.ivBadge)
                    } else {
                        holder.itemView.ivBadge.gone()
                    }

                    // Messages from the current day show the time, older ones show the date
                    val date = item.userChat.date
                    // "Today" follows the device's local midnight.
                    if (DateUtils.isToday(date)) {
                        holder.itemView.tvTime.text = hourDateFormator.format(Date(date))
                    } else {
                        holder.itemView.tvTime.text = dayDateFormator.format(Date(date))
                    }

                 // invisible, not gone, is used so the row keeps the counter's space when there
                 // are no new messages.
                 if(item.userChat.newMessagesCount > 0){
                        holder.itemView.tvCountAnswersA.show()
                        holder.itemView.tvCountAnswersA.text= item.userChat.newMessagesCount.toString()
                  }else{
                      holder.itemView.tvCountAnswersA.invisible()
                  }
                    // The photo is reset for the same recycling reason as the header avatar. When
                    // avatarId is null or empty, the default image stays.
                    holder.itemView.ivUserPhoto.setImageResource(R.drawable.ic_user_avatar)
                    item.partner.avatarId?.let {
                        if (it.isNotEmpty()) {
                            GlideApp.with(holder.itemView.ivUserPhoto.context)
                                .load(AwsStorageHelper.getDownloadUserPhotoReference(item.partner.id, it))
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .placeholder(R.drawable.ic_user_avatar)
                                .error(R.drawable.ic_user_avatar)
                                .into(holder.itemView.ivUserPhoto)
                        }
                    }

                }
            }
        }
    }

    /**
     * The ten child image views are collected in a fixed order from first to tenth, and the
     * binding loop uses indexes 0 to 9 to reach them. Click listeners are attached once here, not
     * on every bind, so each recycled header keeps a single listener per view.
     */
    inner class ProfileHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivChilds = arrayListOf<ImageView>()
        init {
            ivChilds.apply {
                add(view.findViewById(R.id.ivChildFirst))
                add(view.findViewById(R.id.ivChildSecond))
                add(view.findViewById(R.id.ivChildThree))
                add(view.findViewById(R.id.ivChildFour))
                add(view.findViewById(R.id.ivChildFive))
                add(view.findViewById(R.id.ivChildSix))
                add(view.findViewById(R.id.ivChildSeven))
                add(view.findViewById(R.id.ivChildEight))
                add(view.findViewById(R.id.ivChildNine))
                add(view.findViewById(R.id.ivChildTen))
            }
            view.btnProfileInfo.setOnClickListener {
                listener.personolizeClicked()
            }
            view.ivAvatarGuest.setOnClickListener {
                listener.clickPhoto()
            }
        }
    }

    /**
     * The handlers look up the chat at click time by the holder's current adapterPosition rather
     * than keeping the item from bind time.
     */
    inner class ChatViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.setOnLongClickListener {
                // NO_POSITION means the row is being removed or layout is pending. The long press
                // is still consumed, but no dialog is shown.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnLongClickListener true
                val chat = list[adapterPosition] as? ChatDto
                AlertDialog.Builder(view.context).apply {
                    setTitle(view.context.getString(R.string.long_chat_string_title))
                    // The index of the item picked must match the order of
                    // R.array.long_chat_string: 0 removes the chat and 1 blocks it. The row is
                    // read from list when the long press starts, so a list refreshed while the
                    // dialog is open does not change which chat is acted on.
                    setItems(R.array.long_chat_string) { dialog, which ->
                        when (which) {
                            0 -> {
                                chat?.let { listener.removeChat(it) }
                            }
                            1 -> {
                                chat?.let { listener.blockChat(it) }
                            }
                        }
                    }
                }.show()
                // Returning true marks the long press as handled, so the ordinary click listener
                // does not fire as well.
                true
            }
            view.setOnClickListener {
                // Only a ChatDto at the current position is passed on, and any other element is
                // ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                (list[adapterPosition] as? ChatDto)?.let { listener.chatClicked(it) }
            }
        }
    }

    /**
     * This holder binds nothing and only displays the loading layout.
     */
    inner class LoadingMoreViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * The host implements these callbacks. Chat actions receive the chat element taken from the
     * list, and header actions carry no arguments.
     */
    interface Listener {
        fun chatClicked(chatDto: ChatDto)
        fun removeChat(chatDto: ChatDto)
        fun blockChat(chatDto: ChatDto)
        fun personolizeClicked()
        fun clickPhoto()
    }
}
