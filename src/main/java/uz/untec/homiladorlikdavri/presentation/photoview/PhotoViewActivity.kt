/*
 * Shows one remote photo full screen in a zoomable PhotoView, with an ad container, a black status
 * bar and a back button. Callers get an Intent from one of the companion factories, and each
 * factory sets only the extra keys that its branch in init reads. init checks the extras in a
 * fixed order (account, then question, then chat) and has Glide load the matching AwsStorageHelper
 * reference. If none of these keys is present, no image is requested.
 */
package uz.untec.homiladorlikdavri.presentation.photoview

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.chrisbanes.photoview.PhotoView

import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.homiladorlikdavri.data.remote.files.AwsStorageHelper
import uz.untec.homiladorlikdavri.util.GlideApp
import uz.untec.homiladorlikdavri.utilads.AdMobView

class PhotoViewActivity : BaseActivity() {

    override fun getLayout(): Int = R.layout.activity_photo_view

    override fun init(savedInstanceState: Bundle?) {
        AdMobView(lifecycle).initPhotoScreenView(this, findViewById(R.id.flAdContainer))
        setStatusBarColorLightTheme(Color.BLACK)
        findViewById<ImageView>(R.id.to_back).setOnClickListener { onBackPressed() }
        when {
            // The order of the when branches decides the winner: an intent with both account and
            // question extras shows only the avatar. This branch needs both ACCAUNT_ID and
            // AVATAR_ID as non-null strings, because each !! throws NullPointerException
            // otherwise, and getInstanceUserPhoto always sets both.
            intent.hasExtra(ACCAUNT_ID) ->
                GlideApp
                    .with(this)
                    .load(AwsStorageHelper.getDownloadUserPhotoReference(intent.extras?.getString(ACCAUNT_ID)!!, intent.extras?.getString(AVATAR_ID)!!))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(findViewById<PhotoView>(R.id.ivPhotoImage))
            intent.hasExtra(QUESTION_PHOTO_ID) ->
                GlideApp
                    .with(this)
                    .load(AwsStorageHelper.getDownloadQuestionPhotoReference(intent.extras?.getString(QUESTION_PHOTO_ID)!!))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(findViewById<PhotoView>(R.id.ivPhotoImage))

            intent.hasExtra(CHAT_PHOTO_ID) ->
                GlideApp
                    .with(this)
                    .load(AwsStorageHelper.getDownloadMessagePhotoReference(intent.extras?.getString(CHAT_PHOTO_ID)!!))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(findViewById<PhotoView>(R.id.ivPhotoImage))

        }
    }

    /**
     * These are the extra keys shared by the factories below and the hasExtra checks in init.
     */
    companion object {
        val ACCAUNT_ID = "ACCAUNT_ID"
        val AVATAR_ID = "AVATAR_ID"
        val QUESTION_PHOTO_ID = "QUESTION_PHOTO_ID"
        val CHAT_PHOTO_ID = "CHAT_PHOTO_ID"

        /**
         * An avatar is located by two ids together, so both are stored and both are read back in
         * init.
         */
        fun getInstanceUserPhoto(context: Context, accauntId: String, avatarId: String): Intent {
            return Intent(context, PhotoViewActivity::class.java)
                .putExtra(ACCAUNT_ID, accauntId)
                .putExtra(AVATAR_ID, avatarId)
        }

        fun getInstanceQuestionPhoto(context: Context, questionPhotoId: String): Intent {
            return Intent(context, PhotoViewActivity::class.java)
                .putExtra(QUESTION_PHOTO_ID, questionPhotoId)
        }

        fun getInstanceChatPhoto(context: Context, chatPhotoId: String): Intent {
            return Intent(context, PhotoViewActivity::class.java)
                .putExtra(CHAT_PHOTO_ID, chatPhotoId)
        }
    }
}
