/*
 * Base activity for the app's screens: it applies the saved language before anything is created,
 * then lets subclasses set the theme, layout and initial state in a fixed order in onCreate. While
 * the activity is started, it listens to the application-wide event stream, and a NewQuestion
 * event drops a banner over the content view; tapping the banner leads back to MainActivity. It
 * also has helpers for status bar colours and for adding, showing, hiding and replacing fragments
 * by tag. openFragmentInMainScreen and hideAllMainFragments work together to keep at most one
 * OpenScreen fragment visible in flMainContainer.
 */
package uz.untec.homiladorlikdavri.core.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import java.util.ArrayList
import java.util.Locale
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication
import uz.untec.homiladorlikdavri.presentation.NewQuestion
import uz.untec.homiladorlikdavri.presentation.RefreshMainQuestions
import uz.untec.homiladorlikdavri.presentation.RefreshProfileData
import uz.untec.homiladorlikdavri.presentation.admintask.AdminTaskFragment
import uz.untec.homiladorlikdavri.presentation.main.MainActivity
import uz.untec.homiladorlikdavri.presentation.main.OpenScreen
import uz.untec.homiladorlikdavri.presentation.main.mainpage.MainFragment
import uz.untec.homiladorlikdavri.presentation.other.OthersFragment
import uz.untec.homiladorlikdavri.presentation.personal.PersonalInformationFragment
import uz.untec.homiladorlikdavri.presentation.questions.QuestionsContainerFragment
import uz.untec.homiladorlikdavri.presentation.register.ShouldRegisterFragment
import uz.untec.homiladorlikdavri.presentation.tests.TestsFragment
import uz.untec.homiladorlikdavri.util.ContextUtils
import uz.untec.toolkit.extensions.CommonExt

