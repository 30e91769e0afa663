package uz.untec.homiladorlikdavri.util

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import java.io.InputStream
import uz.untec.homiladorlikdavri.util.awsglide.ImageModel
import uz.untec.homiladorlikdavri.util.awsglide.ImageModelLoader

/**
 * The app's entry to Glide, in the place of the API Glide's annotation processor generates: the
 * same with() calls, on a Glide that can load an ImageModel from the photo store.
 */
object GlideApp {
    private var registeredOn: Glide? = null

    @JvmStatic
    fun with(context: Context): RequestManager {
        register(context)
        return Glide.with(context)
    }

    @JvmStatic
    fun with(activity: Activity): RequestManager {
        register(activity)
        return Glide.with(activity)
    }

    @JvmStatic
    fun with(activity: FragmentActivity): RequestManager {
        register(activity)
        return Glide.with(activity)
    }

    @JvmStatic
    fun with(fragment: Fragment): RequestManager {
        register(fragment.requireContext())
        return Glide.with(fragment)
    }

    @JvmStatic
    fun with(view: View): RequestManager {
        register(view.context)
        return Glide.with(view)
    }

    /** Adds the ImageModel loader to Glide's registry once per Glide instance. */
    @Synchronized
    private fun register(context: Context) {
        val glide = Glide.get(context)
        if (registeredOn !== glide) {
            glide.registry.prepend(ImageModel::class.java, InputStream::class.java, ImageModelLoader.Factory())
            registeredOn = glide
        }
    }
}
