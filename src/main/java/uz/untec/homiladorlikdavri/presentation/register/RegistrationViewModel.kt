/*
 * Runs a multi-step registration screen. Inputs are stored in fields and checked, problems are
 * reported through LiveData flags, and LiveEvents tell the screen which step to open.
 * inputNickName asks the interactor whether a normalized nick is free, and nextButtonPressed reads
 * that answer from nickNameAllreadytGot before opening the rules step. processAndSavePhotoAsFile
 * writes a compressed picture to a file and sets photoId. registration sends photoId in the server
 * request and reuses it for the upload. It also sends the collected fields and Firebase user data,
 * stores the returned user in Preferences, then uploads the photo.
 */
package uz.untec.homiladorlikdavri.presentation.register

import android.content.Context
import android.graphics.Bitmap

import androidx.lifecycle.MutableLiveData

import com.google.firebase.auth.FirebaseAuth

import id.zelory.compressor.Compressor

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import java.util.regex.Pattern

import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import retrofit2.HttpException

import uz.untec.homiladorlikdavri.core.AwsTransferUtility
import uz.untec.homiladorlikdavri.core.base.BaseViewModel
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.data.remote.files.AwsStorageHelper
import uz.untec.homiladorlikdavri.data.remote.files.AwsStorageHelperImpl
import uz.untec.toolkit.utils.LiveEvent

class RegistrationViewModel : BaseViewModel() {

    private val interactor: RegistrationInteractor by lazy { RegistrationInteractorImpl() }
    private val awsStorageHelper: AwsStorageHelper by lazy { AwsStorageHelperImpl(AwsTransferUtility.getInstance()) }

    /**
     * Holds the most recent nick availability check, so that a newer keystroke can cancel it.
     */
    var jonNickSearch: Job? = null


    val openSecondStep = LiveEvent<Boolean>()
    val openRuleStep = LiveEvent<Boolean>()
    val registrationSuccess = LiveEvent<Boolean>()
    val userBlockedOrError = LiveEvent<Boolean>()

    var imageFile = MutableLiveData<File>()
    /**
     * Set only after a photo has been compressed and written. While it is null, registration sends
     * no photo id and skips the upload.
     */
    var photoId: String? = null

    var long: Double? = null
    var lat: Double? = null
    var fullName: String = ""
    var nickName: String = ""
    var address: String = ""

    val userEmail = MutableLiveData<String>()
    val shouldFillFullName = MutableLiveData<Boolean>()
    val nickNameAllreadytGot = MutableLiveData<Boolean>()
    val shouldFillAdress = MutableLiveData<Boolean>()
    val shouldFillNick = MutableLiveData<Boolean>()
    val incorrectFormatNick = MutableLiveData<Boolean>()
    val shouldHandWriteAddress = MutableLiveData<Boolean>()

    val loadingRegistration = MutableLiveData<Boolean>()

    /**
     * Accepts Latin and Cyrillic letters, digits, underscore, hyphen and space, in any amount.
     * matches() needs the whole string to fit, so "anna_1" passes and "anna!" fails. Length is
     * checked separately.
     */
    val pattern: Pattern = Pattern.compile("[a-zA-Zа-яА-ЯёЁ0-9\\_\\-\\ ]{0,}")

    init {
        userEmail.value = Preferences.email
    }

    fun inputFullName(fullName: String) {
        this.fullName = fullName
        if (fullName.trim().isNotEmpty()) {
            shouldFillFullName.postValue(false)
        }
    }

    fun inputAddress(address: String) {
        this.address = address
    }

    fun inputNickName(nickName: String) {
        this.nickName = nickName
        // Nicks shorter than three characters change no flag here. nextButtonPressed reports them
        // through shouldFillNick instead.
        if (nickName.isNotEmpty() && nickName.length >= 3) {
            if (pattern.matcher(nickName).matches()) {
                incorrectFormatNick.postValue(false)
                // Only the latest typed nick is checked against the server
                jonNickSearch?.cancel()
                jonNickSearch = vmScope.launch {
                    // Normalized the same way as in registration, so "Anna Lee" is checked as
                    // "anna_lee", which is the nick later registered.
                    val nick = nickName.replace(" ", "_").toLowerCase()
                    val isNickFree = interactor.checkNickIsFree(nick)
                    // A check cancelled by a newer keystroke posts nothing, so a stale answer
                    // cannot overwrite the result for the current nick.
                    if (isActive && isNickFree) {
                        nickNameAllreadytGot.postValue(false)
                    } else if (isActive && !isNickFree) {
                        nickNameAllreadytGot.postValue(true)
                    }
                }
            } else {
                incorrectFormatNick.postValue(true)
            }
        }

    }


