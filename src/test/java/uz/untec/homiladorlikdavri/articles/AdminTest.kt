/*
 * Covers the admin's features against a ForumServer: adding and deleting articles, the admin tab's
 * task list, moderating a profile (copy, block, rename) and logging in as another user and back.
 * start creates the server, clears both cached Retrofit clients so they are rebuilt for this
 * test's server, and keeps the seeded admin plus a user named dilnoza. signInAdmin writes the
 * admin's state straight into Preferences instead of running the login flow. The helpers started,
 * next, header, profile, dialogInput and adminTab wrap Robolectric navigation and polling, and
 * each test checks both the views and the server's records in f.s.
 */
package uz.untec.homiladorlikdavri.articles

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.AppServiceGenerator
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.domain.dto.users.UserInfoDto
import uz.untec.homiladorlikdavri.forum.ForumServer
import uz.untec.homiladorlikdavri.idle
import uz.untec.homiladorlikdavri.waitFor
import uz.untec.homiladorlikdavri.presentation.admintask.AdminTaskFragment
import uz.untec.homiladorlikdavri.presentation.articledetails.ArticleDetailActivity
import uz.untec.homiladorlikdavri.presentation.dailyarticles.ArticleActivity
import uz.untec.homiladorlikdavri.presentation.detailquestion.QuestionDetailActivity
import uz.untec.homiladorlikdavri.presentation.guest.GuestActivity
import uz.untec.homiladorlikdavri.presentation.main.MainActivity
import uz.untec.homiladorlikdavri.presentation.newarticle.NewArticleActivity
import uz.untec.homiladorlikdavri.util.awsglide.AmazonS3ClientCustom
import uz.untec.stubserver.ArticleRec
import uz.untec.stubserver.TaskRec
import uz.untec.stubserver.UserRec

/** The admin's work: articles, the admin tab's tasks, moderating a profile, logging in as a user. */
@RunWith(RobolectricTestRunner::class)
class AdminTest {
    private lateinit var f: ForumServer
    private lateinit var admin: UserRec
    private lateinit var user: UserRec
    /**
     * This is a getter, so every use reads the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        f = ForumServer()
        // the clients are kept for the process, but each test has its own server
        AppServiceGenerator.adminRetrofit = null
        AppServiceGenerator.retrofit = null
        // getValue throws if the server has not seeded an "admin" user, so a test fails here
        // instead of later.
        admin = f.s.users.getValue("admin")
        user = f.user("dilnoza")
    }

    @After
    fun stop() = f.stop()

    /** Signed in as the admin, the way the app's login stores an admin. */
    private fun signInAdmin() {
        val details = UserInfoDto(id = admin.id, nickName = admin.nickName, role = "Admin")
        f.signIn(admin)
        // The same details go into both the current-user and the ADMIN preferences; the
        // log-in-as-user test relies on the ADMIN copies to restore the admin afterwards.
        Preferences.myUserLocalDetials = details
        Preferences.iamAdmin = true
        Preferences.myUserIdADMIN = admin.id
        Preferences.passwordADMIN = admin.password
        Preferences.myUserLocalDetialsADMIN = details
        Preferences.dataFilled = true
        Preferences.offlineDatasVersion = 68
        Preferences.isPregnant = true
    }

    /**
     * The article gets a server-made id and date, and it is put into the server's map so the app's
     * next article request returns it.
     */
    private fun article() = ArticleRec(f.s.newId(), admin.id, f.s.now(), "Matn", "uz", "uz", null, "all", "Mavzu")
        .also { f.s.articles[it.id] = it }

    /** The screen [from] started, which must be [cls]. */
    private fun started(from: Activity, cls: Class<*>): Intent {
        waitFor("a screen") { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity.also { assertEquals(cls.name, it.component?.className) }
    }

    /**
     * The activity is built from the exact intent that was started, so its extras are the ones the
     * app passed.
     */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T = Robolectric.buildActivity(cls, started(from, cls)).setup().get()

    /**
     * Position 0 is the first article in the list and the header row on the detail, profile and
     * task screens; the wait covers rows that appear only after data arrives.
     */
    private fun header(rv: RecyclerView): View {
        waitFor("the first row") { rv.findViewHolderForAdapterPosition(0) != null }
        return rv.findViewHolderForAdapterPosition(0)!!.itemView
    }

    /**
     * A function is returned instead of the view, so every call looks up whatever row is at
     * position 0 at that moment, including after the screen reloads.
     */
    private fun profile(): Pair<GuestActivity, () -> View> {
        val a = Robolectric.buildActivity(GuestActivity::class.java, GuestActivity.getInstance(app, f.minimal(user))).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rvUserDetails)
        return a to { header(rv) }
    }

