// Stand-in for uCrop's crop screen (see UCrop.kt): crops the picture as soon as it opens, without
// asking the user, and finishes with the result.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.math.roundToInt

class UCropActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val options = intent.extras ?: Bundle()
        options.getString(UCrop.EXTRA_UCROP_TITLE_TEXT_TOOLBAR)?.let { title = it }
        if (options.containsKey(UCrop.EXTRA_STATUS_BAR_COLOR)) {
            window.statusBarColor = options.getInt(UCrop.EXTRA_STATUS_BAR_COLOR)
        }
        val output = options.getParcelable<Uri>(UCrop.EXTRA_OUTPUT_URI)
        try {
            crop(options.getParcelable(UCrop.EXTRA_INPUT_URI)!!, output!!, options)
            // Only the output URI goes into the result, while uCrop's own screen also returns the
            // cropped aspect ratio, width, height and offsets.
            setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
        } catch (e: Exception) {
            setResult(UCrop.RESULT_ERROR, Intent().putExtra(UCrop.EXTRA_ERROR, e))
        }
        finish()
    }

    private fun crop(input: Uri, output: Uri, options: Bundle) {
        var picture = open(input).use { BitmapFactory.decodeStream(it) }
            ?: throw IOException("Not a picture: $input")
        val rotation = open(input).use { ExifInterface(it).rotationDegrees }
        if (rotation != 0) {
            val turn = Matrix().apply { postRotate(rotation.toFloat()) }
            picture = Bitmap.createBitmap(picture, 0, 0, picture.width, picture.height, turn, true)
        }
        // the largest centred part of the asked ratio (none asked: the whole picture)
        val ratioX = options.getFloat(UCrop.EXTRA_ASPECT_RATIO_X, 0f)
        val ratioY = options.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 0f)
        var width = picture.width
        var height = picture.height
        if (ratioX > 0f && ratioY > 0f) {
            if (width * ratioY > height * ratioX) width = (height * ratioX / ratioY).roundToInt()
            else height = (width * ratioY / ratioX).roundToInt()
        }
        // scaled down, never up, to fit in the max result size
        val maxX = options.getInt(UCrop.EXTRA_MAX_SIZE_X, 0)
        val maxY = options.getInt(UCrop.EXTRA_MAX_SIZE_Y, 0)
        var scale = 1f
        if (maxX > 0) scale = minOf(scale, maxX.toFloat() / width)
        if (maxY > 0) scale = minOf(scale, maxY.toFloat() / height)
        val cropped = Bitmap.createBitmap(
            picture, (picture.width - width) / 2, (picture.height - height) / 2, width, height,
            Matrix().apply { postScale(scale, scale) }, true
        )
        // The output is always JPEG at quality 90, and the compression format and quality that
        // uCrop takes from its options are ignored here.
        write(output).use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    private fun open(uri: Uri): InputStream =
        if (uri.scheme == "file") FileInputStream(File(uri.path!!))
        else contentResolver.openInputStream(uri) ?: throw IOException("Can't read $uri")

    private fun write(uri: Uri): OutputStream =
        if (uri.scheme == "file") FileOutputStream(File(uri.path!!))
        else contentResolver.openOutputStream(uri) ?: throw IOException("Can't write $uri")
}
