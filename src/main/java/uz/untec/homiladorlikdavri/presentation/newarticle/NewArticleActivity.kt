/*
 * A screen for writing an article with a theme, a body, a language and an optional square photo.
 * Tapping the photo area opens a gallery-or-camera dialog; each source returns through
 * onActivityResult, goes through a UCrop square crop, and the cropped file is passed to
 * NewArticleViewModel. The view model's LiveData drive the screen back: imageFile shows the
 * preview, loading toggles the progress bar and send button, and articleSent closes the activity.
 * The viewModel must be assigned in init before any observer or click handler uses it.
 */
package uz.untec.homiladorlikdavri.presentation.newarticle

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.afollestad.assent.Permission
import com.afollestad.assent.runWithPermissions
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.yalantis.ucrop.UCrop

import java.io.File

import kotlinx.android.synthetic.main.activity_add_article.*

import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.homiladorlikdavri.util.CommonOperations
import uz.untec.homiladorlikdavri.util.GlideApp
import uz.untec.homiladorlikdavri.util.ImageFilePath
import uz.untec.toolkit.extensions.gone
import uz.untec.toolkit.extensions.show

class NewArticleActivity : BaseActivity() {

    override fun getLayout(): Int = R.layout.activity_add_article

    override fun init(savedInstanceState: Bundle?) {
        setStatusBarColorLightTheme(ContextCompat.getColor(this, R.color.white_fa))
        // The view model comes from ViewModelProvider, so it keeps imageFile and any running send
        // across configuration changes of this activity.
        viewModel = ViewModelProvider(this).get(NewArticleViewModel::class.java)

        ivAddPhoto.setOnClickListener { onPhotoClick() }
        // The change-photo icon reuses the add-photo handler, so both open the same picker dialog.
        ivChangePhoto.setOnClickListener { ivAddPhoto.performClick() }

        // Disk caching is off, so every emitted file is decoded from disk rather than read from
        // Glide's disk cache; after that the add button is hidden and the bottom frame is shown.
        viewModel.imageFile.observe(this){
            GlideApp.with(this)
                .load(it)
                .placeholder(R.drawable.ic_loading_frame)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(kartinaa)
            ivAddPhoto.gone()
            llBottomFrame.show()
        }
        viewModel.loading.observe(this){
            // While loading is true the send button is disabled, so a second tap cannot start
            // another upload and send.
            if (it){
                pbLoading.show()
                tvAddQuestion.isEnabled = false
            }else{
                pbLoading.gone()
                tvAddQuestion.isEnabled = true
            }
        }
        viewModel.articleSent.observe(this, Observer {
           finish()
        })
        tvAddQuestion.setOnClickListener {
            // Each field is checked on its own so both can show an error at once before the
            // combined check returns.
            if (etArticleBody.text.trim().isEmpty()) etArticleBody.error = getString(R.string.field_empty)
            if (etTheme.text.trim().isEmpty()) etTheme.error = getString(R.string.field_empty)
            if (etArticleBody.text.trim().isEmpty() || etTheme.text.trim().isEmpty()) return@setOnClickListener
            // Spinner position 0 sends "uz" and every other position sends "ru", e.g. position 1
            // gives "ru".
            viewModel.sendArticleToAll(etTheme.text.toString().trim(),
                    etArticleBody.text.toString().trim(),
                    if(spLanguage.selectedItemPosition == 0) "uz" else "ru")
        }
    }

    /**
     * Lateinit: reading it before init assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: NewArticleViewModel

    private fun onPhotoClick() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.photo_picker_dialog_title))
            .setItems(R.array.adding_ticket_type) { _, which ->
                when (which) {
                    0 -> getImageFromGallery()
                    1 -> takePictureOnCamera()
                }
            }.create()
            .show()
    }

    private fun getImageFromGallery() {
        // The block runs only once the permissions are granted; request code 433 routes the result
        // to the gallery branch of onActivityResult.
        runWithPermissions(Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE) {
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            startActivityForResult(intent, 433)
        }
    }

    private fun takePictureOnCamera() {
        runWithPermissions(Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE) {
            val captureImage = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // With no app able to capture images, nothing happens.
            if (captureImage.resolveActivity(packageManager) != null) {
                captureImage.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                // The capture always goes to the same camera.jpg path, overwriting the previous
                // one; branch 434 rebuilds this path to read the photo.
                val fileString = getExternalFilesDir(null)!!.absolutePath + "/camera.jpg"
                val file = File(fileString)
                // FileProvider throws IllegalArgumentException if this authority does not match a
                // provider declared for the app.
                val uri = FileProvider.getUriForFile(this,
                    "com.isoma.homiladavri.provider",
                    file)
                // let every camera app that can handle the intent write to the output uri
                val resInfoList = packageManager.queryIntentActivities(captureImage,
                    PackageManager.MATCH_DEFAULT_ONLY)
                for (resolveInfo in resInfoList) {
                    val packageName = resolveInfo.activityInfo.packageName
                    grantUriPermission(packageName,
                        uri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                captureImage.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                startActivityForResult(captureImage, 434)

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // A new cache file is the crop destination for the gallery and camera branches, so
            // each crop writes to its own file.
            val tempFile: File = File.createTempFile("photo_", ".jpg", cacheDir)

            when (requestCode) {
                UCrop.REQUEST_CROP -> {
                    // The crop result URI is turned into a file path, and the file goes to the
                    // view model, which triggers the preview observer.
                    val path = ImageFilePath.getPath(UCrop.getOutput(data!!), this@NewArticleActivity)
                    val file = File(path)
                    viewModel.pickedPhoto(file)
                }
                433 -> {
                    val image: Uri? = data?.data
                    // If the result carries no URI, no crop is started.
                    image?.let { uri ->
                        UCrop.of(uri, Uri.fromFile(tempFile))
                                .withAspectRatio(1f, 1f)
                            .withOptions(CommonOperations.getCropOptions(this@NewArticleActivity))
                            .withMaxResultSize(1024, 1024)
                            .start(this)
                    }
                }
                434 -> {  //photo
                    // The image is read from the file given as EXTRA_OUTPUT, not from the result
                    // intent.
                    val fileString = getExternalFilesDir(null)!!.absolutePath + "/camera.jpg"
                    UCrop.of(Uri.fromFile(File(fileString)), Uri.fromFile(tempFile))
                        .withAspectRatio(1f, 1f)
                        .withOptions(CommonOperations.getCropOptions(this))
                        .withMaxResultSize(1024, 1024)
                        .start(this)
                }

            }
        }
    }
}