    /** Types [text] into the dialog shown last and presses OK. */
    private fun dialogInput(text: String): EditText {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The search is depth-first in child order, so it finds the first EditText in the dialog's
        // view tree whatever layout wraps it.
        fun edit(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        return edit(dialog.window!!.decorView)!!.also {
            it.setText(text)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Idling the main looper runs the work the OK click queued before the caller checks
            // the result; the EditText is returned so callers can read its error.
            ShadowLooper.idleMainLooper()
        }
    }

    private fun adminTab(): Pair<MainActivity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = main.findViewById<BottomNavigationView>(R.id.llBottomNavigation)
        assertTrue(nav.menu.findItem(R.id.navigation_admintask).isVisible)
        nav.selectedItemId = R.id.navigation_admintask
        // The fragment is looked up by its simple class name as a tag, and the wait lasts until
        // its view exists.
        waitFor("the admin tab") { main.supportFragmentManager.findFragmentByTag(AdminTaskFragment::class.java.simpleName)?.view != null }
        return main to main.supportFragmentManager.findFragmentByTag(AdminTaskFragment::class.java.simpleName)!!.requireView()
    }

    @Test
    fun onlyAnAdminSeesTheAddDeleteAndProfileButtons() {
        article()
        f.signIn(user)
        val list = Robolectric.buildActivity(ArticleActivity::class.java).setup().get()
        assertEquals(View.GONE, list.findViewById<View>(R.id.btnAddArticle).visibility)
        list.findViewById<RecyclerView>(R.id.rvArticles).let { header(it).performClick() }
        val detail = next(list, ArticleDetailActivity::class.java)
        assertEquals(View.GONE, header(detail.findViewById(R.id.recyclerView)).findViewById<View>(R.id.ivDeleteModerator).visibility)
        assertEquals(View.GONE, profile().second().findViewById<View>(R.id.llAdminPanel).visibility)
    }

    @Test
    fun anAdminAddsAnArticleMarkingEmptyFieldsAndUploadingItsPhoto() {
        signInAdmin()
        val list = Robolectric.buildActivity(ArticleActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.btnAddArticle).visibility)
        list.findViewById<View>(R.id.btnAddArticle).performClick()
        val a = next(list, NewArticleActivity::class.java)
        // Sending with both fields empty must mark each field with an error, and after idling, the
        // screen stays open and the server has no article.
        a.findViewById<View>(R.id.tvAddQuestion).performClick()
        assertNotNull(a.findViewById<EditText>(R.id.etTheme).error)
        assertNotNull(a.findViewById<EditText>(R.id.etArticleBody).error)
        idle()
        assertFalse(a.isFinishing)
        assertTrue(f.s.articles.isEmpty())

