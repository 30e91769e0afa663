/*
 * Keeps an editable copy of the stored user profile for the edit screen and applies the user's
 * choices of boys, girls, birth date and photo to it. The setters change that same object in place
 * and emit it through one-shot events, without setting userInfo again. processAndSavePhotoAsFile
 * fills imageFile, which saveAll later uploads, if it is set, before it sends the profile through
 * the interactor. loading and closeSuccess report progress and completion to the screen.
 */
package uz.untec.homiladorlikdavri.presentation.editprofile

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import id.zelory.compressor.Compressor
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import java.util.UUID
import kotlinx.coroutines.launch
import uz.untec.homiladorlikdavri.core.AwsTransferUtility
import uz.untec.homiladorlikdavri.core.base.BaseViewModel
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.data.remote.files.AwsStorageHelper
import uz.untec.homiladorlikdavri.data.remote.files.AwsStorageHelperImpl
import uz.untec.homiladorlikdavri.domain.dto.users.UserInfoDto
import uz.untec.toolkit.utils.LiveEvent

class PersonalizeViewModel : BaseViewModel() {

    val userInfo: MutableLiveData<UserInfoDto> = MutableLiveData()

    val interactor: PersonalizeInteractor by lazy {
        PersonalizeInteractorImpl()
    }
    var imageFile = MutableLiveData<File>()

    private val awsStorageHelper: AwsStorageHelper by lazy {
        AwsStorageHelperImpl(AwsTransferUtility.getInstance())
    }

    val loading = MutableLiveData<Boolean>()
    val closeSuccess = LiveEvent<Boolean>()
    val changeChildsCount = LiveEvent<UserInfoDto>()
    val changeBirthDay = LiveEvent<UserInfoDto>()

    init {
        // copy() makes edits here change a new object rather than the one held in Preferences.
        userInfo.value = Preferences.myUserLocalDetials?.copy()
    }

    // Selecting the current number of boys again clears it.
    fun setBoys(count: Int) {
        // childCount counts all children and girls are childCount minus childBoys; e.g. childCount
        // 3, childBoys 1 and count 2 give childCount 4 and childBoys 2, while count 1 gives
        // childCount 2 and childBoys 0.
        val value = userInfo.value
        value?.apply {
            if (childBoys == count) {
                childCount = (childCount ?: 0) - (childBoys ?: 0)
                childBoys = 0
            } else {
                childCount = (childCount ?: 0) - (childBoys ?: 0) + count
                childBoys = count
            }
        }
        changeChildsCount.value = value
    }

    // Selecting the current number of girls again clears it.
    fun setGirls(count: Int) {
        val value = userInfo.value
        value?.apply {
            // With childBoys 1, childCount 3 and count 2 the girls match, so childCount drops to
            // 1; count 4 instead gives childCount 5.
            if (childCount == (childBoys ?: 0) + count) {
                childCount = childBoys ?: 0
            } else {
                childCount = (childBoys ?: 0) + count
            }
        }
        changeChildsCount.value = value
    }

    fun setBirthDay(time: Calendar) {
        val value = userInfo.value
        value?.apply {
            bornDate = time.timeInMillis
            // Age is worked out from the picked date at this moment, not at save time.
            age = getAge(time)
        }
        changeBirthDay.value = value
    }

    fun processAndSavePhotoAsFile(imageFile: File, imageUri: String, context: Context) {
        vmScope.launch {
            // The target is recreated, so bytes from an earlier pick do not remain.
            if (imageFile.exists())
                imageFile.delete()
            imageFile.createNewFile()
            // imageUri is read as a file path; the image is scaled to fit within 360 by 360 pixels
            // and then re-encoded as JPEG at quality 80.
            val photo = Compressor(context)
                .setMaxHeight(360)
                .setMaxWidth(360)
                .compressToBitmap(File(imageUri))
            val bos = ByteArrayOutputStream()
            photo.compress(Bitmap.CompressFormat.JPEG, 80, bos)
            val bitmapdata = bos.toByteArray()
            val fos = FileOutputStream(imageFile)
            fos.write(bitmapdata)
            fos.flush()
            fos.close()
            // postValue works from any thread, and saveAll reads this value later.
            this@PersonalizeViewModel.imageFile.postValue(imageFile)
        }
    }

    fun saveAll() {
        vmScope.launch {
            loading.postValue(true)
            // The same random name serves as the upload key and the stored avatar, and avatar is
            // set only after the upload returns without an exception.
            val photoName = UUID.randomUUID().toString()
            val data = userInfo.value ?: return@launch
            try {
                if (imageFile.value != null) {
                    awsStorageHelper.uploadUserPhoto(
                        Preferences.myUserId,
                        photoName,
                        imageFile.value!!
                    )
                    data.avatar = photoName
                }
            } catch (error: Exception) {
                error.printStackTrace()
                // Without the picked photo nothing is saved, and the screen stays open.
                loading.postValue(false)
                return@launch
            }

            interactor.updateMyUserInfo(
                data.age,
                data.fullName,
                data.extraInfo,
                data.address,
                data.avatar,
                data.childCount,
                data.childBoys,
                data.bornDate
            )
            loading.postValue(false)
            closeSuccess.postValue(true)
        }

    }

    fun getAge(dob: Calendar): Int {
        val today = Calendar.getInstance()
        // Age drops by one until this year's birth month and day are reached; e.g. a year
        // difference of 30 in the birth month, with the birth day on the 20th and today the 10th,
        // gives 29.
        var age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)) {
            age--
        } else if (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
            && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)
        ) {
            age--
        }
        return age
    }

    override fun onException(ex: Throwable) {
        // A failed save ends its loading, so Save can be tapped again.
        loading.postValue(false)
        super.onException(ex)
    }
}
