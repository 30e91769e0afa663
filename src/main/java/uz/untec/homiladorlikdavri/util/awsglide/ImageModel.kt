package uz.untec.homiladorlikdavri.util.awsglide

/**
 * A photo in the app's S3 bucket, by its key (for example "users/42/a1.jpg"). GlideApp loads it
 * through ImageModelLoader.
 */
data class ImageModel(val path: String)
