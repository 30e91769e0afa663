/*
 * Shows a chat in a RecyclerView whose list mixes ChatMessage items and LoadMore markers, with one
 * of three layouts per row: messages whose writerId equals the stored user id, messages from
 * anyone else, and a load-more row. setData swaps in a whole new list and redraws everything.
 * Binding fills in an avatar taken from me or partner, either a Glide-loaded photo or linked text,
 * and a formatted time; binding the load-more row is itself what requests older messages. The view
 * holders turn taps and long presses into Listener calls, reading the current item from the shared
 * list by adapter position.
 */
package uz.untec.homiladorlikdavri.presentation.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.Date

import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.data.remote.files.AwsStorageHelper
import uz.untec.homiladorlikdavri.domain.dto.chats.ChatMessage
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto
import uz.untec.homiladorlikdavri.presentation.questions.adapter.LoadMore
import uz.untec.homiladorlikdavri.util.GlideApp
import uz.untec.homiladorlikdavri.util.LinkerTextView
import uz.untec.toolkit.extensions.gone
import uz.untec.toolkit.extensions.show

class ChattingAdapter(
    val listener: Listener,
    val me: UserMinimalDto,
    val partner: UserMinimalDto
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read once when the adapter is constructed, so getItemViewType keeps comparing against this
     * value even if the stored id changes later.
     */
    val myUserId: String = Preferences.myUserId
    /**
     * Holds only ChatMessage and LoadMore entries; any other type makes getItemViewType throw. The
     * holders' click listeners also read from it.
     */
    var list: List<Any> = emptyList()

    /**
     * Formats hour:minute, then day, abbreviated month and year, using the device's default locale
     * and time zone.
     */
    val simpleDateFormat = SimpleDateFormat("HH:mm dd-MMM, yyyy")


    fun setData(list: List<Any>) {
        this.list = list
        // Rebinds every visible row without item animations; if the new list still holds a
        // LoadMore row that is on screen, binding it calls loadmore again.
        notifyDataSetChanged()
    }


    /**
     * The codes must match those handled in onCreateViewHolder: a message whose writerId equals
     * myUserId gives 1, one from any other writer gives 2, and a LoadMore gives 3.
     */
    override fun getItemViewType(position: Int): Int = when (val item = list[position]) {
        is ChatMessage -> {
            if (item.writerId == myUserId)
                1
            else 2
        }
        is LoadMore -> {
            3
        }
        else -> throw IllegalStateException()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Each layout is inflated with attachToRoot false because RecyclerView attaches the item
        // view itself.
        val holder: RecyclerView.ViewHolder = when (viewType) {

            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.message_from_me_item,
                    parent,
                    false
                )
                MyMessageViewHolder(view)
            }

            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.message_from_other_item,
                    parent,
                    false
                )
                PartnerMessageViewHolder(view)
            }

            3 -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.message_load_more,
                    parent,
                    false
                )
                LoadmoreViewHolder(view)
            }

            else -> throw IllegalStateException()

        }

        return holder

    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val model = list[position]


        // Both the holder type and the model type are checked, so a mismatched pair binds nothing
        // instead of crashing on a cast.
        if (holder is MyMessageViewHolder && model is ChatMessage) {

            // Glide shows ic_user_avatar while loading and also if the load fails.
            if (!me.avatarId.isNullOrEmpty())
                GlideApp.with(holder.itemView.context)
                    .load(
                        AwsStorageHelper.getDownloadUserPhotoReference(
                            me.id, me.avatarId!!
                        )
                    )
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.ic_user_avatar)
                    .error(R.drawable.ic_user_avatar)
                    .into(holder.itemView.findViewById<CircleImageView>(R.id.ivAuMessage))


            // A photo message hides the body text and shows the image with its frame; the else
            // branch reverses all three, so a recycled view does not keep the previous item's
            // visibility.
            if (!model.photoID.isNullOrEmpty()) {

                holder.itemView.findViewById<LinkerTextView>(R.id.tvBodyMessage).gone()
                holder.itemView.findViewById<ImageView>(R.id.ivPhotoContent).show()
                holder.itemView.findViewById<FrameLayout>(R.id.togone).show()


                // thumbnail(0.1f) first shows a version at a tenth of the size while the full
                // image loads.
                GlideApp.with(holder.itemView.findViewById<ImageView>(R.id.ivPhotoContent).context)
                    .load(AwsStorageHelper.getDownloadMessagePhotoReference(model.photoID!!))
                    .placeholder(R.drawable.ic_loading_frame)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .thumbnail(0.1f)
                    .into(holder.itemView.findViewById<ImageView>(R.id.ivPhotoContent))

                holder.itemView.findViewById<TextView>(R.id.tvDateQuestion).text =
                    simpleDateFormat.format(Date(model.date))

            } else {

                holder.itemView.findViewById<ImageView>(R.id.ivPhotoContent).gone()
                holder.itemView.findViewById<LinkerTextView>(R.id.tvBodyMessage).show()
                holder.itemView.findViewById<FrameLayout>(R.id.togone).gone()
            }

            // Set for every message, including photo messages whose text view is hidden.
            holder.itemView.findViewById<LinkerTextView>(R.id.tvBodyMessage)
                .setLinedText(model.message)


            // Date(long) reads model.date as milliseconds since the epoch.
            holder.itemView.findViewById<TextView>(R.id.tvDateQuestion).text =
                simpleDateFormat.format(Date(model.date))

        } else if (holder is PartnerMessageViewHolder && model is ChatMessage) {


            // The avatar comes from the partner given to the constructor rather than from the
            // message, so every incoming row shows the same picture.
            if (!partner.avatarId.isNullOrEmpty()) {
                GlideApp.with(holder.itemView.context)
                    .load(
                        AwsStorageHelper.getDownloadUserPhotoReference(
                            partner.id, partner.avatarId!!
                        )
                    )
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.ic_user_avatar)
                    .error(R.drawable.ic_user_avatar)
                    .into(holder.itemView.findViewById<CircleImageView>(R.id.ivPartnerAvatar))
            }

            // Same visibility switch as for own messages, but using the Partner-suffixed views and
            // flShouldGone.
            if (!model.photoID.isNullOrEmpty()) {
                holder.itemView.findViewById<LinkerTextView>(R.id.tvBodyMessagePartner).gone()
                holder.itemView.findViewById<ImageView>(R.id.ivPhotoContentPartner).show()
                holder.itemView.findViewById<FrameLayout>(R.id.flShouldGone).show()

                GlideApp.with(
                    holder.itemView.findViewById<ImageView>(R.id.ivPhotoContentPartner)
                        .context
                )
                    .load(AwsStorageHelper.getDownloadMessagePhotoReference(model.photoID!!))
                    .placeholder(R.drawable.ic_loading_frame)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .thumbnail(0.1f)
                    .into(holder.itemView.findViewById<ImageView>(R.id.ivPhotoContentPartner))

            } else {
                holder.itemView.findViewById<ImageView>(R.id.ivPhotoContentPartner).gone()
                holder.itemView.findViewById<LinkerTextView>(R.id.tvBodyMessagePartner)
                    .show()
                holder.itemView.findViewById<FrameLayout>(R.id.flShouldGone).gone()
            }
            holder.itemView.findViewById<LinkerTextView>(R.id.tvBodyMessagePartner)
                .setLinedText(model.message)

            holder.itemView.findViewById<TextView>(R.id.tvDateQuestionPartner).text =
                simpleDateFormat.format(Date(model.date))

        } else if (holder is LoadmoreViewHolder) {
            // This runs on every bind of the load-more row, for example each time it scrolls back
            // into view, not only the first time.
            listener.loadmore()
        }

    }


    override fun getItemCount(): Int {
        return list.size
    }


    /**
     * Listeners are attached once when the holder is created and find their item at click time
     * through adapterPosition, because the holder is later rebound to other positions.
     */
    inner class MyMessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {

            view.findViewById<ImageView>(R.id.ivPhotoContent).setOnClickListener {

                // NO_POSITION (-1) occurs while the row is being removed or before a data change
                // is laid out; indexing the list with it would throw.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener

                val model = list[adapterPosition] as? ChatMessage ?: return@setOnClickListener

                // Taps on messages that have no photoID are ignored.
                val photoID = model.photoID ?: return@setOnClickListener

                listener.openPhotoFull(photoID)

            }

            // A long press anywhere on the row asks the listener to remove the message, and
            // returning true on every path consumes the event.
            view.setOnLongClickListener {

                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnLongClickListener true
                val model = list[adapterPosition] as? ChatMessage ?: return@setOnLongClickListener true

                listener.removeMessage(model)

                return@setOnLongClickListener true

            }

        }
    }

    inner class PartnerMessageViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {

        init {

            view.findViewById<ImageView>(R.id.ivPhotoContentPartner).setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val model = list[adapterPosition] as? ChatMessage ?: return@setOnClickListener
                val photoID = model.photoID ?: return@setOnClickListener
                listener.openPhotoFull(photoID)
            }

            view.setOnLongClickListener {

                // The same position guard as the tap handler, so a long press on a row that is
                // leaving the list does nothing.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnLongClickListener true
                val model = list[adapterPosition] as? ChatMessage
                    ?: return@setOnLongClickListener true

                listener.removeMessage(model)


                return@setOnLongClickListener true
            }

            // Always opens the adapter's partner, whichever row's avatar was tapped.
            view.findViewById<CircleImageView>(R.id.ivPartnerAvatar).setOnClickListener {

                listener.toUser(partner)

            }


        }
    }

    /**
     * Has no views to hold; binding it only triggers loadmore.
     */
    inner class LoadmoreViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Implemented by the host. loadmore is called from onBindViewHolder, and the other three
     * methods are called from view click events.
     */
    interface Listener {

        fun loadmore()
        fun toUser(userMinimalDto: UserMinimalDto)
        fun openPhotoFull(photoId: String)
        fun removeMessage(chatMessage: ChatMessage)

    }

}
