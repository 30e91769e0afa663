/*
 * Walks a first launch in Robolectric: MainActivity handing off to the language screen, the
 * language choice changing texts and being stored, and both intro paths ending in MainActivity.
 * Home.prepare gives each test a fresh database and WorkManager. Home.next launches whichever
 * activity the previous screen started, after checking its class. The intro is a ViewPager2 whose
 * pages are found by fragment tag. tap, pickDate and pickNumber click on those pages and their
 * dialogs, calling idle around the clicks so each page change or dialog has settled before the
 * next step.
 */
package uz.untec.homiladorlikdavri.home

import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.home.Home.day
import uz.untec.homiladorlikdavri.idle
import uz.untec.homiladorlikdavri.home.Home.next
import uz.untec.homiladorlikdavri.presentation.intro.IntroPageActivity
import uz.untec.homiladorlikdavri.presentation.language.SelectLanguageActivity
import uz.untec.homiladorlikdavri.presentation.main.MainActivity
import uz.untec.homiladorlikdavri.util.customview.CustomButton
import uz.untec.homiladorlikdavri.util.dialogs.NumberPickerDialog
import uz.untec.homiladorlikdavri.util.dialogs.datepicker.CustomDatePickerDialogFragment
import java.util.Calendar
import kotlin.math.abs

/** Start, language and intro, as a first run meets them. */
@RunWith(RobolectricTestRunner::class)
class FirstRunTest {
    /**
     * Gives each test a fresh database and WorkManager; preferences a test writes are not reset
     * here.
     */
    @Before
    fun database() {
        Home.prepare()
        Preferences.offlineDatasVersion = 68
    }

    @Test
    fun firstRunGoesToTheLanguageScreen() {
        // Android skips onStart for an activity that finishes in onCreate, so only create() runs.
        val main = Robolectric.buildActivity(MainActivity::class.java).create().get()
        // On a first run MainActivity finishes at once and starts SelectLanguageActivity, which
        // next asserts and then launches.
        assertTrue(main.isFinishing)
        next(main, SelectLanguageActivity::class.java)
    }

    @Test
    fun languageSwitchesTheTextsLiveAndIsStored() {
        val lang = Robolectric.buildActivity(SelectLanguageActivity::class.java).setup().get()
        // idle lets the screen's startup work finish before the initial Uzbek text is read.
        idle()
        val info = lang.findViewById<TextView>(R.id.tvSelectLanguageInfo)
        assertEquals(lang.getString(R.string.select_language_uz), info.text.toString())
        // Choosing Russian updates the info text and both radio buttons at once, before anything
        // is stored.
        lang.findViewById<View>(R.id.btnRussian).performClick()
        idle()
        assertEquals(lang.getString(R.string.select_language_ru), info.text.toString())
        assertTrue(lang.findViewById<RadioButton>(R.id.rbRussian).isChecked)
        assertFalse(lang.findViewById<RadioButton>(R.id.rbUzbek).isChecked)
        // The choice is stored only on Start, as "ru", and the intro started next resolves its
        // strings in Russian.
        lang.findViewById<View>(R.id.btnStart).performClick()
        assertEquals("ru", Preferences.language)
        val intro = next(lang, IntroPageActivity::class.java)
        idle()
        assertEquals("Выберите дату", intro.getString(R.string.home_select_date))
    }

    @Test
    fun pregnantIntroAsksTheLastPeriodWithinAYearAndOpensHome() {
        val intro = Robolectric.buildActivity(IntroPageActivity::class.java).setup().get()
        val pager = intro.findViewById<ViewPager2>(R.id.viewpager)
        // Pages 0 and 1 only advance; page 2 takes the mode, and its btnNext moves on to page 3,
        // the date page.
        tap(intro, 0, R.id.ivNext)
        tap(intro, 1, R.id.ivNext)
        tap(intro, 2, R.id.llPregnant)
        tap(intro, 2, R.id.btnNext)
        assertTrue(Preferences.isPregnant)
        assertEquals(3, pager.currentItem)
        // Start stays disabled until a period date has been picked.
        assertFalse(page(intro, 3).findViewById<CustomButton>(R.id.btnStart).isEnabled)
        // Pregnant mode lets the picker reach one year back; 100 days ago is picked and saved, at
        // 09:00, as both the last and the first period day.
        pickDate(intro, Calendar.YEAR, -100)
        assertEquals(day(-100), Preferences.lastDayOfPeriod)
        assertEquals(day(-100), Preferences.firstDayOfPeriod)
        assertTrue(page(intro, 3).findViewById<CustomButton>(R.id.btnStart).isEnabled)
        tap(intro, 3, R.id.btnStart)
        assertTrue(Preferences.dataFilled)
        next(intro, MainActivity::class.java)
    }

