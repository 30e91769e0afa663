/*
 * Renders schedule rows with an age, vaccine names and a done checkbox. Tapping a row toggles its
 * checkbox, and the change listener then updates that row's status in items and reports the
 * position to listener, which the activity forwards for storage.
 */
package uz.untec.homiladorlikdavri.presentation.tests.vaccines.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.presentation.tests.vaccines.VaccineData

class VaccineAdapter : RecyclerView.Adapter<VaccineAdapter.VaccinesViewHolder>() {
    /**
     * Assigning a new list redraws every row through notifyDataSetChanged.
     */
    var items: List<VaccineData> = listOf()
    set(value) {
        field = value
        notifyDataSetChanged()
    }

    inner class VaccinesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val llContainer = itemView.findViewById<LinearLayout>(R.id.llContainer)
        val tvVaccines = itemView.findViewById<TextView>(R.id.tvVaccinesName)
        val tvAgePeriod = itemView.findViewById<TextView>(R.id.tvAgePeriod)
        val rbDone = itemView.findViewById<CheckBox>(R.id.rbDone)
        init {
            rbDone.setOnCheckedChangeListener { buttonView, isChecked ->
                if ( adapterPosition != RecyclerView.NO_POSITION) {
                    val data = items[adapterPosition]
                    data.status = isChecked
                    listener?.onChangeStatus(adapterPosition, isChecked)
                }
            }
            llContainer.setOnClickListener {
               // Toggling fires the change listener above, so row taps and box taps take one path.
               rbDone.toggle()
            }
        }
    }
    var listener: VaccinesItemListener? = null
    interface VaccinesItemListener {
        fun onChangeStatus(position: Int, status: Boolean)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VaccinesViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_vaccines, parent, false)
        return VaccinesViewHolder(v)
    }

    override fun onBindViewHolder(holder: VaccinesViewHolder, position: Int) {
        val data = items[position]
        holder.apply {
              tvAgePeriod.text = data.age
              tvVaccines.text = data.nameList
              // Setting isChecked fires the change listener when the state changes, which writes
              // the same status back and stores it again.
              rbDone.isChecked = data.status
        }
    }

    override fun getItemCount(): Int = items.size
}
