/*
 * Builds ImageModel storage keys under fixed folder prefixes for displaying images. It also
 * declares suspending upload and download of a local File for user, question, article and message
 * photos, each returning a FileResult.
 */
package uz.untec.homiladorlikdavri.data.remote.files

import java.io.File
import uz.untec.homiladorlikdavri.util.FileResult
import uz.untec.homiladorlikdavri.util.awsglide.ImageModel

interface AwsStorageHelper {
    companion object{
        /**
         * User keys nest two ids, so userId "u1" and avatarId "a2" give "users/u1/a2". The other
         * helpers put one id under their folder.
         */
        fun getDownloadUserPhotoReference(userId: String, avatarId: String): ImageModel{
            return ImageModel("users/$userId/$avatarId")
        }

        fun getDownloadQuestionPhotoReference(photoId: String): ImageModel{
            return ImageModel("QuestionsPhotos/${photoId}")
        }

        fun getDownloadMessagePhotoReference(photoId: String): ImageModel{
            return ImageModel("Messaging/$photoId")
        }

        fun getDownloadArticlePhoto(photoId: String): ImageModel{
            return ImageModel("Articles/$photoId")
        }

        /**
         * Badges only get a read reference; no upload or download method is declared for them.
         */
        fun getDownloadPromoBadge(badge: String): ImageModel{
            return ImageModel("promo/badges/$badge")
        }
    }

    /**
     * Upload and download in each pair take the same ids.
     */
    suspend fun uploadUserPhoto(userId: String, avatarId: String, file: File): FileResult
    suspend fun downloadUserPhoto(userId: String, avatarId: String, file: File): FileResult


    suspend fun uploadQuestionPhoto(photoId: String, file: File): FileResult
    suspend fun downloadQuestionPhoto(photoId: String, file: File): FileResult


    suspend fun uploadArticlePhoto(photoId: String, file: File): FileResult
    suspend fun downloadArticlePhoto(photoId: String, file: File): FileResult


    suspend fun uploadMessagePhoto(photoId: String, file: File): FileResult
    suspend fun downloadMessagePhoto(photoId: String, file: File): FileResult
}
