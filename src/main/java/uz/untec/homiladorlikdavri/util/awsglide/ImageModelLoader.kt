package uz.untec.homiladorlikdavri.util.awsglide

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.io.InputStream

/**
 * Lets Glide load an ImageModel: the object's URL in the photo store, fetched by Glide's own
 * HTTP loader (and cached under that URL).
 */
class ImageModelLoader(private val urlLoader: ModelLoader<GlideUrl, InputStream>) : ModelLoader<ImageModel, InputStream> {

    override fun buildLoadData(model: ImageModel, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream>? =
        urlLoader.buildLoadData(GlideUrl(AmazonS3ClientCustom.objectUrl(model.path)), width, height, options)

    override fun handles(model: ImageModel): Boolean = model.path.isNotEmpty()

    class Factory : ModelLoaderFactory<ImageModel, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<ImageModel, InputStream> =
            ImageModelLoader(multiFactory.build(GlideUrl::class.java, InputStream::class.java))

        override fun teardown() {}
    }
}
