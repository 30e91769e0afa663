/*
 * Shows one chat conversation. It reads a ChatDto or a partner from a Gson JSON extra and opens
 * the chat in ChattingViewModel. It then builds a ChattingAdapter over a reversed RecyclerView,
 * and the view model's LiveData drive that list: whole lists, inserts, removals, the scroll to
 * position 0 and the loading state. Sending text, deleting a message, loading more and attaching a
 * photo from the gallery or camera are passed to the view model. Photos come back through
 * onActivityResult and go to processAndSavePhotoAsFile with a temp file in cacheDir. App-wide
 * eventMessages deliver new messages, and onDestroy posts UpdateChat for the room.
 */
package uz.untec.homiladorlikdavri.presentation.chat

import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.VERTICAL
import androidx.recyclerview.widget.SimpleItemAnimator
import com.afollestad.assent.Permission
import com.afollestad.assent.runWithPermissions
import com.google.gson.Gson
import java.io.File
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.domain.dto.chats.ChatDto
import uz.untec.homiladorlikdavri.domain.dto.chats.ChatMessage
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication
import uz.untec.homiladorlikdavri.presentation.NewMessage
import uz.untec.homiladorlikdavri.presentation.UpdateChat
import uz.untec.homiladorlikdavri.presentation.chat.adapter.ChattingAdapter
import uz.untec.homiladorlikdavri.presentation.guest.GuestActivity
import uz.untec.homiladorlikdavri.presentation.photoview.PhotoViewActivity
import uz.untec.homiladorlikdavri.util.ImageFilePath
import uz.untec.homiladorlikdavri.util.LinearManagerWithOutEx
import uz.untec.homiladorlikdavri.utilads.AdMobView
import uz.untec.toolkit.extensions.gone
import uz.untec.toolkit.extensions.show

class ChattingActivity : BaseActivity() {

    companion object {
        val CHAT_DTO = "CHAT_DTO"
        val PARTNER = "PARTNER"
        /**
         * Serializes the chat with Gson into the CHAT_DTO extra; init parses it back with the same
         * class.
         */
        fun getInstance(context: Context, chatDto: ChatDto): Intent {
            val intent = Intent(context, ChattingActivity::class.java)
            intent.putExtra(CHAT_DTO, Gson().toJson(chatDto))
            return intent
        }

        /**
         * Sets only the PARTNER extra. init checks CHAT_DTO first, so an intent carrying both
         * extras would open by ChatDto.
         */
        fun getInstance(context: Context, partner: UserMinimalDto): Intent {
            val intent = Intent(context, ChattingActivity::class.java)
            intent.putExtra(PARTNER, Gson().toJson(partner))
            return intent
        }
    }

    lateinit var adapter: ChattingAdapter
    lateinit var viewModel: ChattingViewModel

    override fun getLayout(): Int {
        return R.layout.activity_chating
    }

