/*
 * Moves photo files to and from one S3 bucket through TransferUtility and turns its callbacks into
 * suspend calls. Each of the eight public methods takes its object key from an AwsStorageHelper
 * reference path and hands it to upload or download, and both go through transfer. transfer
 * resumes on the first final state or error and then ignores any later callback, and cancelling
 * the coroutine cancels the transfer.
 */
package uz.untec.homiladorlikdavri.data.remote.files

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.model.ObjectMetadata
import java.io.File
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import uz.untec.homiladorlikdavri.util.FileResult
import uz.untec.homiladorlikdavri.util.awsglide.AmazonS3ClientCustom

/**
 * Photos in the app's bucket, under the keys AwsStorageHelper gives. Each call suspends until its
 * transfer is done and returns the file with its key; a failed or cancelled transfer throws.
 */
class AwsStorageHelperImpl(private val transferUtility: TransferUtility) : AwsStorageHelper {

    /**
     * Upload and download build the same key from the same userId and avatarId, so a download
     * reads the object an upload of that pair wrote.
     */
    override suspend fun uploadUserPhoto(userId: String, avatarId: String, file: File): FileResult =
        upload(AwsStorageHelper.getDownloadUserPhotoReference(userId, avatarId).path, file)

    override suspend fun downloadUserPhoto(userId: String, avatarId: String, file: File): FileResult =
        download(AwsStorageHelper.getDownloadUserPhotoReference(userId, avatarId).path, file)

    override suspend fun uploadQuestionPhoto(photoId: String, file: File): FileResult =
        upload(AwsStorageHelper.getDownloadQuestionPhotoReference(photoId).path, file)

    override suspend fun downloadQuestionPhoto(photoId: String, file: File): FileResult =
        download(AwsStorageHelper.getDownloadQuestionPhotoReference(photoId).path, file)

    override suspend fun uploadArticlePhoto(photoId: String, file: File): FileResult =
        upload(AwsStorageHelper.getDownloadArticlePhoto(photoId).path, file)

    override suspend fun downloadArticlePhoto(photoId: String, file: File): FileResult =
        download(AwsStorageHelper.getDownloadArticlePhoto(photoId).path, file)

    override suspend fun uploadMessagePhoto(photoId: String, file: File): FileResult =
        upload(AwsStorageHelper.getDownloadMessagePhotoReference(photoId).path, file)

    override suspend fun downloadMessagePhoto(photoId: String, file: File): FileResult =
        download(AwsStorageHelper.getDownloadMessagePhotoReference(photoId).path, file)

    /**
     * ObjectMetadata() adds no metadata, and the null argument leaves the upload without a canned
     * access control list.
     */
    private suspend fun upload(key: String, file: File): FileResult = transfer(key, file) { listener ->
        transferUtility.upload(AmazonS3ClientCustom.BUCKET, key, file, ObjectMetadata(), null, listener)
    }

    private suspend fun download(key: String, file: File): FileResult = transfer(key, file) { listener ->
        transferUtility.download(AmazonS3ClientCustom.BUCKET, key, file, listener)
    }

    /**
     * Waits for the transfer's end. The listener goes in with the transfer, so no state change is
     * missed; the TransferUtility reports on the main thread.
     */
    private suspend fun transfer(key: String, file: File, start: (TransferListener) -> TransferObserver): FileResult =
        suspendCancellableCoroutine { continuation ->
            val result = FileResult(file, key)
            // lateinit lets the listener, which is built before start returns, use the observer
            // that start returns.
            lateinit var observer: TransferObserver
            observer = start(object : TransferListener {
                override fun onStateChanged(id: Int, state: TransferState) {
                    // A continuation can resume only once, so callbacks that arrive after a
                    // result, an error or a cancellation are dropped.
                    if (!continuation.isActive) return
                    when (state) {
                        // Example: states such as IN_PROGRESS or WAITING fall to else and return,
                        // leaving the coroutine suspended; only COMPLETED, FAILED or CANCELED
                        // resume it and detach the listener.
                        TransferState.COMPLETED -> continuation.resume(result)
                        TransferState.FAILED, TransferState.CANCELED ->
                            continuation.resumeWithException(IOException("Transfer of $key: $state"))
                        else -> return
                    }
                    observer.cleanTransferListener()
                }

                override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                    // The caller sees this count only on the returned result, which holds the last
                    // count reported before the end.
                    result.progress = bytesCurrent
                }

                override fun onError(id: Int, ex: Exception) {
                    // The listener stays attached here, so a FAILED state that comes later is
                    // dropped by the isActive check.
                    if (continuation.isActive) continuation.resumeWithException(ex)
                }
            })
            // Registered after start, so cancelling the coroutine cancels the transfer by its id;
            // the CANCELED state that follows finds isActive already false.
            continuation.invokeOnCancellation { transferUtility.cancel(observer.id) }
        }
}
