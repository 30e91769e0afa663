/*
 * Runs the profile screen: unless a block flag is set, it fills a RecyclerView through
 * PersonalAdapter, drives row inserts, moves and updates from PersonalViewModel LiveData, and
 * sends the adapter's clicks back to that view model. App-wide messages from
 * HomiladorlikDavriApplication.eventMessages are routed to view model calls. A photo picked from
 * the gallery or taken with the camera comes back through onActivityResult as a file path, and
 * processAndSavePhotoAsFile receives it along with a fresh temp file. Every method that touches
 * viewModel needs initViewModels to have run first.
 */
package uz.untec.homiladorlikdavri.presentation.personal

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.afollestad.assent.Permission
import com.afollestad.assent.runWithPermissions
import java.io.File
import kotlinx.android.synthetic.main.fragment_profile.*
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.domain.dto.chats.ChatDto
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication
import uz.untec.homiladorlikdavri.presentation.NewMessage
import uz.untec.homiladorlikdavri.presentation.RefreshProfileData
import uz.untec.homiladorlikdavri.presentation.UpdateChat
import uz.untec.homiladorlikdavri.presentation.chat.ChattingActivity
import uz.untec.homiladorlikdavri.presentation.editprofile.PersonalizeActivity
import uz.untec.homiladorlikdavri.presentation.main.MainActivity
import uz.untec.homiladorlikdavri.presentation.main.MainViewModel
import uz.untec.homiladorlikdavri.presentation.other.OthersFragment
import uz.untec.homiladorlikdavri.presentation.personal.adapter.PersonalAdapter
import uz.untec.homiladorlikdavri.presentation.rating.RatingActivity
import uz.untec.homiladorlikdavri.util.ImageFilePath
import uz.untec.homiladorlikdavri.util.LinearManagerWithOutEx
import uz.untec.toolkit.base.BaseFragment

class PersonalInformationFragment : BaseFragment() {

    /**
     * Reading this lateinit before initViewModels assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: PersonalViewModel

    /**
     * Taken from the host activity's ViewModelProvider, so any fragment asking the same activity
     * gets this same MainViewModel instance.
     */
    lateinit var activityViewModel: MainViewModel

    /**
     * Only assigned in the unblocked branch of init, and only code inside that branch reads it.
     */
    lateinit var adapter: PersonalAdapter

    override fun initViewModels(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(PersonalViewModel::class.java)
        // activity!! throws if the fragment is not attached when this runs.
        activityViewModel = ViewModelProvider(activity!!).get(MainViewModel::class.java)
    }

    override fun getLayout(): Int {
        return R.layout.fragment_profile
    }

    override fun init(view: View, savedInstanceState: Bundle?) {
        // iamBlocked is tested before iamHardBlocked, so when both are true only the first warning
        // shows. Neither blocked branch builds the adapter, observes LiveData or loads user data;
        // only ivMore is wired.
        if (Preferences.iamBlocked) {
            val dialog = AlertDialog.Builder(activity!!).create()
            dialog.setTitle(getString(R.string.ogohlantirish))
            dialog.setMessage(getString(R.string.not_acsess))
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.tushunarli)
            ) { di, _ ->
                di.dismiss()
            }
            dialog.show()

