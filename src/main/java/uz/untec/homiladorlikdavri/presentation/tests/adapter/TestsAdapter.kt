/*
 * Shows a list of tests in a RecyclerView, inflating each row from tests_adapter_item and filling
 * it with the item's name, description and the image of its TestType. setTestItems replaces the
 * whole list and redraws every row. A tap on a row sends that row's TestType to the listener; if
 * no listener is set, taps do nothing.
 */
package uz.untec.homiladorlikdavri.presentation.tests.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.presentation.tests.TestObject
import uz.untec.homiladorlikdavri.presentation.tests.TestType

class TestsAdapter(val context: Context) : RecyclerView.Adapter<TestsAdapter.TestsViewHolder>() {
    var items = arrayListOf<TestObject>()

    var listener: OnTestsItemClickListener? = null

    /**
     * Clears and refills the same list object rather than assigning a new one.
     * notifyDataSetChanged then rebinds every row, because no per-item changes are worked out.
     */
    fun setTestItems(values: ArrayList<TestObject>) {
        items.clear()
        items.addAll(values)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TestsViewHolder {
        val lInflater = LayoutInflater.from(context)
        val view = lInflater.inflate(R.layout.tests_adapter_item, parent, false)
        return TestsViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    /**
     * The three views are looked up by id on every bind, since the holder keeps no view
     * references.
     */
    override fun onBindViewHolder(holder: TestsViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvTestName).text =
            items[position].name
        holder.itemView.findViewById<TextView>(R.id.tvTestDescription).text =
            items[position].description
        holder.itemView.findViewById<ImageView>(R.id.ivTestImage)
            .setImageResource(items[position].testType.image)
    }

    inner class TestsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            itemView.setOnClickListener {
                // adapterPosition is read when the click happens, not when the holder is created.
                // This way the click matches whatever item the recycled row shows now.
                listener?.onItemClicked(items[adapterPosition].testType)
            }
        }
    }

    interface OnTestsItemClickListener {
        fun onItemClicked(testType: TestType)
    }
}
