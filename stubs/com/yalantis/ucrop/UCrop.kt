// Stand-in for uCrop (com.yalantis.ucrop), which is not served: start() opens UCropActivity, which
// crops the picture without asking the user (the largest centred part of the asked aspect ratio,
// turned upright as its EXIF says, scaled down to the max result size), writes it to the
// destination as JPEG and returns RESULT_OK for REQUEST_CROP with the destination, read back
// with getOutput(); a picture it can't read returns RESULT_ERROR.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

class UCrop private constructor(source: Uri, destination: Uri) {

    private val cropOptions = Bundle().apply {
        putParcelable(EXTRA_INPUT_URI, source)
        putParcelable(EXTRA_OUTPUT_URI, destination)
    }

    fun withAspectRatio(x: Float, y: Float): UCrop {
        cropOptions.putFloat(EXTRA_ASPECT_RATIO_X, x)
        cropOptions.putFloat(EXTRA_ASPECT_RATIO_Y, y)
        return this
    }

    fun withMaxResultSize(width: Int, height: Int): UCrop {
        cropOptions.putInt(EXTRA_MAX_SIZE_X, width)
        cropOptions.putInt(EXTRA_MAX_SIZE_Y, height)
        return this
    }

    fun withOptions(options: Options): UCrop {
        cropOptions.putAll(options.optionBundle)
        return this
    }

    fun start(activity: Activity) {
        activity.startActivityForResult(
            Intent(activity, UCropActivity::class.java).putExtras(cropOptions),
            REQUEST_CROP
        )
    }

    /** The look of the crop screen; the stand-in screen uses the title and the status bar colour. */
    class Options {
        val optionBundle = Bundle()

        fun setToolbarTitle(text: String?) = optionBundle.putString(EXTRA_UCROP_TITLE_TEXT_TOOLBAR, text)

        fun setToolbarColor(color: Int) = optionBundle.putInt(EXTRA_TOOL_BAR_COLOR, color)

        fun setStatusBarColor(color: Int) = optionBundle.putInt(EXTRA_STATUS_BAR_COLOR, color)

        fun setToolbarWidgetColor(color: Int) = optionBundle.putInt(EXTRA_UCROP_WIDGET_COLOR_TOOLBAR, color)

        fun setActiveControlsWidgetColor(color: Int) = optionBundle.putInt(EXTRA_UCROP_COLOR_CONTROLS_WIDGET_ACTIVE, color)
    }

    companion object {
        const val REQUEST_CROP = 69
        const val RESULT_ERROR = 96

        private const val PREFIX = "com.yalantis.ucrop"
        internal const val EXTRA_INPUT_URI = "$PREFIX.InputUri"
        internal const val EXTRA_OUTPUT_URI = "$PREFIX.OutputUri"
        internal const val EXTRA_ERROR = "$PREFIX.Error"
        internal const val EXTRA_ASPECT_RATIO_X = "$PREFIX.AspectRatioX"
        internal const val EXTRA_ASPECT_RATIO_Y = "$PREFIX.AspectRatioY"
        internal const val EXTRA_MAX_SIZE_X = "$PREFIX.MaxSizeX"
        internal const val EXTRA_MAX_SIZE_Y = "$PREFIX.MaxSizeY"
        internal const val EXTRA_UCROP_TITLE_TEXT_TOOLBAR = "$PREFIX.UcropToolbarTitleText"
        internal const val EXTRA_TOOL_BAR_COLOR = "$PREFIX.ToolbarColor"
        internal const val EXTRA_STATUS_BAR_COLOR = "$PREFIX.StatusBarColor"
        internal const val EXTRA_UCROP_WIDGET_COLOR_TOOLBAR = "$PREFIX.UcropToolbarWidgetColor"
        internal const val EXTRA_UCROP_COLOR_CONTROLS_WIDGET_ACTIVE = "$PREFIX.UcropColorControlsWidgetActive"

        @JvmStatic
        fun of(source: Uri, destination: Uri) = UCrop(source, destination)

        @JvmStatic
        fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_OUTPUT_URI)
    }
}
