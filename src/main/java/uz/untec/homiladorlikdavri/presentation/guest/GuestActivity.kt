/*
 * Shows another user's profile and questions, with the user given either by nick name or as a
 * Gson-serialized minimal user in the launch intent. The activity hands that identity to
 * GuestViewModel and then only reacts to its LiveData streams: loading state, the list to draw,
 * single-item changes and removals, badge refresh, nick change results and a relaunch signal. Taps
 * in UserGuestAdapter come back through its Listener and either call the view model or open
 * another screen. App-wide question events from HomiladorlikDavriApplication.eventMessages are
 * passed to the view model so the list matches edits made on other screens.
 */
package uz.untec.homiladorlikdavri.presentation.guest

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_guest.*

import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.data.remote.files.AwsStorageHelper
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionDto
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionMinimalDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserInfoDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto
import uz.untec.homiladorlikdavri.presentation.BlockedQuestion
import uz.untec.homiladorlikdavri.presentation.DeletedQuestion
import uz.untec.homiladorlikdavri.presentation.GoMyPage
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication
import uz.untec.homiladorlikdavri.presentation.UpdateQuestion
import uz.untec.homiladorlikdavri.presentation.chat.ChattingActivity
import uz.untec.homiladorlikdavri.presentation.detailquestion.QuestionDetailActivity
import uz.untec.homiladorlikdavri.presentation.guest.adapter.UserGuestAdapter
import uz.untec.homiladorlikdavri.presentation.guest.dialog.ArzDialog
import uz.untec.homiladorlikdavri.presentation.main.MainActivity
import uz.untec.homiladorlikdavri.presentation.photoview.PhotoViewActivity
import uz.untec.homiladorlikdavri.presentation.questions.model.TypesQuestionScreen
import uz.untec.homiladorlikdavri.util.GlideApp
import uz.untec.homiladorlikdavri.util.LinearManagerWithOutEx
import uz.untec.homiladorlikdavri.utilads.AdMobView
import uz.untec.toolkit.extensions.gone
import uz.untec.toolkit.extensions.show

class GuestActivity : BaseActivity() {
    override fun getLayout(): Int = R.layout.activity_guest

    lateinit var viewModel: GuestViewModel
    lateinit var adapter: UserGuestAdapter
    /**
     * Kept as a field so the same listener can be given to a new complaint dialog and reattached
     * to one restored by the fragment manager; the complaint text goes to viewModel.checkUser.
     */
    private val arzListener = object : ArzDialog.Listener {
        override fun arzText(string: String) {
            viewModel.checkUser(string)
        }
    }

