/*
 * Checks the tests tab and five test screens under Robolectric: the tab's list, the due-date
 * calculator, the Chinese gender chart with its vote, the weight-gain check, the zodiac sign and
 * the vaccine checklist. Some tests drive the activities by setting fields and tapping views.
 * Others call the view models directly and run the main looper, so that posted LiveData values
 * arrive before they are read. Dates come from date(), which pins the time to noon with no
 * seconds, so equal dates give equal milliseconds. A single StubServer serves the whole class; its
 * url is placed in the homila.server property before the first test and cleared after the last.
 */
package uz.untec.homiladorlikdavri.presentation.tests

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.waitFor
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.presentation.settings.dialog.GirlMode
import uz.untec.homiladorlikdavri.presentation.tests.adapter.TestsAdapter
import uz.untec.homiladorlikdavri.presentation.tests.china.ResultChinaActivity
import uz.untec.homiladorlikdavri.presentation.tests.china.TestChinaViewModel
import uz.untec.homiladorlikdavri.presentation.tests.china.TestJinsChinaActivity
import uz.untec.homiladorlikdavri.presentation.tests.china.model.GenderType
import uz.untec.homiladorlikdavri.presentation.tests.china.model.MonthType
import uz.untec.homiladorlikdavri.presentation.tests.controlweight.ControlWeightActivity
import uz.untec.homiladorlikdavri.presentation.tests.controlweight.ControlWeightLevel
import uz.untec.homiladorlikdavri.presentation.tests.controlweight.ControlWeightType
import uz.untec.homiladorlikdavri.presentation.tests.controlweight.ControlWeightViewModel
import uz.untec.homiladorlikdavri.presentation.tests.date.ResultDateActivity
import uz.untec.homiladorlikdavri.presentation.tests.date.TestDateActivity
import uz.untec.homiladorlikdavri.presentation.tests.vaccines.VaccineData
import uz.untec.homiladorlikdavri.presentation.tests.vaccines.VaccinesActivity
import uz.untec.homiladorlikdavri.presentation.tests.vaccines.adapter.VaccineAdapter
import uz.untec.homiladorlikdavri.presentation.tests.zodiac.TestZodiacActivity
import uz.untec.stubserver.StubServer