    @Test
    fun planningIntroAsksTheLastPeriodWithinAMonthAndTheCycle() {
        val intro = Robolectric.buildActivity(IntroPageActivity::class.java).setup().get()
        tap(intro, 0, R.id.ivNext)
        tap(intro, 1, R.id.ivNext)
        // Planning mode: the picker reaches only one month back, and 10 days ago is picked.
        tap(intro, 2, R.id.llPlaning)
        tap(intro, 2, R.id.btnNext)
        assertFalse(Preferences.isPregnant)
        pickDate(intro, Calendar.MONTH, -10)
        tap(intro, 3, R.id.btnStart)
        // Page 4 is passed with its own Start button, leading to page 5, the cycle page.
        tap(intro, 4, R.id.btnStart)
        val cycle = page(intro, 5)
        // The cycle page's Start stays disabled until both the length and the duration pickers
        // have been confirmed.
        assertFalse(cycle.findViewById<CustomButton>(R.id.btnStart).isEnabled)
        tap(intro, 5, R.id.llPeriodLength)
        // Confirmed without setting a value, so the preset 28 is stored and shown as "28 kun".
        pickNumber(intro, "periodPicker", null)
        tap(intro, 5, R.id.llPeriodDuration)
        // The duration picker is set to 4 before it is confirmed.
        pickNumber(intro, "durationPicker", 4)
        assertEquals(28, Preferences.periodLength)
        assertEquals(4, Preferences.periodDuration)
        assertEquals("28 kun", cycle.findViewById<TextView>(R.id.tvPeriodLength).text.toString())
        assertTrue(cycle.findViewById<CustomButton>(R.id.btnStart).isEnabled)
        tap(intro, 5, R.id.btnStart)
        assertTrue(Preferences.dataFilled)
        next(intro, MainActivity::class.java)
    }

    /**
     * ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, here its
     * position; the !! fails when that page was never created.
     */
    private fun page(intro: IntroPageActivity, i: Int) =
        intro.supportFragmentManager.findFragmentByTag("f$i")!!.requireView()

    private fun tap(intro: IntroPageActivity, i: Int, id: Int) {
        // Idling before the click lets a pending page change create the page; idling after it lets
        // the click's effects land.
        idle()
        page(intro, i).findViewById<View>(id).performClick()
        idle()
    }

    /** Opens the date row's picker, checks its earliest date ([field] -1 from now) and picks [days] ago. */
    private fun pickDate(intro: IntroPageActivity, field: Int, days: Int) {
        tap(intro, 3, R.id.llLastDayOfPeriod)
        val dialog = intro.supportFragmentManager.findFragmentByTag("f3")!!.childFragmentManager
            .findFragmentByTag(CustomDatePickerDialogFragment::class.java.name) as DialogFragment
        val picker = Home.views(dialog.requireView()).filterIsInstance<DatePicker>().single()
        // The expected earliest date is one field unit back from now, taken after the dialog
        // opened, so one minute of slack covers the time in between.
        val min = Calendar.getInstance().apply { add(field, -1) }.timeInMillis
        assertTrue("earliest date ${picker.minDate} vs $min", abs(picker.minDate - min) < 60_000)
        val date = Calendar.getInstance().apply { timeInMillis = day(days) }
        // Calendar months are 0-based, as DatePicker.updateDate expects.
        picker.updateDate(date[Calendar.YEAR], date[Calendar.MONTH], date[Calendar.DAY_OF_MONTH])
        // The positive button has no id here, so it is found by the platform's OK text.
        Home.views(dialog.requireView()).filterIsInstance<Button>()
            .single { it.text.toString() == intro.getString(android.R.string.ok) }.performClick()
        idle()
    }

    private fun pickNumber(intro: IntroPageActivity, tag: String, value: Int?) {
        val dialog = intro.supportFragmentManager.findFragmentByTag("f5")!!.childFragmentManager
            .findFragmentByTag(NumberPickerDialog::class.java.simpleName + " " + tag) as NumberPickerDialog
        // A null value leaves the picker at its preset value, which is then confirmed.
        value?.let { dialog.requireView().findViewById<NumberPicker>(R.id.picker).value = it }
        dialog.requireView().findViewById<View>(R.id.btnSelect).performClick()
        idle()
    }
}
