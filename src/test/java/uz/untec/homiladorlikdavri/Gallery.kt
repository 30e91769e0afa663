/*
 * A test content provider that acts as a gallery. picked() registers it under gallery.test,
 * queries on it give a display name and no file path, and openFile serves the bytes of a small
 * JPEG.
 */
package uz.untec.homiladorlikdavri

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import java.io.File
import org.robolectric.Robolectric

/** A gallery app whose picked photo has a name and bytes but no file path (no DATA column). */
class Gallery : ContentProvider() {
    /**
     * Made on first access in the cache dir: a blank 640x480 bitmap compressed as JPEG at quality
     * 90.
     */
    private val photo by lazy {
        File(context!!.cacheDir, "gallery.jpg").apply {
            outputStream().use { Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
    }

    override fun onCreate() = true
    /**
     * Whatever the uri or projection, the cursor has one row and only DISPLAY_NAME, so a reader
     * finds a name but no path column.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("gallery.jpg")) }
    /**
     * Opens read-only whatever mode is asked for.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(uri: Uri) = "image/jpeg"
    /**
     * Nothing can be written: insert gives null, and delete and update report 0 rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /** The result the gallery gives a pick (request 433). */
        fun picked(): Intent {
            // Registers the provider on each call, so that the uri below resolves; query and
            // openFile ignore the uri's path.
            Robolectric.setupContentProvider(Gallery::class.java, "gallery.test")
            return Intent().setData(Uri.parse("content://gallery.test/images/1"))
        }
    }
}
