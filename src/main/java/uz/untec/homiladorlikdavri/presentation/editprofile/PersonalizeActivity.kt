/*
 * Lets the user edit their profile: name, status, address, birth date, how many girls and boys
 * they have, and an avatar photo. The activity observes LiveData from PersonalizeViewModel to fill
 * the views and forwards taps to the view model's setters. Saving copies the edit texts into the
 * current userInfo value and calls saveAll; closeSuccess then posts a refresh event and finishes
 * the screen. A photo comes from the gallery or camera, is turned into a file path in
 * onActivityResult and goes with a new temp file to processAndSavePhotoAsFile, whose output comes
 * back through imageFile.
 */
package uz.untec.homiladorlikdavri.presentation.editprofile

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import com.afollestad.assent.Permission
import com.afollestad.assent.runWithPermissions
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_personal.*
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.homiladorlikdavri.data.remote.files.AwsStorageHelper
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication
import uz.untec.homiladorlikdavri.presentation.RefreshProfileData
import uz.untec.homiladorlikdavri.util.GlideApp
import uz.untec.homiladorlikdavri.util.ImageFilePath
import uz.untec.homiladorlikdavri.util.dialogs.datepicker.CustomDatePickerDialogFragment

class PersonalizeActivity : BaseActivity() {
    lateinit var viewModel: PersonalizeViewModel
    lateinit var ivHaveGirl: ArrayList<ImageView>
    lateinit var ivHaveBoy: ArrayList<ImageView>
    /**
     * No locale is passed, so month names follow the device's default locale.
     */
    val simpleDateFormat = SimpleDateFormat("HH:mm dd-MMM, yyyy")

