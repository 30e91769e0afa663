/*
 * Row holder for ad items that hides its view when created and on every bind.
 */
package uz.untec.homiladorlikdavri.utilads

import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

class AddsViewHolder(view: View, val adMobLoader: AdMobLoader?): RecyclerView.ViewHolder(view) {
    init {
        itemView.isVisible = false
    }
    fun bind() { itemView.isVisible = false }
}
