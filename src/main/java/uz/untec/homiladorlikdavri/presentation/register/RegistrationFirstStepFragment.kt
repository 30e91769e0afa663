/*
 * Runs the first registration step: it shows the user's email, flags and forwards the full name,
 * and lets the user set a profile photo. Photos come from the gallery or the camera.
 * onActivityResult turns the result into a file path and passes it, with a new temp file in
 * cacheDir, to the shared ViewModel's processAndSavePhotoAsFile. The ViewModel's imageFile
 * LiveData then drives the avatar shown here, so the photo appears only after the ViewModel
 * publishes it.
 */
package uz.untec.homiladorlikdavri.presentation.register

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import com.afollestad.assent.Permission
import com.afollestad.assent.runWithPermissions
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.io.File
import kotlinx.android.synthetic.main.fragment_first_step_registration.*
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.util.GlideApp
import uz.untec.homiladorlikdavri.util.ImageFilePath
import uz.untec.toolkit.base.BaseFragment

class RegistrationFirstStepFragment: BaseFragment() {
    override fun getLayout() = R.layout.fragment_first_step_registration
    lateinit var viewModel: RegistrationViewModel
    override fun initViewModels(savedInstanceState: Bundle?) {
        // Uses the host activity as owner, so this is the same RegistrationViewModel that
        // RegistrationActivity drives; activity!! throws if the fragment is detached.
        viewModel = ViewModelProvider(activity!!).get(RegistrationViewModel::class.java)
    }
    override fun init(view: View, savedInstanceState: Bundle?) {

        viewModel.userEmail.observe(this){
            tvEmail.text = it
        }

        viewModel.shouldFillFullName.observe(this) {
            if (it){
                etFullName.error = getString(R.string.enter_fio)
            }else{
                etFullName.error = null
            }
        }
        etFullName.addTextChangedListener(object: TextWatcher{
                override fun afterTextChanged(p0: Editable?) {
                    // Each edit sends the whole current text, so the ViewModel holds the latest
                    // name after every change.
                    viewModel.inputFullName(etFullName.text.toString())
                }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })



        viewModel.imageFile.observe(this){
            // Images are decoded at 300 by 300 pixels, and the avatar placeholder shows until
            // loading finishes.
            GlideApp
                .with(this)
                .load(it)
                .placeholder(R.drawable.ic_user_avatar)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .apply(RequestOptions().override(300, 300))
                .into(ivProfilePhoto)
        }

        flChangePhoto.setOnClickListener {
            onPhotoClick()
        }


    }

    private fun onPhotoClick() {
        AlertDialog.Builder(activity!!)
            .setTitle(getString(R.string.photo_picker_dialog_title))
            .setItems(R.array.adding_ticket_type) { dialog, which ->
                when (which) {
                    0 -> {
                        getImageFromGallery()
                    }
                    1 -> {
                        takePictureOnCamera()
                    }
                }
            }
            .create().show()
    }

    private fun getImageFromGallery() {
        runWithPermissions(
            Permission.READ_EXTERNAL_STORAGE,
            Permission.WRITE_EXTERNAL_STORAGE
        ) {
            val i = Intent(Intent.ACTION_PICK)
            i.type = "image/*"
            startActivityForResult(i, GALLERY_REQUEST_CODE)
        }
    }

    private fun takePictureOnCamera() {
        runWithPermissions(
            Permission.CAMERA,
            Permission.WRITE_EXTERNAL_STORAGE
        ) {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // If no app handles image capture, the request is silently skipped.
            if (takePictureIntent.resolveActivity(activity!!.packageManager) != null) {
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                // The photo always goes to the same camera.jpg, overwriting the previous capture;
                // onActivityResult rebuilds this exact path to read it.
                val file = File(context?.getExternalFilesDir(null)!!.absolutePath + "/camera.jpg")
                // getUriForFile throws IllegalArgumentException when no FileProvider with this
                // authority covers the file.
                val outputFileUri = FileProvider.getUriForFile(activity!!, "com.isoma.homiladavri.provider", file)
                val resInfoList: List<ResolveInfo> = activity!!.packageManager.queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY)
                // Let every camera app that can handle the intent write to the output file
                for (resolveInfo in resInfoList) {
                    val packageName = resolveInfo.activityInfo.packageName
                    activity?.grantUriPermission(
                        packageName,
                        outputFileUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                }
                // With EXTRA_OUTPUT, the camera writes the image to the file instead of returning
                // it in the result Intent, which is why the camera branch reads the file.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
                startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE)

            }
        }
    }

    /**
     * Reads the DATA column of the first row, else copies the image into cacheDir. An unreadable
     * image yields an empty path.
     */
    private fun getRealPathFromURI(contentUri: Uri): String {
        var cursor = activity!!.contentResolver.query(contentUri, null, null, null, null)
        val hasRow = cursor?.moveToFirst() == true
        // getColumnIndex returns -1 when there is no DATA column. With a null cursor, hasRow is
        // false, so the default 0 is never used and path stays empty.
        val idx = cursor?.getColumnIndex(MediaStore.Images.ImageColumns.DATA) ?: 0
        var path = if (hasRow && idx >= 0) cursor?.getString(idx) ?: "" else ""
        cursor?.close()
        // Without a path (no row, no DATA column or a null one) the picked image is copied into
        // cacheDir.
        if (path.isEmpty()) path = ImageFilePath.copyToCache(contentUri, activity!!)
        return path
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK){
            // Created with a random middle part, for example photo_123456.jpg, as the destination
            // the ViewModel receives alongside the source path.
            val tempFile = File.createTempFile("photo_", ".jpg", activity!!.cacheDir)
            when(requestCode){
                GALLERY_REQUEST_CODE->{
                    // Requires the picked Uri in the result; a missing one throws.
                    viewModel.processAndSavePhotoAsFile(tempFile, getRealPathFromURI(data?.data!!), context!!)
                }

                CAMERA_REQUEST_CODE->{
                    val fileFrom = File(context?.getExternalFilesDir(null)!!.absolutePath + "/camera.jpg")
                    viewModel.processAndSavePhotoAsFile(tempFile,fileFrom.absolutePath, context!!)
                }
            }
        }
    }


    companion object {
        /**
         * Distinct codes let onActivityResult tell the camera result (434) from the gallery result
         * (433).
         */
        const val CAMERA_REQUEST_CODE = 434
        const val GALLERY_REQUEST_CODE = 433
    }
}