    override fun getLayout() = R.layout.activity_personal
    override fun init(savedInstanceState: Bundle?) {

        setStatusBarColorLightTheme(Color.WHITE)
        viewModel = ViewModelProvider(this).get(PersonalizeViewModel::class.java)
        // List order carries meaning: an icon's index plus one is the count it selects, and
        // fillGenderViews relies on both lists having the same length.
        ivHaveGirl = arrayListOf(ivHaveOneGirl, ivHaveTwoGirl, ivHaveThreeGirl, ivHaveFourGirl, ivHaveFiveGirl)
        ivHaveBoy = arrayListOf(ivHaveOneBoy, ivHaveTwoBoy, ivHaveThreeBoy, ivHaveFourBoy, ivHaveFiveBoy)
        viewModel.userInfo.observe(this, {
            if (it == null) return@observe
            // Girls are not stored but derived as total minus boys, with nulls read as 0; e.g.
            // childCount 3 and childBoys 1 give 2 girls, so the first two girl icons are filled.
            val girlsCount = (it.childCount ?: 0) - (it.childBoys ?: 0)
            fillGenderViews(girlsCount, it.childBoys ?: 0)
            etFIO.setText(it.fullName ?: "")
            etStatus.setText(it.extraInfo ?: "")
            etAddress.setText(it.address ?: "")
            if (it.bornDate != null)
                // bornDate is read as epoch milliseconds.
                tvBirthDate.text = simpleDateFormat.format(Date(it.bornDate!!))
            if (!it.avatar.isNullOrEmpty()) {
                GlideApp.with(this)
                        .load(AwsStorageHelper.getDownloadUserPhotoReference(it.id, it.avatar!!))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.ic_user_avatar)
                        .error(R.drawable.ic_user_avatar)
                        .into(ivAvatar)
            }
        })
        viewModel.changeBirthDay.observe(this, {
            if (it.bornDate != null)
                tvBirthDate.text = simpleDateFormat.format(Date(it.bornDate!!))
        })
        viewModel.changeChildsCount.observe(this, {
            val girlsCount = (it.childCount ?: 0) - (it.childBoys ?: 0)
            fillGenderViews(girlsCount, it.childBoys ?: 0)
        })
        // Shows the locally processed image right away, scaled to 300x300, without waiting for a
        // reload of userInfo.
        viewModel.imageFile.observe(this, {
            GlideApp.with(this)
                    .load(it)
                    .placeholder(R.drawable.ic_user_avatar)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .apply(RequestOptions().override(300, 300))
                    .into(ivAvatar)
        })
        flChangeAvatar.setOnClickListener { onPhotoClick() }
        for (item in ivHaveGirl) {
            item.setOnClickListener {
                // Tapping the third girl icon (index 2) calls setGirls(3).
                val index = ivHaveGirl.indexOf(it)
                viewModel.setGirls(index + 1)
            }
        }
        for (item in ivHaveBoy) {
            item.setOnClickListener {
                val index = ivHaveBoy.indexOf(it)
                viewModel.setBoys(index + 1)
            }
        }
        // The save button stays disabled while loading is true, so a second tap cannot start
        // another save.
        viewModel.loading.observe(this, { tvSavePersonalize.isEnabled = !it })
        llBirthDate.setOnClickListener {
            val calendar = Calendar.getInstance()
            // Calendar months are zero-based, so one is added to give the dialog a 1-based month;
            // the current time in millis is passed as the last argument.
            val birthDateChooser = CustomDatePickerDialogFragment.getInstance(calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DATE], System.currentTimeMillis())
            birthDateChooser.show(supportFragmentManager, CustomDatePickerDialogFragment::class.java.name)
            birthDateChooser.setOnDateChooseListener(object : CustomDatePickerDialogFragment.OnDateChooseListener {
                override fun onDateChoose(year: Int, month: Int, day: Int) {
                    val calendar = Calendar.getInstance()
                    // The dialog's 1-based month is turned back to zero-based; only year, month
                    // and day change, so the current time of day is kept.
                    calendar[year, month - 1] = day
                    viewModel.setBirthDay(calendar)
                }
            })
        }
        tvSavePersonalize.setOnClickListener {
            // Edits are written into the userInfo object itself before saveAll; if its value is
            // null, nothing is written.
            viewModel.userInfo.value?.fullName = etFIO.text.toString()
            viewModel.userInfo.value?.extraInfo = etStatus.text.toString()
            viewModel.userInfo.value?.address = etAddress.text.toString()
            viewModel.saveAll()
        }
        viewModel.closeSuccess.observe(this, {
            // Posts a RefreshProfileData event on the application's eventMessages before
            // finishing.
            HomiladorlikDavriApplication.eventMessages.postValue(RefreshProfileData())
            finish()
        })
    }

    private fun onPhotoClick() {
        val builder = AlertDialog.Builder(this)
                .setTitle(getString(R.string.photo_picker_dialog_title))
                .setItems(R.array.adding_ticket_type) { dialog, which ->
                    when (which) {
                        0 -> getImageFromGallery()
                        1 -> takePictureOnCamera()
                    }
                }
        builder.create().show()
    }

    /**
     * The picker starts only once runWithPermissions has the storage permissions; request code 433
     * pairs with the gallery branch of onActivityResult.
     */
    private fun getImageFromGallery() = runWithPermissions(Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE) {
        val pickPhoto = Intent(Intent.ACTION_PICK)
        pickPhoto.type = "image/*"
        startActivityForResult(pickPhoto, 433)
    }

    private fun takePictureOnCamera() = runWithPermissions(Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE) {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // If no app can take the capture intent, nothing happens and no result comes back.
        if (cameraIntent.resolveActivity(packageManager) != null) {
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

            // The fixed name means every capture overwrites the last one; onActivityResult
            // rebuilds this exact path, so both must stay in sync.
            val path: String = getExternalFilesDir(null)!!.absolutePath + "/" + "camera.jpg"
            val file = File(path)

            val photoURI: Uri = FileProvider.getUriForFile(this, "com.isoma.homiladavri.provider", file)

            // Each camera app that could handle the intent is granted read and write access to the
            // URI so it can write the photo there.
            val resInfoList: List<ResolveInfo> = packageManager.queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)

            startActivityForResult(cameraIntent, 434)
        }
    }

    /**
     * Gets a file path for a gallery content URI by reading the media DATA column and falls back
     * to a cached copy when that fails.
     */
    private fun getRealPathFromURI(contentUri: Uri): String {
        val cursor = contentResolver.query(contentUri, null, null, null, null)
        val hasRow = cursor?.moveToFirst() == true
        // When there is no cursor, no path is read here instead of throwing.
        val idx = cursor?.getColumnIndex(MediaStore.Images.ImageColumns.DATA) ?: 0

        var filePath = ""
        // getColumnIndex returns -1 when the DATA column is missing, so that case is skipped as
        // well.
        if (cursor != null && hasRow && idx >= 0)
            filePath = cursor.getString(idx) ?: ""
        cursor?.close()
        // Without a path (no row, no DATA column or a null one) the picked image is copied into
        // cacheDir.
        if (filePath.isEmpty()) filePath = ImageFilePath.copyToCache(contentUri, this)

        return filePath
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // A new temp file in cacheDir is made for every successful result; the view model
            // writes the processed photo into it.
            val compressed = File.createTempFile("photo_", ".jpg", cacheDir)
            when (requestCode) {
                433 -> {
                    val uri = data?.data
                    // A gallery result with no data URI throws here.
                    viewModel.processAndSavePhotoAsFile(compressed, getRealPathFromURI(uri!!), this)
                }
                434 -> {
                    val path = getExternalFilesDir(null)!!.absolutePath + "/" + "camera.jpg"
                    val file = File(path)
                    viewModel.processAndSavePhotoAsFile(compressed, file.absolutePath, this)
                }
            }
        }
    }

    /**
     * Fills the first girlsCount girl icons and the first boysCount boy icons and shows the rest
     * as empty; counts above five fill all five and zero or negative counts fill none.
     */
    private fun fillGenderViews(girlsCount: Int, boysCount: Int) {
        for (i in ivHaveGirl.indices) {
            if (i < girlsCount)
                ivHaveGirl[i].setImageResource(R.drawable.havegirl)
            else ivHaveGirl[i].setImageResource(R.drawable.emptygirl)
            if (i < boysCount)
                ivHaveBoy[i].setImageResource(R.drawable.haveboy)
            else ivHaveBoy[i].setImageResource(R.drawable.emptyboy)
        }
    }
}
