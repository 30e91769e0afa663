/*
 * Adapts a list of Hotline records to RecyclerView rows built from item_hotlines, filling the
 * title, description, country and phone numbers into each row. The whole list is swapped in
 * through setData, and a tap on a row hands the Hotline at that position to the Listener supplied
 * at construction.
 */
package uz.untec.homiladorlikdavri.presentation.hotlines.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_hotlines.view.*
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.domain.dto.users.Hotline
import uz.untec.toolkit.extensions.gone
import uz.untec.toolkit.extensions.show

class HotlinesAdapter(val listener: Listener) :
    RecyclerView.Adapter<HotlinesAdapter.HotlinesViewHolder>() {

    /**
     * Assigning list directly skips the notify call, so the screen only refreshes when the list is
     * set through setData.
     */
    var list = listOf<Hotline>()
    /**
     * Replaces the entire list and rebinds every row; no per-item diff is computed.
     */
    fun setData(list: List<Hotline>) {
        this.list = list
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotlinesViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_hotlines, parent, false)
        return HotlinesViewHolder(view)
    }

    override fun onBindViewHolder(holder: HotlinesViewHolder, position: Int) {
        val current = list[position]
        holder.itemView.tvName.text = current.title
        holder.itemView.tvDiscription.text = current.discription
        holder.itemView.tvCountry.text = current.country

        holder.itemView.tvFirstTel.text = current.telOne

        // The row is recycled, so both branches are needed: without show() in the else branch, a
        // row hidden for an earlier hotline would stay hidden after rebinding.
        if (current.telTwo.isNullOrEmpty()) {
            holder.itemView.llSecondTel.gone()
        } else {
            holder.itemView.llSecondTel.show()
            holder.itemView.tvSecondTel.text = current.telTwo
        }
    }

    override fun getItemCount(): Int = list.size

    inner class HotlinesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.setOnClickListener {
                // adapterPosition is NO_POSITION (-1) while the item is being removed or awaiting
                // layout; indexing the list with it would throw.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                listener.onItemClick(list[adapterPosition])
            }
        }
    }

    interface Listener {
        fun onItemClick(hotline: Hotline)
    }
}
