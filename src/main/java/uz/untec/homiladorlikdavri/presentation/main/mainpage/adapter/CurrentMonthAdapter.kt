/*
 * Shows a list of MonthItem rows in a RecyclerView. Each row has a day number and month text, a
 * highlighted background for today, and a red or blue marker for menstruation or ovulation days.
 * Assigning a new list redraws every row. A tap on any row goes to one shared listener, which is
 * not told which row was tapped.
 */
package uz.untec.homiladorlikdavri.presentation.main.mainpage.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import kotlinx.android.synthetic.main.item_current_month.view.*

import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.presentation.main.mainpage.models.ExtraInfoType
import uz.untec.homiladorlikdavri.presentation.main.mainpage.models.MonthItem
import uz.untec.toolkit.extensions.hide
import uz.untec.toolkit.extensions.show

class CurrentMonthAdapter : RecyclerView.Adapter<CurrentMonthAdapter.CurrentMonthViewHolder>() {

    /**
     * The listener is read when a tap happens, not when the holder is created, so it can be set or
     * swapped after rows exist. While it is null, taps do nothing.
     */
    var listener: MonthItemClickListener? = null

    var items: ArrayList<MonthItem> = ArrayList()
        set(value) {
            field = value
            // Only assigning a whole new list reaches this setter. Adding to or removing from the
            // current list in place redraws nothing unless the caller notifies the adapter.
            notifyDataSetChanged()
        }

    inner class CurrentMonthViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // The callback receives no position or item, so the receiver cannot tell which row was
            // tapped.
            itemView.setOnClickListener {
                listener?.onClick()
            }
        }
    }

    interface MonthItemClickListener {
        fun onClick()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrentMonthViewHolder {
        return CurrentMonthViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_current_month,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: CurrentMonthViewHolder, position: Int) {
        val item = items[position]
        with(holder.itemView) {
            tvDay.text = item.day.toString()
            tvMonth.text = item.month
            // Rows are recycled, so both branches set the background. Without the else branch, a
            // reused row would keep another day's highlight.
            if (item.isToday) {
                llMain.background =
                    ContextCompat.getDrawable(context, R.drawable.item_month_selected_bg)
            } else {
                llMain.background = ContextCompat.getDrawable(context, R.drawable.item_month_bg)
            }
            if (item.extraInfoType != ExtraInfoType.NONE) {
                ivExtraInfoType.show()
                // Any type other than NONE and MENSTRUATION gets the blue ovulation styling.
                if (item.extraInfoType == ExtraInfoType.MENSTRUATION) {
                    tvExtraInfo.text = context.getString(R.string.menstruation_day)
                    tvMonth.setTextColor(ContextCompat.getColor(context, R.color.red))
                    tvExtraInfo.setTextColor(ContextCompat.getColor(context, R.color.red))
                    ivExtraInfoType.setImageResource(R.drawable.ic_blood_drop_red)
                } else {
                    tvExtraInfo.text = context.getString(R.string.ovulation)
                    tvMonth.setTextColor(ContextCompat.getColor(context, R.color.blue))
                    tvExtraInfo.setTextColor(ContextCompat.getColor(context, R.color.blue))
                    ivExtraInfoType.setImageResource(R.drawable.ic_ovulation_red)
                }
            } else {
                tvMonth.setTextColor(ContextCompat.getColor(context, R.color.black_41))
                // The extra-info text colour is not reset here. Clearing the text keeps a leftover
                // red or blue colour from showing.
                tvExtraInfo.text = ""
                ivExtraInfoType.hide()
            }
        }
    }

    override fun getItemCount(): Int = items.size
}
