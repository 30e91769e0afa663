/*
 * Drives the settings screen under Robolectric and checks that each action writes the expected
 * values into Preferences, then starts MainActivity. Each test builds a fresh SettingsActivity
 * through settings(), taps views by id, and reaches dialog fragments through the fragment manager
 * by their tags before reading Preferences. The @Before step runs Home.prepare() and marks the
 * stored data as filled and the user as pregnant, so every test starts from the same saved state.
 * A test that needs a registered user sets myUserId before it builds its screen.
 */
package uz.untec.homiladorlikdavri.home

import android.content.DialogInterface
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.home.Home.day
import uz.untec.homiladorlikdavri.idle
import uz.untec.homiladorlikdavri.home.Home.next
import uz.untec.homiladorlikdavri.waitFor
import uz.untec.homiladorlikdavri.presentation.main.MainActivity
import uz.untec.homiladorlikdavri.presentation.settings.ChangeWeekActivity
import uz.untec.homiladorlikdavri.presentation.settings.SettingsActivity
import uz.untec.homiladorlikdavri.presentation.settings.dialog.ChangeLanguageDialog
import uz.untec.homiladorlikdavri.presentation.settings.dialog.ChangeMainGirlDialog
import uz.untec.homiladorlikdavri.presentation.settings.dialog.GirlMode
import uz.untec.homiladorlikdavri.util.dialogs.NumberPickerDialog

/** Settings: language, home picture, new-question notifications, the week, logging out. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before
    fun user() {
        Home.prepare()
        Preferences.offlineDatasVersion = 68
        Preferences.dataFilled = true
        Preferences.isPregnant = true
    }

    /**
     * setup() takes the new activity through creation and resume, and idle() runs before the
     * activity is returned. Each call gives a separate instance, so a test that changes
     * Preferences and calls this again sees a screen built after the change.
     */
    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { idle() }

    /**
     * Dialogs are found by the tag they were shown with, which here is the dialog class's full
     * name. The !! and requireView() make a missing dialog, or one without a view, fail the test
     * at once.
     */
    private fun dialog(activity: SettingsActivity, tag: String) =
        activity.supportFragmentManager.findFragmentByTag(tag)!!.requireView()

    @Test
    fun languageAndPictureAreStoredAndRestartHome() {
        val s = settings()
        assertEquals("O'zbekcha", s.findViewById<TextView>(R.id.tvCurrentLang).text.toString())
        // Both taps go to the same picture dialog, which is looked up again for each tap, and
        // girlMode is read only after the second one.
        s.findViewById<View>(R.id.llChangeMainScreen).performClick()
        idle()
        dialog(s, ChangeMainGirlDialog::class.java.name).findViewById<View>(R.id.ivMuslimMode).performClick()
        dialog(s, ChangeMainGirlDialog::class.java.name).findViewById<View>(R.id.tvGirlType).performClick()
        assertEquals(GirlMode.MUSLIM, Preferences.girlMode)
        Home.started(s, MainActivity::class.java)

        // A second screen is built for the language change because the first one has already
        // started MainActivity.
        val s2 = settings()
        s2.findViewById<View>(R.id.llChangeLanguage).performClick()
        idle()
        dialog(s2, ChangeLanguageDialog::class.java.name).findViewById<View>(R.id.btnRussian).performClick()
        idle()
        assertEquals("ru", Preferences.language)
        Home.started(s2, MainActivity::class.java)
    }

    @Test
    fun newQuestionNotificationsSwitchOnlyForARegisteredUser() {
        val guest = settings()
        // Without myUserId the notification row is drawn at 0.3 alpha, and a tap only shows a
        // toast, so subscribeNewQuestion stays true.
        assertEquals(0.3f, guest.findViewById<View>(R.id.llNotification).alpha)
        guest.findViewById<View>(R.id.llNotification).performClick()
        assertEquals(guest.getString(R.string.ruyxatdan_oting), ShadowToast.getTextOfLatestToast())
        assertEquals(true, Preferences.subscribeNewQuestion)

        // With a user id set and a new screen built, the same tap turns subscribeNewQuestion off
        // and changes the state text.
        Preferences.myUserId = "u1"
        val user = settings()
        user.findViewById<View>(R.id.llNotification).performClick()
        assertFalse(Preferences.subscribeNewQuestion)
        assertEquals(user.getString(R.string.javob_bera_olasizmi_habarlarini_o_chirish),
            user.findViewById<TextView>(R.id.tvCurrentState).text.toString())
    }

    @Test
    fun changeWeekCountsThePeriodDateBackFromWeekAndDay() {
        val s = settings()
        s.findViewById<View>(R.id.llChangeWeek).performClick()
        val change = next(s, ChangeWeekActivity::class.java)
        change.findViewById<View>(R.id.btnWeek).performClick()
        // Week and day are set in turn through the same picker dialog. Its tag joins the dialog
        // class's simple name and " periodPicker".
        for ((button, value) in listOf(R.id.btnWeekPicker to 10, R.id.btnDayPicker to 3)) {
            change.findViewById<View>(button).performClick()
            idle()
            val picker = change.supportFragmentManager
                .findFragmentByTag(NumberPickerDialog::class.java.simpleName + " periodPicker")!!.requireView()
            picker.findViewById<NumberPicker>(R.id.picker).value = value
            picker.findViewById<View>(R.id.btnSelect).performClick()
            idle()
        }
        assertEquals("3 " + change.getString(R.string.day), change.findViewById<TextView>(R.id.btnDayPicker).text.toString())
        change.findViewById<View>(R.id.tvChange).performClick()
        // 10 weeks and 3 days count back 10 * 7 + 3 = 73 days, and the first and last period day
        // are both set to that same date.
        assertEquals(day(-73), Preferences.lastDayOfPeriod)
        assertEquals(day(-73), Preferences.firstDayOfPeriod)
        Home.started(change, MainActivity::class.java)
    }

    @Test
    fun logoutClearsEverythingAndStartsOver() {
        Preferences.myUserId = "u1"
        val s = settings()
        s.findViewById<View>(R.id.llExitInApp).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The test waits until the screen has queued an activity start, and only then reads
        // Preferences.
        waitFor("logout") { shadowOf(s).peekNextStartedActivity() != null }
        assertFalse(Preferences.dataFilled)
        assertEquals("", Preferences.myUserId)
        Home.started(s, MainActivity::class.java)
    }
}