@SuppressLint("Registered")
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayout(): Int
    /**
     * Set once the user taps the banner's cancel icon, and then blocks every later banner. It is a
     * plain field, so it only lasts as long as this activity instance.
     */
    private var closedOneTime = false
    /**
     * Assigned in onCreate and used in onStart and onStop, which the lifecycle always runs after
     * onCreate, so the lateinit is set before it is read.
     */
    lateinit var newQuestionObserver: Observer<Any>
    /**
     * The banner currently attached to the content view, or null. It is used both as a handle for
     * removal and as the "a banner is showing" flag.
     */
    private var notificationView: View? = null

    companion object {
        /**
         * -1 means "not known yet", so getStatusBarHeight works the value out from resources.
         */
        private var statusBarHeight = -1
    }

    /**
     * The framework's android.R.id.content container. Banners are added here so they sit above
     * whatever layout the subclass set.
     */
    private val contentViewGroup: ViewGroup by lazy {
        window.decorView.findViewById(android.R.id.content)
    }

    abstract fun init(savedInstanceState: Bundle?)
    open fun changeTheme() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Runs before super.onCreate so that a theme set by a subclass is in place before any view
        // is inflated.
        changeTheme()
        super.onCreate(savedInstanceState)
        setContentView(getLayout())
        // init runs after setContentView, so subclasses can look up views from getLayout() there.
        init(savedInstanceState)
        resetTitles()
        newQuestionObserver = Observer {
            when (it) {
                is NewQuestion -> {
                    showNewQuestionNotify()
                }
            }
        }
    }

    /**
     * Runs before onCreate. It wraps the base context with the language from Preferences, so every
     * resource this activity loads, titles included, uses that locale.
     */
    override fun attachBaseContext(newBase: Context) {
        val currentLanguage = Preferences.language
        super.attachBaseContext(ContextUtils.updateLocale(newBase, Locale(currentLanguage)))
    }

    /**
     * Sets the title again from the manifest label's resource id. setTitle(int) resolves it
     * through this activity's resources, which carry the locale chosen in attachBaseContext. A
     * label of 0 means there is no label resource, and the current title is kept.
     */
    private fun resetTitles() {
        try {
            val info = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA)
            if (info.labelRes != 0) {
                setTitle(info.labelRes)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    fun setStatusBarColor(color: Int) {
        // 0 equals Color.TRANSPARENT, so setStatusBarColor(0) switches to the edge-to-edge
        // transparent mode instead of painting a colour. For example, 0xFF2196F3 on API 21+ only
        // sets window.statusBarColor.
        return if (color == 0) {
            makeStatusBarTransparent()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = color
        } else {
        }
    }

    fun setStatusBarColorLightTheme(c: Int) {

        // In admin login mode the requested colour is ignored and the bar turns red. Because red
        // is not 0, the transparent branch is skipped too.
        val color = if (Preferences.adminLoginMode) Color.RED else c

        if (color == 0) {
            makeStatusBarTransparentLightTheme()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Assigning the flag replaces any other system UI flags set before, such as the
                // fullscreen layout flags from the transparent modes. It makes the status bar
                // icons dark for use on light backgrounds.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
            window.statusBarColor = color
        } else {
        }
    }

    fun getStatusBarHeight(): Int {
        var result = statusBarHeight
        if (result == -1) {
            // Default used when the platform dimen cannot be found. getIdentifier returns 0 in
            // that case, which the check below handles.
            result = CommonExt.getPx(24)
            val resourceId: Int =
                resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId)
            }
        }
        return result
    }

    private fun makeStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // LAYOUT_FULLSCREEN draws the content behind the status bar, so the layout has to
            // leave room for it, for example by using getStatusBarHeight.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Before Lollipop there is no statusBarColor. FLAG_LAYOUT_NO_LIMITS lets the window
            // extend under the system bars instead.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }
    }

    private fun makeStatusBarTransparentLightTheme() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This variant needs API 23 for the light status bar flag, so API 21–22 fall back to
            // the KitKat no-limits branch.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }
    }

    fun getVisibleFragment(): Fragment? {
        val fragmentManager = supportFragmentManager
        val fragments =
            fragmentManager.fragments
        // Returns the first visible fragment in the fragment manager's order, not necessarily the
        // top one. It returns null when none is visible.
        for (fragment in fragments) {
            if (fragment != null && fragment.isVisible) return fragment
        }
        return null
    }

    fun getClosedOneTime(): Boolean {
        return closedOneTime
    }

    fun setClosedOneTime(closedOneTime: Boolean) {
        this.closedOneTime = closedOneTime
    }

    // Slides the banner in from the top, then fades it out after a delay
    fun showNewQuestionNotify() {
        // Only one banner exists at a time: a second NewQuestion while a banner is showing, or
        // after the user cancelled one, does nothing.
        if (!closedOneTime && notificationView == null) {
            // Inflated with no parent, so its own layout params are not applied until addView
            // attaches it to the content view.
            notificationView = LayoutInflater.from(this).inflate(R.layout.item_new_question, null)
            if (notificationView == null) return

            notificationView!!.findViewById<LinearLayout>(R.id.llNewQuestionFrame).translationY =
                -500f
            notificationView!!.findViewById<LinearLayout>(R.id.llNewQuestionFrame)
                .setOnClickListener {
                    // Asks listeners to reload questions before the banner goes away. From any
                    // other activity, the code then opens MainActivity with CLEAR_TOP and finishes
                    // this one, so the user lands on the main screen.
                    HomiladorlikDavriApplication.eventMessages.postValue(RefreshMainQuestions())
                    dismissNotification()
                    if (this !is MainActivity) {
                        val intent = Intent(this, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                        finish()
                    }
                }

            notificationView?.let { view ->
                view.findViewById<ImageView>(R.id.ivCancelFrame).setOnClickListener {
                    closedOneTime = true
                    dismissNotification()
                }
            }
            contentViewGroup.addView(notificationView)

            notificationView!!.findViewById<LinearLayout>(R.id.llNewQuestionFrame).animate()
                .translationY(0f)
                .setDuration(400)
                .withEndAction {
                    // Runs after the 400 ms slide-in: the whole banner waits 3000 ms, fades over
                    // 600 ms and then removes itself, about 4 s in total. If the user already
                    // dismissed it, notificationView is null and nothing runs.
                    notificationView?.animate()?.alpha(0f)?.setDuration(600)
                        ?.setStartDelay(3000)
                        ?.withEndAction(Runnable { dismissNotification() })
                        ?.start()
                }
                .start()
        }
    }

    fun dismissNotification() {
        contentViewGroup?.let {
            // Returns early when no banner is showing, so calling this twice, for example from a
            // tap and from the fade's end action, is harmless.
            val view = notificationView ?: return
            it.removeView(view)
        }
        notificationView = null
    }


    fun removeFragments() {
        // All fragments are removed in one transaction. commitAllowingStateLoss lets this run even
        // after the state has been saved, at the cost of the change not being restored.
        val transition = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.forEach {
            transition.remove(it)
        }
        transition.commitAllowingStateLoss()
    }

    fun openFragmentInMainScreen(openScreen: OpenScreen) {
        // Hides every other OpenScreen fragment first, so only the target can be visible
        // afterwards.
        hideAllMainFragments(openScreen)
        val fragment = supportFragmentManager.findFragmentByTag(openScreen.tag)
        // The first matching branch wins. A hidden fragment is just shown, and a missing one is
        // created. Only a fragment that is already visible gets a refresh event. For example,
        // tapping QUESTIONS while its fragment is hidden shows it and posts nothing, while tapping
        // it again posts RefreshMainQuestions.
        when {
            (fragment != null && fragment.isHidden) -> {
                supportFragmentManager.beginTransaction().show(fragment).commitNow()
            }

            (fragment == null) -> {
                // Used as an expression, this when has to cover every OpenScreen value, so a new
                // enum entry must get a fragment here or the code will not compile.
                val f: Fragment = when (openScreen) {
                    OpenScreen.MAIN -> {
                        MainFragment()
                    }
                    OpenScreen.TESTS -> {
                        TestsFragment()
                    }
                    OpenScreen.SHOULD_REG -> {
                        ShouldRegisterFragment()
                    }
                    OpenScreen.QUESTIONS -> {
                        QuestionsContainerFragment()
                    }
                    OpenScreen.PERSONAL -> {
                        PersonalInformationFragment()
                    }
                    OpenScreen.ADMIN_TASK -> {
                        AdminTaskFragment()
                    }
                    OpenScreen.OTHER -> {
                        OthersFragment()
                    }
                }
                // Tagged with openScreen.tag, so later calls find this instance instead of
                // creating another.
                supportFragmentManager.beginTransaction()
                    .add(R.id.flMainContainer, f, openScreen.tag).commitNow()
            }
            fragment is QuestionsContainerFragment -> {
                HomiladorlikDavriApplication.eventMessages.postValue(
                    RefreshMainQuestions()
                )
            }

            fragment is PersonalInformationFragment -> {
                HomiladorlikDavriApplication.eventMessages.postValue(
                    RefreshProfileData()
                )
            }
        }
    }

    fun hideAllMainFragments(ex: OpenScreen) {
        val listFragments = ArrayList<Fragment>()
        val enums = OpenScreen.values()
        val listEnums = ArrayList<OpenScreen>()
        // Collects every OpenScreen except ex, then hides any fragment found under those tags.
        // Screens that were never opened are skipped.
        for (item in enums) {
            if (item != ex) {
                listEnums.add(item)
            }
        }

        for (enum in listEnums) {
            val fragment = supportFragmentManager.findFragmentByTag(enum.tag)
            fragment?.let {
                listFragments.add(it)
            }
        }
        for (it in listFragments) {
            // Each hide is committed synchronously, so the caller's following findFragmentByTag
            // and show see the updated state.
            supportFragmentManager.beginTransaction().hide(it).commitNow()
        }
    }

    fun hideAllFragments() {
        val fragments = supportFragmentManager.fragments
        for (f in fragments) {
            // Unlike hideAllMainFragments, these commits are asynchronous and cover every
            // fragment, not just the main screens.
            supportFragmentManager.beginTransaction().hide(f).commit()
        }
    }

    fun addFragment(
        fragmentContainer: Int,
        fragment: Fragment,
        tag: String,
        addToBackStack: Boolean = false,
        animation: Int = 0
    ) {
        val f = findFragmentByTag(tag)
        // An existing fragment with the same tag is reused: it is shown if hidden and the new
        // instance is dropped. animation 0 means no transition.
        if (f != null && f.isAdded) {
            if (f.isHidden) supportFragmentManager.beginTransaction().show(f).commitNow()
            return
        }
        val transaction = supportFragmentManager
            .beginTransaction()
        if (animation != 0) transaction.setTransition(animation)
        transaction.add(fragmentContainer, fragment, tag)
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }

    fun replaceFragmentSlide(
        fragmentContainer: Int,
        fragment: Fragment,
        tag: String,
        addToBackStack: Boolean = false
    ) {
        val f = findFragmentByTag(tag)
        if (f != null && f.isAdded) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        // The first two animations play on this replace. The last two play when the back stack
        // entry is popped.
        transaction.setCustomAnimations(
            R.anim.enter_from_right,
            R.anim.exit_to_left,
            R.anim.enter_from_left,
            R.anim.exit_to_right
        )
        transaction.replace(fragmentContainer, fragment, tag)
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Same as addFragment, but committed with commitNow so the fragment is attached when this
     * returns. commitNow rejects back-stack transactions, so addToBackStack has to stay false
     * here.
     */
    fun addFragmentSync(
        fragmentContainer: Int,
        fragment: Fragment,
        tag: String,
        addToBackStack: Boolean = false,
        animation: Int = 0
    ) {
        val f = findFragmentByTag(tag)
        if (f != null && f.isAdded) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        if (animation != 0) transaction.setTransition(animation)
        transaction.add(fragmentContainer, fragment, tag)
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commitNow()
    }

    fun replaceFragment(
        fragmentContainer: Int,
        fragment: Fragment,
        tag: String,
        addToBackStack: Boolean = false,
        animation: Int = 0
    ) {
        val f = findFragmentByTag(tag)
        // If the tag is already added, the call does nothing. The old fragment is neither replaced
        // nor shown.
        if (f != null && f.isAdded) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        if (animation != 0) transaction.setTransition(animation)
        transaction.replace(fragmentContainer, fragment, tag)
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }

    fun replaceFragmentWithSlideAnimation(
        fragmentContainer: Int,
        fragment: Fragment,
        tag: String,
        addToBackStack: Boolean = false
    ) {
        // Skips the replace when a fragment with this tag is already added.
        val f = findFragmentByTag(tag)
        if (f != null && f.isAdded) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(fragmentContainer, fragment, tag)
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Has no tag and no duplicate check, so each call replaces whatever is in the container, even
     * with an equal fragment.
     */
    fun replaceFragment(fragmentContainer: Int, fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(
                fragmentContainer,
                fragment
            ).commit()


    }

    override fun onStart() {
        super.onStart()
        // Observing starts in onStart and stops in onStop, so banners only appear while this
        // activity is on screen.
        HomiladorlikDavriApplication.eventMessages.observe(this, newQuestionObserver)
    }

    override fun onStop() {
        super.onStop()
        HomiladorlikDavriApplication.eventMessages.removeObserver(newQuestionObserver)
    }

    fun findFragmentByTag(tag: String): Fragment? {
        return supportFragmentManager.findFragmentByTag(tag)
    }

    /**
     * Returns the fragment currently attached to that container, or null.
     */
    fun findFragmentById(fragmentContainer: Int): Fragment? {
        return supportFragmentManager.findFragmentById(fragmentContainer)
    }

    private var offlineDialogOpened = false
}
