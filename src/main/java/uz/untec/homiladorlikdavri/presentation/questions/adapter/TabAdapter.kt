/*
 * Draws a row of question tabs and reports taps back by position through Listener. Each tab uses
 * the selected or the unselected layout according to its isSelected flag. setData swaps in a new
 * list and rebinds every row; getItemViewType turns the flag into 1 or 0, and onCreateViewHolder
 * builds the matching holder from that number. onBindViewHolder then sets the label from the tab's
 * screen type, and it toggles the "new" marker only on unselected tabs.
 */
package uz.untec.homiladorlikdavri.presentation.questions.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.presentation.questions.model.TabsQuestion
import uz.untec.homiladorlikdavri.presentation.questions.model.TypesQuestionScreen
import uz.untec.toolkit.extensions.gone
import uz.untec.toolkit.extensions.show

class TabAdapter(val listener: Listener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced as a whole by setData; every position the adapter uses indexes this list.
     */
    var tabs: List<TabsQuestion> = listOf()

    fun setData(tabs: List<TabsQuestion>) {
        this.tabs = tabs
        // A full rebind is needed because a change of selection changes view types, not just text.
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // For example, [ALL selected, MY unselected] gives view types 1 and 0, so only the first
        // row inflates item_select_tab.
        return if (tabs[position].isSelected)
            1
        else
            0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // getItemViewType returns only 0 or 1, so the throwing branch is reached only if that
        // mapping changes.
        return when (viewType) {
            0 -> TabViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_unselect_tab, parent, false)
            )
            1 -> CurrentTabViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_select_tab, parent, false)
            )
            else -> throw IllegalStateException()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Stays null only for a holder type outside the two created here; the run block then
        // leaves the row untouched.
        var tvTab: TextView? = null
        when (holder) {
            is CurrentTabViewHolder -> tvTab = holder.tvTab
            is TabViewHolder -> {
                tvTab = holder.tvTab
                // The selected holder has no marker reference, so haveNew has no effect while a
                // tab is selected.
                if (tabs[position].haveNew)
                    holder.ivNew.show()
                else
                    holder.ivNew.gone()
            }
        }
        tvTab?.run {
            // The when has no else branch, so these three values are all the enum allows, and
            // adding one forces a new label here.
            text = when (tabs[position].typesQuestionScreen) {
                TypesQuestionScreen.MY -> context.getString(R.string.my_quistions_title)
                TypesQuestionScreen.ALL -> context.getString(R.string.all_question_title)
                TypesQuestionScreen.PARTICIPATE -> context.getString(R.string.participate_questions_title)
            }
        }
    }

    override fun getItemCount() = tabs.size

    inner class TabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTab: TextView = itemView.findViewById(R.id.tvTabText)
        val ivNew: ImageView = itemView.findViewById(R.id.ivNew)

        init {
            itemView.setOnClickListener {
                // A click can arrive after the row was removed or before layout assigns it a
                // position; skipping NO_POSITION keeps -1 from reaching the listener.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                listener.tabClicked(adapterPosition)
            }
        }
    }

    inner class CurrentTabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTab: TextView = itemView.findViewById(R.id.tvTabText)

        init {
            itemView.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                listener.tabClicked(adapterPosition)
            }
        }
    }

    interface Listener {
        /**
         * position indexes tabs as it stood at the time of the tap.
         */
        fun tabClicked(position: Int)
    }
}