    /**
     * Step 1 needs only a non-blank full name. Any other step value checks the address, then the
     * nick length, then the server result. For example, nick "ab" posts shouldFillNick and stops
     * before the availability check is read.
     */
    fun nextButtonPressed(step: Int) {
        if (step == 1) {
            if (fullName.trim().isEmpty()) {
                shouldFillFullName.postValue(true)
                return
            }
            openSecondStep.call()
        } else {
            if (address.trim().isEmpty()) {
                shouldFillAdress.postValue(true)
                return
            }
            if (nickName.isEmpty() || nickName.length < 3) {
                shouldFillNick.postValue(true)
                return
            }
            // Only an explicit false from the server check passes, and only for a nick of the
            // allowed characters. A null value, meaning no check has finished, keeps the user on
            // this step.
            if (nickNameAllreadytGot.value == false && incorrectFormatNick.value != true) {
                openRuleStep.call()
            }
        }

    }

    fun registration() {
        vmScope.launch {
            loadingRegistration.postValue(true)

            val user = FirebaseAuth.getInstance().currentUser
            if (user != null) {
                try {
                    val response = interactor.registrationUser(
                        user.uid,
                        user.email ?: Preferences.email,
                        nickName.replace(" ", "_").toLowerCase(),
                        fullName,
                        Preferences.week,
                        address,
                        photoId,
                        user.displayName ?: ""

                    )
                    // Saved before the upload, because the upload below reads
                    // Preferences.myUserId.
                    Preferences.myUserId = response.user.id
                    Preferences.password = response.password
                    Preferences.myUserLocalDetials = response.user

                } catch (e: HttpException) {
                    // Only HTTP 400 raises userBlockedOrError. Any other HTTP code just ends
                    // loading without a screen event.
                    if (e.code() == 400) {
                        userBlockedOrError.call()
                    }
                    e.printStackTrace()
                    loadingRegistration.postValue(false)
                    return@launch
                } catch (e: IOException) {
                    // No network or a timeout: reported as a connection error, and loading ends.
                    onException(e)
                    loadingRegistration.postValue(false)
                    return@launch
                }
                // An upload failure is only logged and does not stop registrationSuccess, since
                // the server has already returned the registered user at this point.
                try {
                    if (photoId != null && imageFile.value != null) awsStorageHelper.uploadUserPhoto(
                        Preferences.myUserId,
                        photoId!!,
                        imageFile.value!!
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                registrationSuccess.call()
                loadingRegistration.postValue(false)
            }
        }

    }


    /**
     * imageUri is opened as a file path. The picture is reduced to at most 360 by 360 pixels,
     * encoded as JPEG at quality 80, and written over imageFile, which is first deleted and
     * recreated.
     */
    fun processAndSavePhotoAsFile(imageFile: File, imageUri: String, context: Context) {
        vmScope.launch {
            if (imageFile.exists()) imageFile.delete()
            imageFile.createNewFile()
            val compressedImageFile = Compressor(context)
                .setMaxHeight(360)
                .setMaxWidth(360)
                .compressToBitmap(File(imageUri))
            val stream = ByteArrayOutputStream()
            compressedImageFile.compress(Bitmap.CompressFormat.JPEG, 80, stream)
            val byteData = stream.toByteArray()
            val fos = FileOutputStream(imageFile)
            fos.write(byteData)
            fos.flush()
            fos.close()
            this@RegistrationViewModel.imageFile.postValue(imageFile)
            // A fresh UUID is made for every processed picture, so choosing another photo replaces
            // the id that registration will send and upload under.
            photoId = UUID.randomUUID().toString()

        }
    }

}
