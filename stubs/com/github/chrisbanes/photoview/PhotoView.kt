// Stand-in for PhotoView (com.github.chrisbanes.photoview), which is not served: a plain
// ImageView that shows the picture without PhotoView's pinch-to-zoom.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle)
