/*
 * Checks that string resources compiled into R can be read at run time: a Robolectric test reads
 * app_name from a plain Application.
 */
package uz.untec.homiladorlikdavri

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The plain Application keeps the app's own Application class out of this test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BuildTest {
    @Test
    fun resourcesComeFromAapt() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("Homiladorlik davri", context.getString(R.string.app_name))
    }
}