    /**
     * The view model must be set before the adapter and observers, because their callbacks read
     * viewModel.userInfoDto.
     */
    override fun init(savedInstanceState: Bundle?) {
        AdMobView(lifecycle).initGuestScreenView(this, flAdContainer)
        setStatusBarColorLightTheme(Color.WHITE)
        viewModel = ViewModelProvider(this).get(GuestViewModel::class.java)
        // A complaint form brought back after a rotation or a restore gets its listener again.
        (supportFragmentManager.findFragmentByTag(ArzDialog::class.java.name) as? ArzDialog)?.listener = arzListener
        // NICK_NAME is checked first, so it wins if an intent carries both extras.
        if (intent.hasExtra(NICK_NAME)) {
            viewModel.fromNickName(intent.extras?.getString(NICK_NAME, "") ?: "")
            tvNick.text = intent.extras?.getString(NICK_NAME, "") ?: ""
        } else if (intent.hasExtra(USER_DATA)) {
            // USER_DATA holds the JSON written by the getInstance(context, user) builder below.
            val userDto = Gson().fromJson(
                intent.extras?.getString(
                    USER_DATA,
                    ""
                ) ?: "", UserMinimalDto::class.java
            )
            viewModel.fromUserDto(userDto)
            tvNick.text = userDto.nickName
        } else {
            // With no usable extra the screen closes and returns early, so the adapter and
            // observers are never set up.
            finish()
            return
        }

        // The emitted value is ignored; the nick and badge are re-read from viewModel.userInfoDto,
        // and the badge is shown only when it is non-null and non-empty.
        viewModel.updatedUserInfo.observe(this, Observer {
            tvNick.text = viewModel.userInfoDto.nickName
            if (viewModel.userInfoDto.badge?.isNotEmpty() == true) {
                ivBadge.show()
                GlideApp.with(ivBadge.context)
                    .load(AwsStorageHelper.getDownloadPromoBadge(viewModel.userInfoDto.badge!!))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.color.transparent)
                    .into(ivBadge)
            } else {
                ivBadge.gone()
            }
        })
        adapter = UserGuestAdapter(object : UserGuestAdapter.Listener {
            override fun onQuestionSelect(questionMinimalDto: QuestionMinimalDto) {
                // Wraps the tapped list item with the profile owner's minimal user so the detail
                // screen gets a full QuestionDto.
                val questionDto = QuestionDto(
                    questionMinimalDto,
                    viewModel.userInfoDto.userMinimalDto,
                    0
                )
                // The detail screen opens in MY mode only when this profile's id equals the
                // signed-in user's id, otherwise in ALL mode.
                startActivity(
                    QuestionDetailActivity.getInstance(
                        context = this@GuestActivity,
                        questionDto,
                        if (viewModel.userInfoDto.id == Preferences.myUserId) TypesQuestionScreen.MY else TypesQuestionScreen.ALL
                    )
                )
            }

            override fun onChatingSelected() {
                startActivity(
                    ChattingActivity.getInstance(
                        this@GuestActivity,
                        viewModel.userInfoDto.userMinimalDto
                    )
                )
            }

            // Posts GoMyPage for MainActivity to act on, then returns to it with
            // FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing MainActivity in
            // the task, and finishes this screen.
            override fun onMyPage() {
                HomiladorlikDavriApplication.eventMessages.postValue(GoMyPage())
                with(
                    Intent(this@GuestActivity, MainActivity::class.java)
                ) {
                    this.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(this)
                    finish()
                }
            }

            // Called by the adapter when the list needs its next page of this user's questions.
            override fun loadmore() {
                viewModel.getUserMoreQuestions()
            }

            // Puts the JSON text the adapter passes onto the system clipboard as plain text.
            override fun copyUserDetail(json: String) {
                val clipboard =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip =
                    ClipData.newPlainText("User Detail", json)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(this@GuestActivity, "COPY USER", Toast.LENGTH_SHORT).show()
            }

            // Opens the full-screen photo viewer for this user's avatar, keyed by the user id.
            override fun userAvatarClicked(userInfoDto: UserInfoDto) {
                startActivity(
                    PhotoViewActivity.getInstanceUserPhoto(
                        this@GuestActivity,
                        userInfoDto.id,
                        userInfoDto.avatar!!
                    )
                )
            }

            // Block, unblock, hard block and login only forward the user to the view model;
            // results come back through its LiveData.
            override fun block(userInfoDto: UserInfoDto) {
                viewModel.block(userInfoDto)
            }

            override fun unBlock(userInfoDto: UserInfoDto) {
                viewModel.unBlock(userInfoDto)
            }

            override fun hardBlock(userInfoDto: UserInfoDto) {
                viewModel.hardBlock(userInfoDto)

            }

            override fun login(userInfoDto: UserInfoDto) {
                viewModel.login(userInfoDto)
            }

            // Asks for a new nick in an EditText inside an AlertDialog.
            override fun changeNickName(userInfoDto: UserInfoDto) {
                val builder: AlertDialog.Builder = AlertDialog.Builder(this@GuestActivity)
                val input = EditText(this@GuestActivity)
                builder.setTitle(getString(R.string.change_nick))
                builder.setMessage(getString(R.string.new_nick))
                builder.setView(input)
                // The trimmed text must be longer than 3 characters and fully match the allowed
                // set; spaces then become underscores and the text is lower-cased, so "  Ali Vali
                // " becomes "ali_vali". Text of 3 or fewer characters is dropped without any
                // message.
                builder.setPositiveButton("OK") { dialog, which ->
                    if (input.text.toString().trim().length > 3) {
                        // Allowed: Latin and Cyrillic letters, digits, underscore, hyphen and space
                        if (Pattern.compile("[a-zA-Zа-яА-ЯёЁ0-9\\_\\-\\ ]{0,}").matcher(
                                input.text.toString().trim()
                            ).matches()
                        ) {
                            val newNick =
                                input.text.toString().trim().replace(" ", "_").toLowerCase()

                            viewModel.changeNickName(userInfoDto, newNick)

                        } else {
                            input.error = getString(R.string.mumkun_bolmagan_belgi)
                        }
                    }
                }
                builder.setNegativeButton("OTMENA") { dialog, which -> }
                builder.show()
            }
        })