    override fun init(savedInstanceState: Bundle?) {
        val adMobView = AdMobView(lifecycle)
        val container = findViewById<FrameLayout>(R.id.flAdContainer)
        adMobView.initChattingScreenView(this, container)

        setStatusBarColorLightTheme(ContextCompat.getColor(this, R.color.white_fa))
        // viewModel must be assigned here, before the open calls below, the adapter, every
        // observer and onDestroy use it.
        viewModel = ViewModelProvider(this)[ChattingViewModel::class.java]

        // With neither extra, no open call runs and the adapter below gets whatever
        // viewModel.partner already holds.
        if (intent.hasExtra(CHAT_DTO)) {
            val chatDto: ChatDto = Gson().fromJson<ChatDto>(
                intent.extras?.getString(CHAT_DTO),
                ChatDto::class.java
            )
            viewModel.openChatFromProfile(chatDto)
        } else if (intent.hasExtra(PARTNER)) {
            val partner: UserMinimalDto = Gson().fromJson<UserMinimalDto>(
                intent.extras?.getString(PARTNER),
                UserMinimalDto::class.java
            )
            viewModel.openChatFromGuest(partner)
        }

        val listener: ChattingAdapter.Listener = object : ChattingAdapter.Listener {
            override fun toUser(userMinimalDto: UserMinimalDto) {
                startActivity(
                    GuestActivity.getInstance(this@ChattingActivity, userMinimalDto)
                )
            }

            override fun loadmore() {
                viewModel.getMoreListChattingMessages()
            }

            override fun removeMessage(chatMessage: ChatMessage) {
                AlertDialog.Builder(this@ChattingActivity)
                    .setTitle(R.string.xabarni)
                    .setItems(
                        R.array.message_operations,
                        DialogInterface.OnClickListener { dialog, which ->
                            when (which) {
                                // Only the first entry of message_operations deletes the message;
                                // any other index closes the dialog without an action.
                                0 -> {
                                    viewModel.removeMessage(chatMessage)
                                }
                            }
                        }).create().show()
            }

            override fun openPhotoFull(photoId: String) {
                startActivity(
                    PhotoViewActivity.getInstanceChatPhoto(
                        this@ChattingActivity,
                        photoId
                    )
                )
            }
        }
        // Created after the open call so that viewModel.partner is already filled in from the
        // extra.
        adapter = ChattingAdapter(
            listener,
            Preferences.myUserLocalDetials?.userMinimalDto ?: return,
            viewModel.partner
        )
        val recyclerView = findViewById<RecyclerView>(R.id.rvChating)
        recyclerView.apply {

            // reverseLayout puts adapter position 0 at the bottom, which is why scrollToBottom
            // scrolls to position 0.
            layoutManager = LinearManagerWithOutEx(context, VERTICAL, true).apply {
                stackFromEnd = true
            }
            adapter = this@ChattingActivity.adapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        findViewById<ImageView>(R.id.withPhoto).setOnClickListener {
            onPhotoClick()
        }
        viewModel.listToDraw.observe(this) {
            adapter.setData(it)
        }
        // The emitted value is ignored; any emission scrolls to position 0, the bottom row.
        viewModel.scrollToBottom.observe(this) {
            recyclerView.smoothScrollToPosition(0)
        }
        // The emitted Int is the adapter position, and it must match the adapter's data, which the
        // view model is expected to have already changed.
        viewModel.removeItem.observe(this) {
            adapter.notifyItemRemoved(it)
        }
        viewModel.insertItem.observe(this) {
            adapter.notifyItemInserted(it)
        }
        findViewById<ImageView>(R.id.ivSendAnswer).setOnClickListener {
            // Text that is empty after trim only shows an error on the field; otherwise the
            // trimmed text is sent and the field is cleared.
            if (findViewById<EditText>(R.id.etAnswer).text.toString().trim().isEmpty())
                findViewById<EditText>(R.id.etAnswer).error = getString(R.string.field_empty)
            else {
                viewModel.sendMessage(
                    findViewById<EditText>(R.id.etAnswer).text.toString().trim()
                )
                findViewById<EditText>(R.id.etAnswer).setText("")
            }
        }
        HomiladorlikDavriApplication.eventMessages.observe(this) {
            // Only NewMessage events are acted on; any other event type falls through the when and
            // is ignored here.
            when (it) {
                is NewMessage -> {
                    viewModel.getNewMessage(it.messageId, it.roomId)
                }
            }
        }
        viewModel.loading.observe(this) {
            // While loading, the send button is swapped for the progress bar, so a second send
            // can't be tapped.
            if (it) {
                findViewById<ImageView>(R.id.ivSendAnswer).gone()
                findViewById<ProgressBar>(R.id.pbLoading).show()
            } else {
                findViewById<ImageView>(R.id.ivSendAnswer).show()
                findViewById<ProgressBar>(R.id.pbLoading).gone()
            }
        }
    }

    private fun onPhotoClick() {
        // The item index decides the source: 0 opens the gallery, 1 opens the camera, and any
        // other index does nothing.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.photo_picker_dialog_title))
            .setItems(
                R.array.adding_ticket_type,
                DialogInterface.OnClickListener { dialog, which ->
                    when (which) {
                        0 -> {
                            getImageFromGallery()
                        }
                        1 -> {
                            takePictureOnCamera()
                        }
                    }
                }).create().show()
    }

    private fun getImageFromGallery() {
        // The block runs only after the permissions are granted.
        runWithPermissions(
            Permission.READ_EXTERNAL_STORAGE,
            Permission.WRITE_EXTERNAL_STORAGE
        ) {
            val pickPhoto = Intent(Intent.ACTION_PICK)
            pickPhoto.type = "image/*"
            // Request code 433 marks a gallery pick; onActivityResult matches on it.
            startActivityForResult(pickPhoto, 433)
        }
    }

    private fun takePictureOnCamera() {
        runWithPermissions(
            Permission.CAMERA,
            Permission.WRITE_EXTERNAL_STORAGE
        ) {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // If no installed app handles ACTION_IMAGE_CAPTURE, nothing happens and no result
            // comes back.
            if (cameraIntent.resolveActivity(packageManager) != null) {

                cameraIntent.addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                            or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
                val externalStorage: File? = getExternalFilesDir(null)
                // Every capture writes to the same camera.jpg, overwriting the last one. The path
                // at the 434 branch of onActivityResult must stay identical to this one.
                val photoFile = File("${externalStorage!!.absolutePath}/camera.jpg")

                val photoURI: Uri = FileProvider.getUriForFile(
                    this,
                    "com.isoma.homiladavri.provider",
                    photoFile
                )
                // The camera app writes through this FileProvider URI, so each activity that can
                // resolve the intent is granted read and write access to it.
                val resInfoList: List<ResolveInfo> = packageManager
                    .queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY)

                for (resolveInfo in resInfoList) {
                    val packageName: String = resolveInfo.activityInfo.packageName
                    grantUriPermission(
                        packageName, photoURI,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                }

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                // Request code 434 marks a camera capture; the result is read back from
                // camera.jpg, not from the returned intent.
                startActivityForResult(cameraIntent, 434)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Cancelled or failed results are ignored. For an OK result, a fresh photo_*.jpg is
        // created in cacheDir before the request code is checked, and it becomes the destination
        // file for processAndSavePhotoAsFile.
        if (resultCode == RESULT_OK) {
            val photoFileInApp = File.createTempFile("photo_", ".jpg", cacheDir)
            when (requestCode) {
                433 -> {
                    viewModel.processAndSavePhotoAsFile(
                        photoFileInApp,
                        getRealPathFromURI(intent?.data!!),
                        this
                    )

                }
                434 -> {
                    val externalStorage: File? = getExternalFilesDir(null)
                    val photoFile = File("${externalStorage!!.absolutePath}/camera.jpg")
                    viewModel.processAndSavePhotoAsFile(
                        photoFileInApp,
                        photoFile.absolutePath,
                        this
                    )
                }
            }
        }
    }

    /**
     * Reads only the first row, else copies the image into cacheDir. Returns "" when the image
     * can't be read either.
     */
    private fun getRealPathFromURI(contentUri: Uri): String {
        var path = ""
        val contentResolver: ContentResolver = this.contentResolver
        val cursor: Cursor? = contentResolver.query(contentUri, null, null, null, null)
        val hasRow = cursor?.moveToFirst() == true
        // getColumnIndex returns -1 when the DATA column is absent, and the check below rejects
        // it. The 0 fallback only applies to a null cursor, which that check rejects too.
        val idx: Int = cursor?.getColumnIndex(MediaStore.Images.ImageColumns.DATA) ?: 0
        if (cursor != null && hasRow && idx >= 0) {
            path = cursor.getString(idx) ?: ""
        }
        // The cursor is closed on every path, including an empty result or a missing column.
        cursor?.close()
        // Without a path (no row, no DATA column or a null one) the picked image is copied into
        // cacheDir.
        if (path.isEmpty()) path = ImageFilePath.copyToCache(contentUri, this@ChattingActivity)
        return path
    }

    override fun onDestroy() {
        // Posted before super.onDestroy, carrying the room id of the chat the view model holds, so
        // eventMessages observers can refresh that room.
        HomiladorlikDavriApplication.eventMessages.postValue(UpdateChat(viewModel.chatDto.userChat.roomId))
        super.onDestroy()
    }
}