        a.findViewById<EditText>(R.id.etTheme).setText("Homiladorlikda uyqu")
        a.findViewById<EditText>(R.id.etArticleBody).setText("Kuniga sakkiz soat uxlang.")
        // Spinner position 1 is expected to send language "ru", as asserted below.
        a.findViewById<Spinner>(R.id.spLanguage).setSelection(1)
        val photo = File(a.cacheDir, "photo.jpg")
        // A 64 by 64 JPEG is written to the cache dir so pickedPhoto has a real file to upload.
        photo.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        a.viewModel.pickedPhoto(photo)
        a.findViewById<View>(R.id.tvAddQuestion).performClick()
        waitFor("the article sent") { a.isFinishing }
        val sent = f.s.articles.values.single { it.themeText == "Homiladorlikda uyqu" }
        assertEquals("ru", sent.language)
        // A 200 from the object URL built from "Articles/" plus the article's photoID shows the
        // photo was stored under the id the article was sent with.
        val stored = URL(AmazonS3ClientCustom.objectUrl("Articles/${sent.photoID}")).openConnection() as HttpURLConnection
        assertEquals(200, stored.responseCode)
    }

    @Test
    fun anAdminDeletesAnArticleAndTheListDropsIt() {
        val art = article()
        signInAdmin()
        val list = Robolectric.buildActivity(ArticleActivity::class.java).setup().get()
        list.findViewById<RecyclerView>(R.id.rvArticles).let { header(it).performClick() }
        val detail = next(list, ArticleDetailActivity::class.java)
        header(detail.findViewById(R.id.recyclerView)).findViewById<View>(R.id.ivDeleteModerator).performClick()
        // Both conditions must hold: the detail screen closes and the open list's data becomes
        // empty, without the list being rebuilt.
        waitFor("the article deleted") { detail.isFinishing && list.viewModel.listToDraw.value!!.isEmpty() }
        assertTrue(art.id !in f.s.articles)
    }

    @Test
    fun theAdminTabListsTasksByTypeOpensTheirSubjectAndClosesOneWithAComment() {
        val question = f.question(user, "Spam savol")
        // Type 0 is tied to a question and type 1 to a user; the spinner starts on type 0, so the
        // question task is the only row at first.
        val qTask = TaskRec(f.s.newId(), 0, f.s.now()).apply { text = "Spam"; questionId = question.id }
        val uTask = TaskRec(f.s.newId(), 1, f.s.now()).apply { text = "Haqorat"; userId = user.id }
        listOf(qTask, uTask).forEach { f.s.tasks[it.id] = it }
        signInAdmin()
        val (main, tab) = adminTab()
        // The relogin button stays hidden because the admin has not logged in as someone else.
        assertEquals(View.GONE, tab.findViewById<View>(R.id.ivReloginAsAdmin).visibility)
        val rv = tab.findViewById<RecyclerView>(R.id.recyclerView)
        header(rv).performClick()
        // The question detail gets the question through a string extra, and the test only checks
        // that the id appears in it.
        assertTrue(question.id in started(main, QuestionDetailActivity::class.java).getStringExtra(QuestionDetailActivity.QUESTION_ENTITY)!!)

        header(rv).findViewById<View>(R.id.tvChecked).performClick()
        dialogInput("Savol bloklandi")
        // Closing needs the comment typed into the dialog; afterwards the server record is closed
        // and the type 0 list is empty.
        waitFor("the task closed") { qTask.closed && rv.adapter!!.itemCount == 0 }
        assertEquals("Savol bloklandi", qTask.adminComment)

        // Switching the spinner to position 1 reloads the list with the single user task, whose
        // row opens that user's profile.
        tab.findViewById<Spinner>(R.id.spTaskType).setSelection(1)
        waitFor("the user tasks") { rv.adapter!!.itemCount == 1 }
        header(rv).performClick()
        assertTrue(user.id in started(main, GuestActivity::class.java).getStringExtra(GuestActivity.USER_DATA)!!)
    }

    @Test
    fun anAdminCopiesBlocksUnblocksAndHardBlocksAUser() {
        repeat(2) { f.question(user, "Savol $it") }
        signInAdmin()
        val (guest, head) = profile()
        val rows = guest.findViewById<RecyclerView>(R.id.rvUserDetails)
        // Three rows means the profile header plus the user's two questions.
        waitFor("the questions") { rows.adapter!!.itemCount == 3 }
        assertEquals(View.VISIBLE, head().findViewById<View>(R.id.llAdminPanel).visibility)
        head().findViewById<View>(R.id.tvCopyInfo).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        // The copied text is the profile's toString, so it starts with the class name and includes
        // nickName=dilnoza.
        assertTrue(clip.startsWith("UserInfoDto(") && "nickName=dilnoza" in clip)

        assertEquals(View.GONE, head().findViewById<View>(R.id.tvUnblock).visibility)
        head().findViewById<View>(R.id.tvBlock).performClick()
        // the main thread stays busy for three seconds while the server answers the block and the reload
        Thread.sleep(3000)
        // The server record is checked before idle, then idle lets the screen apply the block
        // before its views are read.
        assertEquals(UserRec.BLOCKED, user.status)
        idle()
        // the same screen now offers the unblock and lists each question once
        val unblock = head().findViewById<View>(R.id.tvUnblock)
        assertEquals(View.VISIBLE, unblock.visibility)
        assertEquals(3, rows.adapter!!.itemCount)
        unblock.performClick()
        waitFor("unblocked") { user.status == UserRec.NOT_BLOCKED }
        // Hard block is pressed after the unblock has finished, so each status change is observed
        // on its own.
        head().findViewById<View>(R.id.tvHardBlock).performClick()
        waitFor("hard blocked") { user.status == UserRec.HARD_BLOCKED }
    }

    @Test
    fun aNewNicknameNeedsFourAllowedCharactersAndMustBeFree() {
        // A user named band_nik already exists, so the rename to "Band nik", which the app turns
        // into band_nik, must be refused.
        f.user("band_nik")
        signInAdmin()
        val (a, head) = profile()
        fun rename(nick: String): EditText {
            head().findViewById<View>(R.id.tvChangeNickName).performClick()
            return dialogInput(nick)
        }
        rename(" abc ")
        // A name with '#' is rejected on the dialog's EditText.
        assertNotNull(rename("ab#cd").error)
        rename("Band nik")
        waitFor("refused") { ShadowToast.getTextOfLatestToast() == a.getString(R.string.nick_not_available) }
        assertEquals("dilnoza", user.nickName)
        // The text is trimmed, lowercased and its space turned into an underscore, so " Yangi Nik
        // " becomes yangi_nik on the server.
        rename(" Yangi Nik ")
        waitFor("renamed") { user.nickName == "yangi_nik" && ShadowToast.getTextOfLatestToast() == a.getString(R.string.nick_changed) }
        // Exactly two toasts, the refusal and the success, so the earlier " abc " and "ab#cd"
        // attempts show no toast.
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun anAdminLogsInAsAUserWithARedStatusBarAndComesBack() {
        // One task is stored so the admin tab has a row to load while the admin is logged in as
        // the user.
        val task = TaskRec(f.s.newId(), 0, f.s.now()).apply { text = "Tekshiring" }
        f.s.tasks[task.id] = task
        signInAdmin()
        val (guest, head) = profile()
        head().findViewById<View>(R.id.tvLogin).performClick()
        val restart = started(guest, MainActivity::class.java)
        // After logging in as the user, the user's id and password are the current ones and the
        // admin-login flag is on.
        assertEquals(listOf(user.id, user.password, true), listOf(Preferences.myUserId, Preferences.password, Preferences.adminLoginMode))
        // The restart flags clear the whole task, so MainActivity starts over with the new user's
        // state.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
        // A newly built screen with a red status bar shows that any activity reflects the
        // admin-login mode.
        assertEquals(Color.RED, Robolectric.buildActivity(ArticleActivity::class.java).setup().get().window.statusBarColor)

        // the admin tab still works with the admin's own credentials, and leads back
        val (main, tab) = adminTab()
        waitFor("the tasks") { tab.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 1 }
        val back = tab.findViewById<View>(R.id.ivReloginAsAdmin)
        assertEquals(View.VISIBLE, back.visibility)
        back.performClick()
        // Coming back puts the admin's id, password and details into the current-user preferences
        // and turns the mode off.
        assertEquals(listOf(admin.id, admin.password, admin.id, false),
            listOf(Preferences.myUserId, Preferences.password, Preferences.myUserLocalDetials?.id, Preferences.adminLoginMode))
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun anArticleTheServerRefusesLeavesItsScreenOpen() {
        signInAdmin()
        // The admin's role on the server is changed after sign-in, so the app still shows the
        // admin screen but the server refuses the article.
        admin.role = "user"
        val a = Robolectric.buildActivity(NewArticleActivity::class.java).setup().get()
        val loading = mutableListOf<Boolean>()
        // Every loading value is recorded, so the wait ends once loading has switched off,
        // whatever came before.
        a.viewModel.loading.observe(a) { loading += it }
        a.findViewById<EditText>(R.id.etTheme).setText("Mavzu")
        a.findViewById<EditText>(R.id.etArticleBody).setText("Matn")
        a.findViewById<View>(R.id.tvAddQuestion).performClick()
        waitFor("the answer") { false in loading }
        idle()
        assertFalse(a.isFinishing)
        // The send button is enabled again, so the admin can retry from the same screen.
        assertTrue(a.findViewById<View>(R.id.tvAddQuestion).isEnabled)
    }
}
