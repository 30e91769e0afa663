package uz.untec.homiladorlikdavri.presentation.hospitals.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.domain.dto.HospitalLocation

class HospitalLocationsAdapter : RecyclerView.Adapter<HospitalLocationsAdapter.OfficeLocationViewHolder>() {

    var listener: OfficeLocationsClickListener? = null

    /**
     * Setting the list replaces it and redraws every row, with no diffing.
     */
    var items: List<HospitalLocation> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfficeLocationViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_hospital_location, parent, false)
        return OfficeLocationViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: OfficeLocationViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvOfficeName).text = items[position].name
        holder.itemView.findViewById<TextView>(R.id.tvOfficeAddress).text = items[position].address
    }

    inner class OfficeLocationViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            itemView.setOnClickListener {
                // The item is looked up at click time, so the click reports whatever item this row
                // currently shows. Right after the list is replaced the row has no position yet, and
                // the tap is dropped.
                items.getOrNull(adapterPosition)?.let { listener?.onClick(it) }
            }
        }
    }


    interface OfficeLocationsClickListener {

        fun onClick(item: HospitalLocation)
    }
}
