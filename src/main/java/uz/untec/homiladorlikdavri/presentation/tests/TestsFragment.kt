/*
 * Builds the tests list. Each entry of the test_titles and test_description arrays is paired with
 * the TestType at the same position, the rows go to TestsAdapter, and a tapped TestType opens its
 * activity. Title i, description i and TestType.values()[i] must describe the same test, so
 * reordering the enum or either array changes which screen a row opens. In Muslim mode the entry
 * at index 3, which is ZODIAC_TEST by enum order, is left out.
 */
package uz.untec.homiladorlikdavri.presentation.tests

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.presentation.settings.dialog.GirlMode
import uz.untec.homiladorlikdavri.presentation.tests.adapter.TestsAdapter
import uz.untec.homiladorlikdavri.presentation.tests.china.TestJinsChinaActivity
import uz.untec.homiladorlikdavri.presentation.tests.controlweight.ControlWeightActivity
import uz.untec.homiladorlikdavri.presentation.tests.date.TestDateActivity
import uz.untec.homiladorlikdavri.presentation.tests.vaccines.VaccinesActivity
import uz.untec.homiladorlikdavri.presentation.tests.zodiac.TestZodiacActivity
import uz.untec.toolkit.base.BaseFragment

class TestsFragment : BaseFragment() {

    private lateinit var testAdapter: TestsAdapter

    override fun getLayout(): Int = R.layout.fragment_tests

    override fun initViewModels(savedInstanceState: Bundle?) {
    }

    override fun init(view: View, savedInstanceState: Bundle?) {

        // context!! requires the fragment to be attached; the RecyclerView is wired first and
        // receives its rows through setTestItems below.
        testAdapter = TestsAdapter(context!!)
        view.findViewById<RecyclerView>(R.id.rlTests).apply {
            adapter = testAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }

        val testObjects = arrayListOf<TestObject>()

        val title = resources.getStringArray(R.array.test_titles).toList()
        val description = resources.getStringArray(R.array.test_description).toList()

        val mode = Preferences.girlMode

        // mapIndexed is used only for its index, and its result list is discarded. With mode
        // MUSLIM and five titles, indices 0, 1, 2 and 4 are kept: BIRTHDAY, CHINESE, WEIGHT,
        // VACCINATION. A title array longer than the descriptions or the enum throws here.
        title.mapIndexed { index, s ->
            if (mode != GirlMode.MUSLIM || index != 3) {
                testObjects.add(
                    TestObject(
                        name = s,
                        description = description[index],
                        testType = TestType.values()[index]
                    )
                )
            }
        }

        testAdapter.setTestItems(testObjects)

        // Each branch starts its screen from requireActivity(), which throws if the fragment is
        // detached when the tap arrives.
        testAdapter.listener = object : TestsAdapter.OnTestsItemClickListener {
            override fun onItemClicked(testType: TestType) {
                when (testType) {
                    TestType.BIRTHDAY_TEST -> {
                        startActivity(Intent(requireActivity(), TestDateActivity::class.java))
                    }

                    TestType.CHINESE_TEST -> {
                        startActivity(Intent(requireActivity(), TestJinsChinaActivity::class.java))
                    }

                    TestType.VACCINATION_TEST -> {
                        startActivity(Intent(requireActivity(), VaccinesActivity::class.java))
                    }

                    TestType.WEIGHT_TEST -> {
                        startActivity(Intent(requireActivity(), ControlWeightActivity::class.java))
                    }

                    TestType.ZODIAC_TEST -> {
                        startActivity(Intent(requireActivity(), TestZodiacActivity::class.java))
                    }
                }
            }
        }
    }
}
