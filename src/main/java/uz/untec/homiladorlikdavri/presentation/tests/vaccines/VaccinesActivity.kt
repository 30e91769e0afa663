/*
 * Shows the vaccination schedule as a checklist. It hands two string-array resources to
 * VaccinesViewModel, which builds the rows and publishes them through LiveData, and the observer
 * passes each list to VaccineAdapter. Checkbox changes go back from the adapter through its
 * listener to the view model, which stores them.
 */
package uz.untec.homiladorlikdavri.presentation.tests.vaccines

import android.os.Bundle
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.homiladorlikdavri.presentation.tests.vaccines.adapter.VaccineAdapter

class VaccinesActivity : BaseActivity() {
    override fun getLayout(): Int = R.layout.activity_vaccination_schedule
    private lateinit var adapter: VaccineAdapter
    private lateinit var viewModel: VaccinesViewModel
    override fun init(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this)[VaccinesViewModel::class.java]
        setStatusBarColorLightTheme(ContextCompat.getColor(this, R.color.white))
        // Runs on every init, so the rows are rebuilt and their statuses re-read from Preferences
        // each time the activity is created.
        viewModel.setValue(
            resources.getStringArray(R.array.children_ages),
            resources.getStringArray(R.array.vaccines),
        )

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        adapter = VaccineAdapter()
        adapter.listener = object : VaccineAdapter.VaccinesItemListener {
            override fun onChangeStatus(position: Int, status: Boolean) {
                viewModel.onChangeVaccineStatus(position, status)
            }
        }
        findViewById<RecyclerView>(R.id.rvVaccines).apply {
            layoutManager = LinearLayoutManager(this@VaccinesActivity)
            adapter = this@VaccinesActivity.adapter
        }
        // With this activity as owner the list is delivered only while it is started, and ticking
        // a box posts no new list.
        viewModel.vaccinesData.observe(this) {
            adapter.items = it
        }

    }

}
