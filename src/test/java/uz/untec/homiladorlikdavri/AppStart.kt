package uz.untec.homiladorlikdavri

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.WorkManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import uz.untec.stubserver.StubServer
import java.io.File

/**
 * The app's start in Robolectric, its host here: the stand-in server of stubs/ on this machine,
 * with the app's address setting pointed at it; the Application from the manifest, then the
 * launcher activity as Android launches it, following each screen it opens. Prints the visible
 * texts of the screen that shows last and saves a PNG of it (target/start.png).
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val server = StubServer().start()
        System.setProperty("homila.server", server.url)
        val app = RuntimeEnvironment.getApplication()
        // what the manifest's androidx.startup provider does on a device; Robolectric runs no provider
        WorkManager.initialize(app, Configuration.Builder().build())
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            // as on a device, a screen that finishes in onCreate is never started
            val controller = Robolectric.buildActivity(cls, intent).create()
            activity = controller.get()
            if (!activity.isFinishing) controller.start().postCreate(null).resume().visible()
            ShadowLooper.idleMainLooper()
            println("screen: ${cls.simpleName}")
            intent = shadowOf(activity).nextStartedActivity ?: break
        }
        val root = activity.window.decorView
        println("visible texts:")
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start.png").apply { parentFile.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${png.absolutePath}")
        server.stop()
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
