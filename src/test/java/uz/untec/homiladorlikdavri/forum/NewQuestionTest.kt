package uz.untec.homiladorlikdavri.forum

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.idle
import uz.untec.homiladorlikdavri.waitFor
import uz.untec.homiladorlikdavri.presentation.newquestion.NewQuestionActivity
import uz.untec.homiladorlikdavri.util.awsglide.AmazonS3ClientCustom
import uz.untec.stubserver.StubState
import uz.untec.stubserver.UserRec

/** Asking a question: the day's limits, the empty text, the text and the photo. */
@RunWith(RobolectricTestRunner::class)
class NewQuestionTest {
    private lateinit var f: ForumServer
    private lateinit var me: UserRec

    @Before
    fun start() {
        f = ForumServer()
        me = f.user("onajon")
        f.signIn(me)
    }

    @After
    fun stop() = f.stop()

    private fun open(askedToday: Int): NewQuestionActivity {
        f.s.askedToday["${me.id}/${f.s.today()}"] = askedToday
        return Robolectric.buildActivity(NewQuestionActivity::class.java).setup().get()
            .also { a ->
                val vm = a.viewModel
                // Any of the three being set means the limit request has come back.
                waitFor("the limits") { listOf(vm.youCanGiveQuestion, vm.youCantGiveQuestion, vm.goneLimitText).any { it.value != null } }
            }
    }

    @Test
    fun twoLeftShowTheCountInOrangeAndNoneLeftShowsRedWithoutTheSendButton() {
        // DAILY_QUESTIONS - 2 leaves 2 to ask, shown as that count in orange; at DAILY_QUESTIONS
        // none are left, so the text turns red and the send button is hidden; with 0 asked the
        // limit text is not shown. Each open builds a new activity against the updated count.
        var a = open(StubState.DAILY_QUESTIONS - 2)
        val limit = a.findViewById<TextView>(R.id.tvLimitText)
        assertEquals(a.getString(R.string.attention_can_add_question, "2"), limit.text.toString())
        assertEquals(ContextCompat.getColor(a, R.color.orange_fb), limit.currentTextColor)

        a = open(StubState.DAILY_QUESTIONS)
        assertEquals(ContextCompat.getColor(a, R.color.red), a.findViewById<TextView>(R.id.tvLimitText).currentTextColor)
        assertEquals(View.GONE, a.findViewById<View>(R.id.tvAddQuestion).visibility)

        a = open(0)
        assertEquals(View.GONE, a.findViewById<View>(R.id.tvLimitText).visibility)
    }

    @Test
    fun anEmptyQuestionIsRefusedAndAWrittenOneIsSent() {
        val a = open(0)
        val body = a.findViewById<EditText>(R.id.etSavolBody)
        body.setText("   ")
        a.findViewById<View>(R.id.tvAddQuestion).performClick()
        // Blank text only sets an error on the field and sends nothing.
        assertNotNull(body.error)
        body.setText("  Homiladorlikda qaysi vitaminlar kerak?  ")
        a.findViewById<View>(R.id.tvAddQuestion).performClick()
        waitFor("the question sent") { a.isFinishing }
        // The padded text must be stored trimmed, and sending finishes the screen.
        assertEquals(listOf("Homiladorlikda qaysi vitaminlar kerak?"), f.s.questions.values.map { it.text })
    }

    @Test
    fun aPhotoComesAfterTheRulesAndIsUploadedWithTheQuestion() {
        val a = open(0)
        a.findViewById<View>(R.id.ivAddPhoto).performClick()
        val rules = ShadowDialog.getLatestDialog()
        assertEquals(a.getString(R.string.qoidani_buzma_surat), rules.findViewById<TextView>(android.R.id.message).text.toString())
        // the rules understood, the gallery: its storage permissions held, the picker opens
        shadowOf(a.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        (rules as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // Runs queued main-thread work so the next dialog exists before getLatestDialog reads it.
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(null, 0, 0) }
        waitFor("the gallery") { shadowOf(a).peekNextStartedActivity()?.action == Intent.ACTION_PICK }

        val photo = File(a.cacheDir, "cropped.jpg")
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The cropped photo is handed to the view model directly rather than through a gallery
        // result; sending must then upload it under QuestionsPhotos/ with a non-empty body.
        a.viewModel.pickedPhoto(photo)
        a.findViewById<EditText>(R.id.etSavolBody).setText("Bu toshma nima?")
        a.findViewById<View>(R.id.tvAddQuestion).performClick()
        waitFor("the question sent") { a.isFinishing }
        val photoId = f.s.questions.values.single().photoId!!
        val stored = URL(AmazonS3ClientCustom.objectUrl("QuestionsPhotos/$photoId")).openConnection() as HttpURLConnection
        assertEquals(200, stored.responseCode)
        assertTrue(stored.contentLength > 0)
    }

    @Test
    fun aQuestionTheServerRefusesLeavesTheScreenOpenToSendAgain() {
        val a = open(0)
        // Raising the count after the screen has loaded keeps the send button visible while making
        // the server refuse the question.
        f.s.askedToday["${me.id}/${f.s.today()}"] = StubState.DAILY_QUESTIONS
        val loading = mutableListOf<Boolean>()
        a.viewModel.loading.observe(a) { loading += it }
        a.findViewById<EditText>(R.id.etSavolBody).setText("Yana bir savol")
        a.findViewById<View>(R.id.tvAddQuestion).performClick()
        // A false among the recorded loading values marks the send as finished; the screen must
        // then stay open with the button enabled and nothing stored.
        waitFor("the answer") { false in loading }
        idle()
        assertFalse(a.isFinishing)
        assertTrue(a.findViewById<View>(R.id.tvAddQuestion).isEnabled)
        assertTrue(f.s.questions.isEmpty())
    }
}
