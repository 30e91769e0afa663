/*
 * Shows a list of hotlines supplied by HotlinesViewModel and opens the phone dialer for a tapped
 * entry. init builds the view model and adapter, attaches the adapter to rvHotlines, then observes
 * two LiveData fields: loading toggles pbLoading and list feeds the adapter. An entry with a
 * second number first shows a dialog that asks which number to dial.
 */
package uz.untec.homiladorlikdavri.presentation.hotlines

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.activity_hotlines.*
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.homiladorlikdavri.domain.dto.users.Hotline
import uz.untec.homiladorlikdavri.presentation.hotlines.adapter.HotlinesAdapter
import uz.untec.homiladorlikdavri.util.LinearManagerWithOutEx
import uz.untec.toolkit.extensions.gone
import uz.untec.toolkit.extensions.show

class HotlinesActivity : BaseActivity() {

    lateinit var viewModel: HotlinesViewModel
    lateinit var adapter: HotlinesAdapter

    override fun getLayout(): Int {
        return R.layout.activity_hotlines
    }

    override fun init(savedInstanceState: Bundle?) {
        setStatusBarColorLightTheme(Color.WHITE)
        this.viewModel = ViewModelProvider(this).get(HotlinesViewModel::class.java)
        this.adapter = HotlinesAdapter(object : HotlinesAdapter.Listener {
            override fun onItemClick(hotline: Hotline) {
                // With no second number the dialer opens on telOne directly; ACTION_DIAL only
                // fills in the dialer and does not place the call.
                if (hotline.telTwo.isNullOrEmpty()) {
                    val u = Uri.parse("tel:${hotline.telOne}")
                    val i = Intent(Intent.ACTION_DIAL, u)
                    startActivity(i)
                } else {
                    // Two numbers: let the user choose which one to dial
                    val dialog = AlertDialog.Builder(this@HotlinesActivity)
                    dialog.setTitle(getString(R.string.raqam_tanlang))
                    // Index 0 is telOne and any other index is telTwo, matching the order of this
                    // array.
                    dialog.setItems(arrayOf(hotline.telOne, hotline.telTwo)) { dialogInterface: DialogInterface?, i: Int ->
                        val data = if (i == 0) Uri.parse("tel:${hotline.telOne}") else Uri.parse(
                                "tel:${hotline.telTwo}")
                        startActivity(Intent(Intent.ACTION_DIAL, data))
                    }
                    dialog.show()
                }
            }
        })
        rvHotlines.layoutManager = LinearManagerWithOutEx(this)
        rvHotlines.adapter = adapter
        // These observers are tied to this activity's lifecycle, so they stop when it is
        // destroyed.
        viewModel.loading.observe(this, Observer {
            if (it) pbLoading.show()
            else pbLoading.gone()
        })
        viewModel.list.observe(this, Observer {
            // The count is read before setData, so the fall-down animation runs only when the list
            // goes from empty to filled, for example on the first cached list, and not when the
            // remote list later replaces it.
            val countItem: Int = adapter.itemCount
            /*====RecyclerView layout animation====*/
            if (countItem == 0) {
                val animation: LayoutAnimationController =
                    AnimationUtils.loadLayoutAnimation(this@HotlinesActivity,
                        R.anim.layout_animation_faldown)
                rvHotlines.layoutAnimation = animation
            }
            adapter.setData(it)

            /*====RecyclerView layout animation====*/if (countItem == 0 && rvHotlines.layoutAnimation != null) {
                // Scheduled after setData so the animation plays on the newly bound items.
                rvHotlines.scheduleLayoutAnimation()
            }
        })
        ivBack.setOnClickListener { onBackPressed() }

    }
}