/** The tests tab and its five tests, through their screens and view models. */
@RunWith(RobolectricTestRunner::class)
class TestsScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * clear() resets every field, seconds and milliseconds included, before year, month, day and
     * 12:00 are set. month is the zero-based Calendar constant.
     */
    private fun date(year: Int, month: Int, day: Int): Calendar =
        Calendar.getInstance().apply { clear(); set(year, month, day, 12, 0) }

    /**
     * TestsFragment is added with commitNow, so its view and adapter exist when the method
     * returns. Each call builds a new host, so the list reflects Preferences as they are at that
     * moment.
     */
    private fun testsList(): TestsAdapter {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, TestsFragment()).commitNow()
        return host.findViewById<RecyclerView>(R.id.rlTests).adapter as TestsAdapter
    }

    @Test
    fun testsListKeepsTestTypeOrderAndLeavesZodiacOutInMuslimMode() {
        val all = testsList()
        // The items follow TestType's declaration order, and their titles come from test_titles in
        // the same order.
        assertEquals(TestType.values().toList(), all.items.map { it.testType })
        assertEquals(app.resources.getStringArray(R.array.test_titles).toList(), all.items.map { it.name })

        Preferences.girlMode = GirlMode.MUSLIM
        val muslim = testsList()
        // In muslim mode only ZODIAC_TEST is dropped. Item 3 then carries description 4, so
        // descriptions follow the test type rather than the row position.
        assertEquals(TestType.values().toList() - TestType.ZODIAC_TEST, muslim.items.map { it.testType })
        assertEquals(app.resources.getStringArray(R.array.test_description)[4], muslim.items[3].description)

        // The listener is called directly, and the host activity is reached through the adapter's
        // context.
        muslim.listener!!.onItemClicked(TestType.VACCINATION_TEST)
        val host = muslim.context as AppCompatActivity
        assertEquals(VaccinesActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun dueDateIsLastPeriodPlus280DaysShownAsDayMonthYear() {
        val test = Robolectric.buildActivity(TestDateActivity::class.java).setup().get()
        test.findViewById<View>(R.id.btnStart).performClick()
        ShadowLooper.idleMainLooper()
        // Without a birth date, the start button opens nothing.
        assertNull("no date, no result", shadowOf(test).nextStartedActivity)

        test.activityViewModel.birthDate = date(2024, Calendar.JANUARY, 1)
        test.findViewById<View>(R.id.btnStart).performClick()
        ShadowLooper.idleMainLooper()
        val intent = shadowOf(test).nextStartedActivity
        // TIME carries the due date in milliseconds. 1 January 2024 plus 280 days is 7 October
        // 2024, and that is the day, month and year checked on the result screen.
        val time = intent.getLongExtra(ResultDateActivity.TIME, 0)
        assertEquals(280L, TimeUnit.MILLISECONDS.toDays(time - date(2024, Calendar.JANUARY, 1).timeInMillis))

        val result = Robolectric.buildActivity(ResultDateActivity::class.java, intent).setup().get()
        assertEquals("07", result.findViewById<TextView>(R.id.tvDay).text.toString())
        assertEquals(app.getString(R.string.oktabr), result.findViewById<TextView>(R.id.tvMonth).text.toString())
        assertEquals("2024 " + app.getString(R.string.yill), result.findViewById<TextView>(R.id.tvYear).text.toString())
    }

    /**
     * A fresh TestChinaViewModel is used with no screen, and the month is mapped through
     * MonthType.findByValue. A null result means openResultActivity got no value.
     */
    private fun chinaResult(age: Int, month: Int): GenderType? {
        val vm = TestChinaViewModel()
        vm.age = age
        vm.month = MonthType.findByValue(month)
        vm.btnNextClicked()
        ShadowLooper.idleMainLooper()
        return vm.openResultActivity.value?.gender
    }

    @Test
    fun chineseChartLookupCoversAges18To45AndNothingOutside() {
        // The edges of the chart: ages 18 and 45 with months 0 and 11 give a gender, while age 17,
        // age 46 or month 12 give none.
        assertEquals(GenderType.FEMALE, chinaResult(18, 0))
        assertEquals(GenderType.MALE, chinaResult(18, 1))
        assertEquals(GenderType.MALE, chinaResult(45, 11))
        assertEquals(GenderType.FEMALE, chinaResult(45, 0))
        assertEquals(GenderType.MALE, chinaResult(21, 0))
        assertEquals(GenderType.FEMALE, chinaResult(21, 11))
        assertNull(chinaResult(17, 0))
        assertNull(chinaResult(46, 0))
        assertNull("no month chosen", chinaResult(25, 12))
    }

    @Test
    fun chineseTestOpensTheGenderAndCountsTheVote() {
        val test = Robolectric.buildActivity(TestJinsChinaActivity::class.java).setup().get()
        test.viewModel.age = 25
        test.viewModel.month = MonthType.JANUARY
        // Age 25 with January leads to girl on the result screen.
        test.findViewById<View>(R.id.btnStart).performClick()
        ShadowLooper.idleMainLooper()
        val intent = shadowOf(test).nextStartedActivity

        val result = Robolectric.buildActivity(ResultChinaActivity::class.java, intent).setup().get()
        assertEquals(app.getString(R.string.girl), result.findViewById<TextView>(R.id.tvGender).text.toString())
        // Voting yes hides the no button. The totals are read only once flResultLike is visible,
        // and this vote is the single yes counted.
        result.findViewById<View>(R.id.tvYes).performClick()
        assertEquals(View.GONE, result.findViewById<View>(R.id.tvNo).visibility)
        waitFor("vote totals", 200) { result.findViewById<View>(R.id.flResultLike).visibility == View.VISIBLE }
        assertEquals("1", result.findViewById<TextView>(R.id.tvLikeCount).text.toString())
        assertEquals("0", result.findViewById<TextView>(R.id.tvDislikeCount).text.toString())
    }

    @Test
    fun weightTestShowsTheResultAndKeepsTheInputs() {
        val activity = Robolectric.buildActivity(ControlWeightActivity::class.java).setup().get()
        // The view model is taken from the activity's ViewModelStore, and the test drives it
        // alongside the screen's fields.
        val vm = ViewModelProvider(activity)[ControlWeightViewModel::class.java]
        activity.findViewById<EditText>(R.id.etHeight).setText("250")
        // A height outside 100 to 200 is flagged on the field as soon as it is typed.
        assertEquals("100 - 200", activity.findViewById<EditText>(R.id.etHeight).error)
        activity.findViewById<EditText>(R.id.etOldWeight).setText("60")
        activity.findViewById<EditText>(R.id.etWeight).setText("70")
        // 20 * 7 + 1 = 141 days back puts the last period in week 20.
        vm.menstrualDate = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(20 * 7 + 1)
        vm.checkBtn()
        ShadowLooper.idleMainLooper()
        // All three values are entered, yet with a height of 250 the button stays disabled.
        assertFalse("height out of range", vm.btnEnable.value!!)

        activity.findViewById<EditText>(R.id.etHeight).setText("165")
        ShadowLooper.idleMainLooper()
        assertTrue(vm.btnEnable.value!!)
        activity.findViewById<View>(R.id.btnNext).performClick()
        ShadowLooper.idleMainLooper()
        // 60 kg at 165 cm is a normal BMI; week 20 expects 60 + 4.4 kg, so 70 kg is 5.6 kg too much
        assertEquals(app.getString(R.string.test_excess_weight_header), activity.findViewById<TextView>(R.id.tvResult).text.toString())
        assertEquals("5.6 " + app.getString(R.string.kg), activity.findViewById<TextView>(R.id.tvResultErrorWeight).text.toString())

        val again = Robolectric.buildActivity(ControlWeightActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // Reopening the screen refills the fields with the last inputs, written as floats, hence
        // "165.0".
        assertEquals("165.0", again.findViewById<EditText>(R.id.etHeight).text.toString())
        assertEquals("70.0", again.findViewById<EditText>(R.id.etWeight).text.toString())
    }

    /** Runs the weight rule for week 20 (table index 10) at 200 cm, where BMI = weight / 4. */
    private fun weigh(before: String, now: String): ControlWeightViewModel = ControlWeightViewModel().apply {
        heightValue = "200"
        oldWeightValue = before
        weightValue = now
        menstrualDate = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(20 * 7 + 1)
        calculateWeight()
    }

    @Test
    fun weightBandsFollowBmiAndLevelsFollowTheGap() {
        // At 200 cm, 79.1 and 79.2 kg fall on either side of the low/normal boundary, and 103.9
        // and 104 kg on either side of the normal/high one. The expected gains at week 20 are 5.5,
        // 4.4 and 3.0 kg.
        assertEquals(79.1f + 5.5f, weigh("79.1", "79.1").normalWeight, 0.11f)   // BMI 19.775: low
        assertEquals(79.2f + 4.4f, weigh("79.2", "79.2").normalWeight, 0.11f)   // BMI 19.8: normal
        assertEquals(103.9f + 4.4f, weigh("103.9", "103.9").normalWeight, 0.11f) // BMI 25.975: normal
        assertEquals(104f + 3.0f, weigh("104", "104").normalWeight, 0.11f)      // BMI 26: high

        // At 79.2 kg the BMI is normal, so the expected weight is 83.6 kg, and the checks below
        // move the current weight around it.
        val expected = 79.2f + 4.4f
        fun check(now: Float, type: ControlWeightType, level: ControlWeightLevel) {
            // The current weight is passed as text through toString, the same form the view model
            // gets from a field.
            val vm = weigh("79.2", now.toString())
            assertEquals("$now", type, vm.weightType)
            assertEquals("$now", level, vm.level)
        }
        check(expected, ControlWeightType.NORMAL, ControlWeightLevel.FINE)
        // From the checks: 0.2 kg over is still NORMAL, but 0.4 kg under already counts as LACK.
        // 0.7 kg under lowers the level to NORMAL, 1.2 kg over is BAD and 1.5 kg over is VERY_BAD.
        check(expected + 0.2f, ControlWeightType.NORMAL, ControlWeightLevel.GOOD)
        check(expected - 0.4f, ControlWeightType.LACK, ControlWeightLevel.GOOD)
        check(expected - 0.7f, ControlWeightType.LACK, ControlWeightLevel.NORMAL)
        check(expected + 1.2f, ControlWeightType.EXCESS, ControlWeightLevel.BAD)
        check(expected + 1.5f, ControlWeightType.EXCESS, ControlWeightLevel.VERY_BAD)
    }

    /**
     * Setting selectedDate and running the main looper refreshes tvZodiac without pressing
     * calculate.
     */
    private fun zodiacOf(activity: TestZodiacActivity, day: Calendar): String {
        activity.viewModel.selectedDate.value = day.timeInMillis
        ShadowLooper.idleMainLooper()
        return activity.findViewById<TextView>(R.id.tvZodiac).text.toString()
    }

    @Test
    fun zodiacFromBirthOrFromLastPeriodWithDayBoundsAndLateDecember() {
        val activity = Robolectric.buildActivity(TestZodiacActivity::class.java).setup().get()
        // not born: the last period date + 280 days, 1 March 2024 -> 6 December 2024
        activity.viewModel.selectedDate.value = date(2024, Calendar.MARCH, 1).timeInMillis
        activity.findViewById<View>(R.id.btnCalculate).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(app.getString(R.string.sagittarius), activity.findViewById<TextView>(R.id.tvZodiac).text.toString())
        assertEquals(app.getString(R.string.sagittarius_people), activity.findViewById<TextView>(R.id.tvGreatPeople).text.toString())

        val s = { id: Int -> app.getString(id) }
        // Sign boundaries: 20 January is still capricorn and 21 January is aquarius. 22 December
        // is sagittarius, 23 December is capricorn, and 31 December of the leap year 2024 is still
        // capricorn.
        assertEquals(s(R.string.capricorn), zodiacOf(activity, date(2023, Calendar.JANUARY, 20)))
        assertEquals(s(R.string.aquarius), zodiacOf(activity, date(2023, Calendar.JANUARY, 21)))
        assertEquals(s(R.string.sagittarius), zodiacOf(activity, date(2023, Calendar.DECEMBER, 22)))
        assertEquals(s(R.string.capricorn), zodiacOf(activity, date(2023, Calendar.DECEMBER, 23)))
        // tvMainText follows the last sign shown, capricorn.
        assertEquals(s(R.string.capricorn_info), activity.findViewById<TextView>(R.id.tvMainText).text.toString())
        assertEquals(s(R.string.capricorn), zodiacOf(activity, date(2024, Calendar.DECEMBER, 31)))

        // every day of a 365-day year is shown with a sign whose date range holds it
        val months = listOf("yanvar", "fevral", "mart", "aprel", "may", "iyun", "iyul", "avgust", "sentabr", "oktabr", "noyabr", "dekabr")
        val day = date(2023, Calendar.JANUARY, 1)
        // Walks all 365 days of 2023 and checks that the range shown for each day's sign contains
        // that day.
        repeat(365) {
            zodiacOf(activity, day)
            val shown = activity.findViewById<TextView>(R.id.tvZodiacDate).text.toString()
            // Each end of the range, a day followed by a month name, becomes month * 100 + day. A
            // range from 23 December to 20 January gives 1223 and 120. Because from > to, it wraps
            // the year end, so the day must be at least 1223 or at most 120.
            val (from, to) = shown.split(" – ").map { it.split(" ").let { (d, m) -> (months.indexOf(m) + 1) * 100 + d.toInt() } }
            val today = (day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DAY_OF_MONTH)
            assertTrue("${day.time}: $shown", if (from <= to) today in from..to else today >= from || today <= to)
            day.add(Calendar.DAY_OF_YEAR, 1)
        }
    }

    @Test
    fun vaccineRowsFollowTheAgesAndKeepTheirTicks() {
        val ages = app.resources.getStringArray(R.array.children_ages)
        val vaccines = app.resources.getStringArray(R.array.vaccines)
        // Each call opens a new VaccinesActivity, so ticks seen by the second call must have been
        // kept from the first.
        fun rows(tapRow: Int?): List<VaccineData> {
            val activity = Robolectric.buildActivity(VaccinesActivity::class.java).setup().get()
            ShadowLooper.idleMainLooper()
            val recycler = activity.findViewById<RecyclerView>(R.id.rvVaccines)
            // Measuring and laying out the recycler at 1080 by 20000 px binds view holders for the
            // rows, so findViewHolderForAdapterPosition can reach row 5.
            recycler.measure(0, 0)
            recycler.layout(0, 0, 1080, 20000)
            if (tapRow != null) recycler.findViewHolderForAdapterPosition(tapRow)!!.itemView.performClick()
            return (recycler.adapter as VaccineAdapter).items
        }
        val first = rows(tapRow = 5)
        assertEquals(ages.toList(), first.map { it.age })
        assertEquals(vaccines[0], first[0].nameList)
        // The rows follow children_ages. Row 2 lists vaccines 1, 3, 6 and 8, joined by a comma and
        // newline, and row 9 shows vaccine 10, so rows and vaccine indices do not line up one to
        // one.
        assertEquals(listOf(1, 3, 6, 8).joinToString(",\n") { vaccines[it] }, first[2].nameList)
        assertEquals(vaccines[10], first[9].nameList)
        // Only the tapped row, 5, is ticked.
        assertEquals(listOf(5), first.indices.filter { first[it].status })

        val reopened = rows(tapRow = null)
        assertEquals(listOf(5), reopened.indices.filter { reopened[it].status })
    }

    @Test
    fun aWeightTestFieldBeginningWithAPointWaitsForItsNumber() {
        val activity = Robolectric.buildActivity(ControlWeightActivity::class.java).setup().get()
        val vm = ViewModelProvider(activity)[ControlWeightViewModel::class.java]
        vm.menstrualDate = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(20 * 7 + 1)
        // Each field gets its value and is paired with it, so the value can be put back after the
        // point is tried.
        val fields = mapOf(R.id.etHeight to "165", R.id.etOldWeight to "60", R.id.etWeight to "70")
            .map { (id, value) -> activity.findViewById<EditText>(id).apply { setText(value) } to value }
        for ((field, value) in fields) {
            // A lone point in any one field disables the button until the number is restored. Once
            // all three numbers are back, the button is enabled.
            field.setText(".")
            ShadowLooper.idleMainLooper()
            assertFalse(vm.btnEnable.value!!)
            field.setText(value)
        }
        ShadowLooper.idleMainLooper()
        assertTrue(vm.btnEnable.value!!)
    }

    companion object {
        private lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StubServer().start()
            System.setProperty("homila.server", server.url)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
            System.clearProperty("homila.server")
        }
    }
}
