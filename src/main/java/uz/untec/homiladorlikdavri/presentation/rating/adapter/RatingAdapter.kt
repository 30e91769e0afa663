/*
 * Binds a ranked list of users into rating rows and reports the user of a tapped row to a
 * Listener. setData replaces the whole list and redraws every row. onBindViewHolder derives each
 * row's place from its position, colours the top rows gold and loads avatar and badge images with
 * Glide. Because rows are reused, each bind resets every colour, image and visibility it sets. The
 * click handler in each view holder reads the adapter's current list at click time.
 */
package uz.untec.homiladorlikdavri.presentation.rating.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import de.hdodenhof.circleimageview.CircleImageView
import kotlin.collections.emptyList
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.remote.files.AwsStorageHelper
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto
import uz.untec.homiladorlikdavri.util.GlideApp
import uz.untec.toolkit.extensions.gone
import uz.untec.toolkit.extensions.show

/**
 * goldPostions is the last zero-based position coloured gold, inclusive.
 */
class RatingAdapter(val listener:Listener,val goldPostions:Int):RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var list:List<UserMinimalDto> = emptyList()
    fun setData(list: List<UserMinimalDto>) {
        this.list = list
        // The adapter keeps the caller's list reference without copying it, and
        // notifyDataSetChanged rebinds all rows with no diffing.
        notifyDataSetChanged()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RatingUserViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_rating,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is RatingUserViewHolder) {
            val item = list[position]
            // Places are one-based, so position 0 shows 1.
            holder.itemView.findViewById<TextView>(R.id.tvPlace).text = (position+1).toString()
            // Shows the answer count followed by a label taken from the string resources.
            holder.itemView.findViewById<TextView>(R.id.tvAge).text = "${item.answers} ${holder.itemView.context.getString(R.string.javob_bergan)}"
            holder.itemView.findViewById<TextView>(R.id.tvNickRating).text = item.nickName
            holder.itemView.findViewById<TextView>(R.id.tvBilimdonligiAns).text = "${item.exp}"
            // Places up to goldPostions are highlighted in gold
            if(position>goldPostions){
                // With goldPostions 2, position 3 (place 4) takes this grey branch while positions
                // 0 to 2 go gold. Both branches set all three colours, so a recycled row never
                // keeps the other branch's colour.
                holder.itemView.findViewById<TextView>(R.id.tvPlace).setTextColor(Color.parseColor("#414141"))
                holder.itemView.findViewById<TextView>(R.id.tvNickRating).setTextColor(Color.parseColor("#414141"))
                holder.itemView.findViewById<TextView>(R.id.tvBilimdonligiAns).setTextColor(Color.parseColor("#414141"))
            }else{
                holder.itemView.findViewById<TextView>(R.id.tvPlace).setTextColor(Color.parseColor("#e2b310"))
                holder.itemView.findViewById<TextView>(R.id.tvNickRating).setTextColor(Color.parseColor("#e2b310"))
                holder.itemView.findViewById<TextView>(R.id.tvBilimdonligiAns).setTextColor(Color.parseColor("#e2b310"))
            }
            // Reset to the default first so a recycled row without avatarId doesn't keep the
            // previous user's photo, nor get it later from the row's pending load.
            GlideApp.with(holder.itemView.context).clear(holder.itemView.findViewById<CircleImageView>(R.id.ivAvatar))
            // This drawable stays when avatarId is null or empty. Otherwise Glide replaces it once
            // the photo loads and falls back to the same drawable on error.
            holder.itemView.findViewById<CircleImageView>(R.id.ivAvatar).setImageResource(R.drawable.ic_user_avatar)
            if(!item.avatarId.isNullOrEmpty()){
                GlideApp.with(holder.itemView.context)
                    .load(AwsStorageHelper.getDownloadUserPhotoReference(item.id,item.avatarId!!))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.ic_user_avatar)
                    .error(R.drawable.ic_user_avatar)
                    .into(holder.itemView.findViewById<CircleImageView>(R.id.ivAvatar))
            }
            // The badge view is shown or hidden on every bind, so a recycled row never keeps the
            // visibility set for an earlier user.
            if(!item.badge.isNullOrEmpty()){
                holder.itemView.findViewById<ImageView>(R.id.ivBadge).show()
                GlideApp.with(holder.itemView.findViewById<ImageView>(R.id.ivBadge).context)
                    .load(AwsStorageHelper.getDownloadPromoBadge(item.badge!!))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.color.transparent)
                    .into(holder.itemView.findViewById<ImageView>(R.id.ivBadge))
            }else{
                holder.itemView.findViewById<ImageView>(R.id.ivBadge).gone()
            }
        }
    }

    override fun getItemCount(): Int=list.size

    inner class RatingUserViewHolder(view:View):RecyclerView.ViewHolder(view){
        init {
            view.setOnClickListener {
                // A row that is being removed, or is not yet laid out, reports NO_POSITION (-1),
                // and indexing list with it would throw.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // Because list is read at click time, a tap after setData maps to whichever user
                // is now at that position.
                listener.userSelected(list[adapterPosition])
            }
        }
    }
    interface Listener{
        fun userSelected(userMinimalDto: UserMinimalDto)

    }
}
