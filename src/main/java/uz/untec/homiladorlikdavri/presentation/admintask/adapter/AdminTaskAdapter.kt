/*
 * Binds admin tasks into RecyclerView rows. Each row shows the task's opened time and text, an
 * optional reported-user block, a line of reported nicknames, and a task user taken from question
 * info or user info. setData swaps the whole list and redraws every row. onBindViewHolder resets
 * recycled avatar and user text before filling them. The view holder's click handlers look up the
 * current list item at the row's adapter position and pass it, or one of its users, to the
 * Listener given at construction.
 */
package uz.untec.homiladorlikdavri.presentation.admintask.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.item_admin_task.view.*

import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.remote.files.AwsStorageHelper
import uz.untec.homiladorlikdavri.domain.dto.admintask.AdminTaskDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto
import uz.untec.homiladorlikdavri.util.GlideApp
import uz.untec.toolkit.extensions.dp
import uz.untec.toolkit.extensions.gone
import uz.untec.toolkit.extensions.show

class AdminTaskAdapter(val listener: Listener) :
    RecyclerView.Adapter<AdminTaskAdapter.AdminTaskViewHolder>() {
    /**
     * Shared by binding and the click handlers. Handlers index it by adapterPosition, so it must
     * match what the adapter last announced through a notify call.
     */
    var list: List<AdminTaskDto> = listOf()
    /**
     * One formatter serves every row. With no Locale given, month abbreviations follow the
     * device's default locale.
     */
    val simpleDateFormat = SimpleDateFormat("HH:mm dd-MMM, yyyy")
    var avatarSize = 40.dp

    /**
     * Only the reference is replaced; the incoming list is not copied. notifyDataSetChanged
     * rebinds every visible row with no diffing or item animations.
     */
    fun setData(list: List<AdminTaskDto>) {
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * Callbacks raised from row clicks. Each receives the item, or a user taken from it, looked up
     * at click time.
     */
    interface Listener {
        fun itemClicked(adminTaskDto: AdminTaskDto)
        fun closeTask(adminTaskDto: AdminTaskDto)
        fun openUser(userMinimalDto: UserMinimalDto)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdminTaskViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_admin_task, parent, false)
        return AdminTaskViewHolder(view)
    }

    /**
     * Blocks run in a fixed order and later ones overwrite earlier ones. With both question info
     * and user info, the question sets nickname, week and text first, then the user-info block
     * replaces them and restores the task text.
     */
    override fun onBindViewHolder(holder: AdminTaskViewHolder, position: Int) {
        val dto = list[position]
        // openedTime is read as epoch milliseconds.
        holder.view.tvDateTask.text = simpleDateFormat.format(Date(dto.adminTask.openedTime))
        // Default text. The question block may replace it with the question's text.
        holder.view.tvTaskText.text = dto.adminTask.text
        // Rows are recycled, so the task user's avatar, nickname and week are reset here first,
        // and the row's pending avatar load is cancelled. The blocks below only set them when a
        // question or user info exists, and without this reset a row would keep the previous
        // row's user.
        GlideApp.with(holder.view.context).clear(holder.view.ivTaskUserAvatar)
        holder.view.ivTaskUserAvatar.setImageResource(R.drawable.ic_user_avatar)
        holder.view.tvTaskUserNicnName.text = ""
        holder.view.tvTaskUserWeek.text = ""
        // A recycled row may hold the previous reported user's avatar or a pending load. It is
        // cleared and set to the default before an optional new load.
        if (dto.reportedUser != null) {
            holder.view.llRequestUserInfo.show()
            GlideApp.with(holder.view.context).clear(holder.view.ivRequestUserAvatar)
            holder.view.ivRequestUserAvatar.setImageResource(R.drawable.ic_user_avatar)
            // When avatarId is null or empty, no request is made and the default drawable stays.
            // Glide decodes the image at 400x400, and thumbnail(0.1f) first shows a 10% sized
            // version of the same load.
            if (!dto.reportedUser?.avatarId.isNullOrEmpty()) {
                GlideApp.with(holder.view.context)
                    .load(
                        AwsStorageHelper.getDownloadUserPhotoReference(
                            dto.reportedUser?.id ?: "",
                            dto.reportedUser?.avatarId ?: ""
                        )
                    )
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.ic_user_avatar)
                    .error(R.drawable.ic_user_avatar)
                    .apply(
                        RequestOptions().override(
                            400,
                            400
                        )
                    )
                    .thumbnail(0.1f)
                    .into(holder.view.ivRequestUserAvatar)
            }
            holder.view.tvRequestUserNicnName.text = "@${dto.reportedUser?.nickName}"
            // The literal role "Admin" shows the nazoratchi string in place of a week. Any other
            // role shows the week and the haftada string, e.g. week 12 gives "12 - " plus that
            // string.
            if (dto.reportedUser?.role == "Admin")
                holder.view.tvRequestUserWeek.text =
                    holder.view.context.getString(R.string.nazoratchi)
            else
                holder.view.tvRequestUserWeek.text =
                    "${dto.reportedUser?.week.toString()} - ${holder.view.context.getString(R.string.haftada)}"
        } else
            holder.view.llRequestUserInfo.gone()

        // Nicknames are joined with single spaces. Users "a" and "b" become "@a @b".
        if (dto.reportedUsers.isNotEmpty()) {
            holder.view.tvRequestedUsers.show()
            holder.view.tvRequestedUsers.setLinedText(dto.reportedUsers.joinToString(" ") {
                return@joinToString "@${it.nickName}"
            })
        } else
            holder.view.tvRequestedUsers.gone()

        // When the date is null, the current time is shown in its place.
        if (dto.questionInfoDto != null) {
            holder.view.tvTaskText.show()
            holder.view.tvDateQuestion.show()
            holder.view.tvTaskText.text = dto.questionInfoDto?.question?.questionText
            holder.view.tvDateQuestion.text =
                simpleDateFormat.format(
                    Date(
                        dto.questionInfoDto?.question?.date
                            ?: System.currentTimeMillis()
                    )
                )
            // The photo view is shown only when photoId is non-empty. This request sets a loading
            // placeholder but no error drawable.
            if (!dto.questionInfoDto?.question?.photoId.isNullOrEmpty()) {
                GlideApp.with(holder.view.context)
                    .load(
                        AwsStorageHelper.getDownloadQuestionPhotoReference(
                            dto.questionInfoDto?.question?.photoId ?: ""
                        )
                    )
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.ic_loading_frame)
                    .apply(RequestOptions().override(400, 400))
                    .thumbnail(0.1f)
                    .into(holder.view.ivPhoto)
                holder.view.ivPhoto.show()
            } else
                holder.view.ivPhoto.gone()
            holder.view.tvTaskUserNicnName.text = "@${dto.questionInfoDto?.author?.nickName}"
            if (dto.questionInfoDto?.author?.role == "Admin")
                holder.view.tvTaskUserWeek.text =
                    holder.view.context.getString(R.string.nazoratchi)
            else
                holder.view.tvTaskUserWeek.text =
                    "${dto.questionInfoDto?.author?.week.toString()} - ${holder.view.context.getString(R.string.haftada)}"
            // When the author has no avatarId, the default avatar set during the reset stays.
            if (!dto.questionInfoDto?.author?.avatarId.isNullOrEmpty()) {
                GlideApp.with(holder.view.context)
                    .load(
                        AwsStorageHelper.getDownloadUserPhotoReference(
                            dto.questionInfoDto?.author?.id ?: "",
                            dto.questionInfoDto?.author?.avatarId ?: ""
                        )
                    )
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.ic_user_avatar)
                    .error(R.drawable.ic_user_avatar)
                    .apply(
                        RequestOptions().override(
                            400,
                            400
                        )
                    )
                    .thumbnail(0.1f)
                    .into(holder.view.ivTaskUserAvatar)
            }
        } else {
            // Without a question, the photo and question date are hidden. tvTaskText keeps the
            // task text set at the top of the method.
            holder.view.ivPhoto.gone()
            holder.view.tvDateQuestion.gone()
        }
        // Runs after the question block, so its nickname, week and text win when both are present.
        // Its avatar comes from the avatar field rather than avatarId.
        if (dto.userInfo != null) {
            holder.view.tvTaskUserNicnName.text = "@${dto.userInfo?.nickName}"
            if (dto.userInfo?.role == "Admin")
                holder.view.tvTaskUserWeek.text =
                    holder.view.context.getString(R.string.nazoratchi)
            else
                holder.view.tvTaskUserWeek.text =
                    "${dto.userInfo?.week.toString()} - ${holder.view.context.getString(R.string.haftada)}"
            holder.view.tvTaskText.text = dto.adminTask.text
            if (!dto.userInfo?.avatar.isNullOrEmpty()) {
                GlideApp.with(holder.view.context)
                    .load(
                        AwsStorageHelper.getDownloadUserPhotoReference(
                            dto.userInfo?.id ?: "",
                            dto.userInfo?.avatar ?: ""
                        )
                    )
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.ic_user_avatar)
                    .error(R.drawable.ic_user_avatar)
                    .apply(
                        RequestOptions().override(
                            400,
                            400
                        )
                    )
                    .thumbnail(0.1f)
                    .into(holder.view.ivTaskUserAvatar)
            }
        }


    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * It is inner so the handlers can read the adapter's list and listener. Handlers are attached
     * once per holder, not on each bind, and resolve the item when clicked.
     */
    inner class AdminTaskViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        init {
            itemView.setOnClickListener {
                // NO_POSITION means the row was removed or awaits layout. Returning early avoids
                // indexing the list with -1.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                listener.itemClicked(list[adapterPosition])
            }
            // The tvChecked view asks the listener to close this row's task.
            itemView.tvChecked.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                listener.closeTask(list[adapterPosition])
            }
            itemView.llRequestUserInfo.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // No callback fires when the row has no reported user.
                listener.openUser(list[adapterPosition].reportedUser ?: return@setOnClickListener)
            }
            itemView.llTaskUserInfo.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // The question author is tried first, then userInfo's userMinimalDto. With neither
                // present, nothing fires.
                listener.openUser(
                    list[adapterPosition].questionInfoDto?.author
                        ?: list[adapterPosition].userInfo?.userMinimalDto
                        ?: return@setOnClickListener
                )
            }
        }
    }
}