        // LinearManagerWithOutEx lays the list out vertically.
        rvUserDetails.adapter = adapter
        rvUserDetails.layoutManager = LinearManagerWithOutEx(rvUserDetails.context, RecyclerView.VERTICAL, false)
        (rvUserDetails.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // The overflow menu handles only its first item, which opens the complaint dialog; its tag
        // is the class name so the lookup in init can find it after a restore.
        ivMore.setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.shubha_string_title))
                .setItems(R.array.block_string) { _, which ->
                    when (which) {
                        0 -> {
                            ArzDialog(arzListener).show(supportFragmentManager, ArzDialog::class.java.name)
                        }
                    }
                }
            builder.create().show()
        }
        viewModel.loading.observe(this, Observer {
            if (it) {
                pbLoading.show()
            } else {
                pbLoading.gone()
            }
        })

        // The admin flag from Preferences lets the adapter decide which admin controls to show for
        // each rebuilt list.
        viewModel.listToDraw.observe(this, Observer {
            adapter.setData(it, Preferences.iamAdmin)
        })

        // updateItem and removeItem carry adapter positions, so only the affected row is redrawn
        // or removed.
        viewModel.updateItem.observe(this, Observer {
            adapter.notifyItemChanged(it)
        })
        viewModel.removeItem.observe(this, Observer {
            adapter.notifyItemRemoved(it)
        })
        // Tied to this activity's lifecycle, so events about questions deleted, blocked or updated
        // elsewhere reach the view model only while this screen is active.
        HomiladorlikDavriApplication.eventMessages.observe(this, Observer {
            when (it) {
                is DeletedQuestion -> viewModel.deletedQuestion(it.questionId)
                is BlockedQuestion -> viewModel.blockedQuestion(it.questionId)
                is UpdateQuestion -> viewModel.updateQuestion(it.questionId, it.count)
            }
        })
        ivBack.setOnClickListener { onBackPressed() }
        // Starts MainActivity in a fresh task with NEW_TASK and CLEAR_TASK, dropping every
        // activity of the current task, then finishes this one.
        viewModel.relaunche.observe(this, Observer {
            val intent = Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            startActivity(intent)
            finish()
        })
        // Shows a short message when the view model reports that the requested nick is already
        // taken.
        viewModel.nickNameNotAvailable.observe(this, Observer {
            Toast.makeText(this, getString(R.string.nick_not_available), Toast.LENGTH_SHORT).show()

        })
        // Shows a short confirmation after the view model reports a successful nick change.
        viewModel.nickNameChanged.observe(this, Observer {
            Toast.makeText(this, getString(R.string.nick_changed), Toast.LENGTH_SHORT).show()
        })

    }

    /**
     * Intent builders for the two ways to open this screen; each sets exactly one of the extras
     * that init checks.
     */
    companion object {
        val NICK_NAME = "NICK_NAME"
        val USER_DATA = "USER_DATA"
        /**
         * Opens the profile by nick name; init passes the name to fromNickName.
         */
        fun getInstance(context: Context, nickName: String): Intent {
            return Intent(context, GuestActivity::class.java).also {
                it.putExtra(NICK_NAME, nickName)
            }
        }

        /**
         * Opens the profile from an already known user, serialized to JSON with Gson; init reads
         * it back into a UserMinimalDto.
         */
        fun getInstance(context: Context, user: UserMinimalDto): Intent {
            return Intent(context, GuestActivity::class.java).also {
                it.putExtra(USER_DATA, Gson().toJson(user))
            }
        }
    }
}