            ivMore.setOnClickListener {
                (activity as? MainActivity)?.run { addFragment(R.id.flMainContainer, OthersFragment(), OthersFragment::class.java.simpleName, true) }
            }
        } else if (Preferences.iamHardBlocked) {
            val dialog = AlertDialog.Builder(activity!!).create()
            dialog.setTitle(getString(R.string.ogohlantirish))
            dialog.setMessage(getString(R.string.qatiy_ogohlantirish))
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.tushunarli)
            ) { di, _ ->
                di.dismiss()
            }
            dialog.show()
            ivMore.setOnClickListener {
                (activity as? MainActivity)?.run { addFragment(R.id.flMainContainer, OthersFragment(), OthersFragment::class.java.simpleName, true) }
            }
        } else {
            adapter = PersonalAdapter(object : PersonalAdapter.Listener {
                override fun chatClicked(chatDto: ChatDto) {
                    viewModel.openChat(chatDto)
                }

                override fun personolizeClicked() {
                    startActivity(Intent(activity!!, PersonalizeActivity::class.java))
                }

                override fun removeChat(chatDto: ChatDto) {
                    viewModel.removeChat(chatDto)
                }

                override fun blockChat(chatDto: ChatDto) {
                    viewModel.blackList(chatDto)
                }

                override fun clickPhoto() {
                    onPhotoClick()
                }

            })
            // Inside apply, a bare adapter would mean the RecyclerView's own property, so the
            // fragment's field is named explicitly. The next lines turn off change animations so
            // notifyItemChanged rebinds a row without a cross-fade. That cast throws if the
            // itemAnimator is not a SimpleItemAnimator.
            rvProfileDetails.apply {
                adapter = this@PersonalInformationFragment.adapter
                layoutManager = LinearManagerWithOutEx(context, RecyclerView.VERTICAL, false)
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            }

            ivMore.setOnClickListener {
                (activity as? MainActivity)?.run { addFragment(R.id.flMainContainer, OthersFragment(), OthersFragment::class.java.simpleName, true) }
            }
            ivRating.setOnClickListener {
                startActivity(Intent(activity!!, RatingActivity::class.java))
            }

            // Each LiveData carries the adapter position(s) to notify, so the method references
            // pass them on unchanged. The fragment is the lifecycle owner, so updates arrive only
            // while it is started.
            viewModel.removeItem.observe(this, Observer(adapter::notifyItemRemoved))
            viewModel.updateItem.observe(this, Observer(adapter::notifyItemChanged))
            viewModel.insertItem.observe(this, Observer(adapter::notifyItemInserted))
            viewModel.updateList.observe(this, Observer {
                adapter.notifyDataSetChanged()
            })
            // After the move, notifyItemChanged(to) rebinds the moved row so it shows its new
            // content at its new position, not just its old view in a new slot.
            viewModel.moveItem.observe(this, Observer { (from, to) ->
                adapter.notifyItemMoved(from, to)
                adapter.notifyItemChanged(to)
            })
            viewModel.listToDraw.observe(this, Observer(adapter::setData))

            viewModel.openChat.observe(this, Observer { chatDto ->
                startActivity(ChattingActivity.getInstance(activity!!, chatDto))
            })

            // Event types other than these three fall through the when and are ignored.
            HomiladorlikDavriApplication.eventMessages.observe(this, Observer {
                when (it) {
                    is NewMessage -> viewModel.onGetNewMessageFromFcm(it.messageId, it.roomId)
                    is UpdateChat -> viewModel.updateChat(it.roomId)
                    is RefreshProfileData -> viewModel.userDtoUpdate()
                }
            })

            // First load of profile data. A RefreshProfileData event later triggers the same call
            // again.
            viewModel.userDtoUpdate()
        }
    }


    private fun onPhotoClick() {
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(getString(R.string.photo_picker_dialog_title))
            .setItems(R.array.adding_ticket_type) { dialogInterface, which ->
                when (which) {
                    // The item index follows the order of adding_ticket_type: 0 opens the gallery,
                    // 1 opens the camera, and any other index does nothing.
                    0 -> getImageFromGallery()
                    1 -> takePictureOnCamera()
                }
            }
            .create()
            .show()
    }

    private fun getImageFromGallery() {
        // The block runs only once the permissions are granted. Request code 433 is the one
        // onActivityResult treats as a gallery pick.
        runWithPermissions(Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE) {
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            startActivityForResult(intent, 433)
        }

    }

    private fun takePictureOnCamera() {
        runWithPermissions(Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // With no app able to handle ACTION_IMAGE_CAPTURE, the tap silently does nothing.
            if (intent.resolveActivity(activity!!.packageManager) != null) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                // Every capture uses the same fixed file, camera.jpg, overwriting the previous
                // one. onActivityResult rebuilds this exact path for code 434, so the two strings
                // must stay identical.
                val path = context?.getExternalFilesDir(null)!!.absolutePath + "/camera.jpg"
                val file = File(path)
                // FileProvider throws IllegalArgumentException unless this authority matches a
                // provider declared for the app and the file sits under one of its configured
                // paths.
                val uri: Uri = FileProvider.getUriForFile(
                    activity!!,
                    "com.isoma.homiladavri.provider", file
                )
                // Gives read and write access on the uri to each package that resolves the capture
                // intent, so whichever camera app handles it can write the photo into the file.
                val resInfoList: List<ResolveInfo> =
                    activity!!.packageManager.queryIntentActivities(
                        intent,
                        PackageManager.MATCH_DEFAULT_ONLY
                    )
                for (resolveInfo in resInfoList) {
                    val packageName: String = resolveInfo.activityInfo.packageName
                    activity?.run {
                        grantUriPermission(
                            packageName,
                            uri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                    }
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                startActivityForResult(intent, 434)
            }
        }

    }

    /**
     * Reads the DATA column of the first row, else copies the image into cacheDir. Returns an
     * empty string when the image can't be read either.
     */
    private fun getRealPathFromURI(contentUri: Uri): String {
        // The null projection asks for all columns. A null cursor leaves hasRow false, and the
        // path then ends up empty.
        val cursor: Cursor? = activity!!.contentResolver.query(contentUri, null, null, null, null)
        val hasRow = cursor?.moveToFirst() == true
        // getColumnIndex returns -1 when DATA is absent, which is why the next line checks idx >=
        // 0 before reading.
        val idx: Int = cursor?.getColumnIndex(MediaStore.Images.ImageColumns.DATA) ?: 0
        var cursorString = if (hasRow && idx >= 0 && cursor?.getString(idx) != null) cursor.getString(idx) else ""
        // The cursor is closed before the cache copy so it is released whichever path is taken.
        cursor?.close()
        // Without a path (no row, no DATA column or a null one) the picked image is copied into
        // cacheDir.
        if (cursorString.isEmpty()) cursorString = ImageFilePath.copyToCache(contentUri, activity!!)
        return cursorString
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            // A uniquely named photo_*.jpg in cacheDir is created for every RESULT_OK result. The
            // view model gets it as the output file, next to the source path.
            val file = File.createTempFile("photo_", ".jpg", activity!!.cacheDir)

            // 433: picked from gallery, 434: taken with the camera
            if (requestCode == 433) {
                // The imageUri!! below throws a NullPointerException if the gallery returns no
                // data uri.
                val imageUri = data?.data
                val imagePath = getRealPathFromURI(imageUri!!)
                viewModel.processAndSavePhotoAsFile(file, imagePath, context!!)


            }
            if (requestCode == 434) {
                // Must equal the path used in takePictureOnCamera, since the camera wrote its
                // photo there.
                val path = context?.getExternalFilesDir(null)!!.absolutePath + "/camera.jpg"
                val photo = File(path)
                viewModel.processAndSavePhotoAsFile(file, photo.absolutePath, context!!)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including returns from PersonalizeActivity, ChattingActivity or
        // RatingActivity.
        viewModel.onStart()
    }
}
