package uz.untec.homiladorlikdavri.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object ImageFilePath {
    /**
     * The file path behind [uri]: a file Uri's own path, or the path the content provider gives
     * for a content Uri; "" when there is none.
     */
    fun getPath(uri: Uri?, context: Context): String {
        uri ?: return ""
        return when (uri.scheme) {
            ContentResolver.SCHEME_FILE, null -> uri.path ?: ""
            ContentResolver.SCHEME_CONTENT -> {
                val column = MediaStore.MediaColumns.DATA
                context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use {
                    if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow(column)) else null
                } ?: ""
            }
            else -> ""
        }
    }

    /**
     * A copy of the image behind [uri] in the cache folder, for a provider that gives no file
     * path; "" when the image can't be read either.
     */
    fun copyToCache(uri: Uri, context: Context): String = runCatching {
        File.createTempFile("picked_", ".jpg", context.cacheDir).also { copy ->
            context.contentResolver.openInputStream(uri)!!.use { input -> copy.outputStream().use { input.copyTo(it) } }
        }.absolutePath
    }.getOrDefault("")
}
