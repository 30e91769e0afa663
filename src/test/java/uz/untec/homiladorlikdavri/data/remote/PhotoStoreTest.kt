/*
 * Uploads a photo through AwsStorageHelperImpl to a StubServer, loads it back with GlideApp and
 * downloads it again, comparing bytes each time. Before each test the server starts, the
 * homila.server system property is set to its url and AwsTransferUtility is initialised, in that
 * order, so the helper is built after the address is in place. After each test the server stops
 * and the property is cleared. transfer runs each suspend call on Dispatchers.IO while the test
 * thread keeps draining the main looper, where the transfer utility's reports arrive.
 */
package uz.untec.homiladorlikdavri.data.remote

import java.io.File
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import uz.untec.homiladorlikdavri.core.AwsTransferUtility
import uz.untec.homiladorlikdavri.data.remote.files.AwsStorageHelper
import uz.untec.homiladorlikdavri.data.remote.files.AwsStorageHelperImpl
import uz.untec.homiladorlikdavri.util.FileResult
import uz.untec.homiladorlikdavri.util.GlideApp
import uz.untec.stubserver.StubServer

/** Photos: uploaded with the app's TransferUtility, loaded back through GlideApp and downloaded. */
@RunWith(RobolectricTestRunner::class)
class PhotoStoreTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer
    private lateinit var storage: AwsStorageHelper

    @Before
    fun start() {
        server = StubServer().start()
        System.setProperty("homila.server", server.url)
        AwsTransferUtility.init(app)
        storage = AwsStorageHelperImpl(AwsTransferUtility.getInstance())
    }

    @After
    fun stop() {
        server.stop()
        System.clearProperty("homila.server")
    }

    /** Runs a transfer off the main thread while the main looper delivers the TransferUtility's reports. */
    private fun transfer(call: suspend () -> FileResult): Result<FileResult> {
        // Failures are caught into the Result, so a failed transfer completes the job instead of
        // throwing out of it.
        val job = GlobalScope.async(Dispatchers.IO) { runCatching { call() } }
        // The wait is capped at 20 seconds, with the looper idled every 10 ms.
        val deadline = System.currentTimeMillis() + 20_000
        while (!job.isCompleted && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        // If the deadline passes first, the test fails here instead of blocking in await.
        assertTrue("transfer timed out", job.isCompleted)
        return runBlocking { job.await() }
    }

    @Test
    fun uploadedPhotoLoadsBackThroughGlideAndDownloads() {
        // The seeded Random(7) writes 20,000 bytes of fixed content.
        val photo = File(app.cacheDir, "photo.jpg").apply { writeBytes(Random(7).nextBytes(20_000)) }
        val id = UUID.randomUUID().toString()

        val uploaded = transfer { storage.uploadQuestionPhoto(id, photo) }.getOrThrow()
        // The stored key is QuestionsPhotos/ followed by the id.
        assertEquals("QuestionsPhotos/$id", uploaded.result)

        // Glide's submit().get() must not run on the main thread, so it runs on a separate
        // executor with a 20-second limit.
        val loaded = Executors.newSingleThreadExecutor().submit(Callable {
            GlideApp.with(app).downloadOnly().load(AwsStorageHelper.getDownloadQuestionPhotoReference(id))
                .submit().get(20, TimeUnit.SECONDS)
        }).get()
        assertArrayEquals(photo.readBytes(), loaded.readBytes())

        val copy = File(app.cacheDir, "copy.jpg")
        // downloadQuestionPhoto writes into copy, whose bytes must match the upload.
        transfer { storage.downloadQuestionPhoto(id, copy) }.getOrThrow()
        assertArrayEquals(photo.readBytes(), copy.readBytes())
    }

    @Test
    fun missingPhotoFailsTheDownload() {
        // A photo that was never uploaded must end in a failed Result.
        val result = transfer { storage.downloadUserPhoto("nobody", "none.jpg", File(app.cacheDir, "none.jpg")) }
        assertTrue(result.isFailure)
    }
}
