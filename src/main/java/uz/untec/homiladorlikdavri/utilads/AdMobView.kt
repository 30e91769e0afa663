/*
 * Places adaptive AdMob banners into screen containers and ties them to a lifecycle. Constructing
 * the object registers it as an observer, so the lifecycle's resume, pause and destroy events
 * reach the banner held in bannerAdView. Each screen method only picks a banner unit id string
 * resource and calls initAdView, which builds, sizes and loads the banner. The companion sets up
 * the SDK through initMobs and works out the banner size.
 */
package uz.untec.homiladorlikdavri.utilads

import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import uz.untec.homiladorlikdavri.R
import uz.untec.toolkit.extensions.show

class AdMobView(private val lifecycle: Lifecycle): DefaultLifecycleObserver {
    var bannerAdView: AdView? = null
    init {
        lifecycle.addObserver(this)
    }

    fun initAdMainScreenView(activity: FragmentActivity, addContainer: ViewGroup) {
            val adUnitId = addContainer.context.getString(R.string.main_screen_banner_key)
            initAdView(activity, addContainer, adUnitId)
    }

    fun initAdWeekInfoScreenView(activity: FragmentActivity, addContainer: ViewGroup) {
        val adUnitId = addContainer.context.getString(R.string.week_info_banner_key)
        initAdView(activity, addContainer, adUnitId)
    }

    fun initPhotoScreenView(activity: FragmentActivity, addContainer: ViewGroup) {
        val adUnitId = addContainer.context.getString(R.string.photo_screen_banner_key)
        initAdView(activity, addContainer, adUnitId)
    }

    fun initTestResultsScreenView(activity: FragmentActivity, addContainer: ViewGroup) {
        val adUnitId = addContainer.context.getString(R.string.test_result_screens_banner_key)
        initAdView(activity, addContainer, adUnitId)
    }

    fun initChattingScreenView(activity: FragmentActivity, addContainer: ViewGroup) {
        val adUnitId = addContainer.context.getString(R.string.chat_screen_banner_key)
        initAdView(activity, addContainer, adUnitId)
    }

    fun initGuestScreenView(activity: FragmentActivity, addContainer: ViewGroup) {
        val adUnitId = addContainer.context.getString(R.string.guest_screen_banner_key)
        initAdView(activity, addContainer, adUnitId)
    }



    /**
     * Each call creates a new AdView and replaces bannerAdView, so only the most recent banner
     * receives lifecycle calls.
     */
    fun initAdView(activity: FragmentActivity, addContainer: ViewGroup, addUnitId: String) {
        addContainer.show()
        bannerAdView = AdView(activity)
        addContainer.addView(bannerAdView)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        bannerAdView!!.layoutParams = layoutParams
        // An AdView needs its size and unit id before loadAd, which is why the request is built
        // last.
        bannerAdView!!.adSize = getAdSize(activity, addContainer)
        bannerAdView!!.adUnitId = addUnitId
        bannerAdView!!.loadAd(AdRequest.Builder().build())
    }


    companion object {
        fun getAdSize(activity: FragmentActivity, container: View): AdSize {
            val display = activity.windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            // A container that is not laid out yet reports width 0, so the full screen width is
            // used. For example, 1080 px at density 2.75 gives 392.7, which is cut to 392 dp.
            var adWidthPixels = container.width.toFloat()
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
        }

        fun initMobs(activity: FragmentActivity) {
            // The current configuration is copied through toBuilder, so other request settings
            // stay and only the content rating cap changes.
            val configuration = MobileAds.getRequestConfiguration()
                .toBuilder()
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_T)
                .build()
            MobileAds.initialize(activity)
            MobileAds.setRequestConfiguration(configuration)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        Log.d("AD_TAG", "onResume")
        // The null-safe calls cover lifecycle events that arrive before any init method has
        // created a banner.
        bannerAdView?.resume()
    }

    override fun onPause(owner: LifecycleOwner) {
        Log.d("AD_TAG", "onPause")
        bannerAdView?.pause()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        Log.d("AD_TAG", "onDestroy")
        bannerAdView?.destroy()
    }
}
