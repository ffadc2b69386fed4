/*
 * Drives full-screen video ads through the source list held by BaseAdControl. loadAd resets the
 * retry counter, picks a source and asks it to load through UIHandler, and the source reports back
 * through onAdReady, onAdShow, onAdFailed and onAdClose. The shared isAvailable flag gates
 * showing: a show request made before a ready callback starts a fresh load instead. A failed load
 * moves on to another source until as many failures as there are source names have happened, after
 * which a native ad may be shown. Closing the video also shows that native ad, reloads and re-arms
 * the timed schedule.
 */
package com.xm.cmycontrol.control

import android.app.Activity
import android.view.ViewGroup
import com.xm.cmycontrol.CMYSDK
import com.xm.cmycontrol.adsource.IBaseAd
import com.xm.cmycontrol.adsource.IFullScreenVideoAd
import com.xm.cmycontrol.callback.RewardCallBack
import com.xm.cmycontrol.time.FullScreenThread
import com.xm.cmycontrol.time.ScheduledManager
import com.xm.cmycontrol.utils.UIHandler
import com.xm.smallprograminterface.Log

class FullScreenVideoAdControl : BaseAdControl<IFullScreenVideoAd>() {

    companion object {
        /**
         * This flag is in the companion object, so it is shared by every instance of this class.
         * It is set by onAdReady and cleared by onAdShow.
         */
        @Volatile
        private var isAvailable = false
    }

    /**
     * Remembers the isStart argument of the last startSchedule call so onAdClose can re-arm the
     * schedule the same way.
     */
    private var isStartSchedule = false

    /**
     * 重试次数
     */
    private var retryCount = 0

    override fun loadAd() {
        resetRetryCount()
        chooseAdSource(false)
        loadCurrAd()
    }

    override fun showAd(activity: Activity?, adPoint: String) {
        showCurrAd(activity, adPoint, 0)
    }

    override fun showAd(activity: Activity?, adPoint: String, adSource: String) {
        // A source that is already current is shown at once. Another source is first switched to
        // and loaded, then shown after 1500 ms. If the name cannot be reached, the request is
        // dropped.
        val delay = if(currAdSourceName == adSource) {
            0L
        } else {
            if (chooseAdSourceByName(adSource).not()) return
            1500L
        }
        showCurrAd(activity, adPoint, delay)
    }

    private fun loadCurrAd() {
        // Loading is posted to the UI handler rather than run on the caller's thread.
        UIHandler.post {
            currAdSource?.loadAd()
        }

    }

    private fun showCurrAd(activity: Activity?, adPoint: String, delay: Long) {
        activity?.let {
            mActivity = activity
        }
        this.adPoint = adPoint
        UIHandler.postDelay({
            // If no ad is ready when the delay ends, the show request is not retried; it only
            // triggers a new load.
            if (!isAvailable) {
                loadAd()
                return@postDelay
            }
            currAdSource?.showAd()
            reportEvent("oncall", currAdSource?.posId?: "")
        }, delay)
    }

    override fun addRewardCallBack(callBack: RewardCallBack){
    }

    override fun myAdType(): String {
        return "fullScreenVideo"
    }

    override fun startSchedule(time: Int, isStart: Boolean) {
        Log.e("CMY", "fullScreen 定时任务时间间隔为 time = $time, 0则不开启定时任务")
        isStartSchedule = isStart
        if (time > 0 && isStart) {
            this.time = time
            // Stores the interval so onAdClose can pass it back in; the schedule is only started
            // when the interval is above zero and isStart is true.
            ScheduledManager.scheduleFullVideo(FullScreenThread(this), time)
        }
    }

    override fun onAdReady(adSource: IBaseAd) {
        super.onAdReady(adSource)
        isAvailable = true
        resetRetryCount()
    }

    override fun onAdShow(adSource: IBaseAd) {
        super.onAdShow(adSource)
        isAvailable = false
        setShowVideo(true)
    }

    override fun onAdFailed(adSource: IBaseAd, errCode: String, errMsg: String) {
        super.onAdFailed(adSource, errCode, errMsg)
        // Example with three source names: the first and second failures (retryCount 1, 2) move to
        // another source, and the third (3 >= 3) falls through to the native ad. A model of "e"
        // never retries.
        if (!isOutOfSourceCount(++retryCount) && adHolder.fusionData.advertisingModel != "e") {
            chooseAdSource(true)
            loadCurrAd()
        } else {
            showNativeAd()
        }
    }

    override fun onAdClose(adSource: IBaseAd) {
        super.onAdClose(adSource)
        showNativeAd()
        setShowVideo(false)
        loadAd()
        // Re-arms the schedule with the interval and flag saved by the last startSchedule call.
        startSchedule(time, isStartSchedule)
    }

    private fun showNativeAd() {
        // Requires mActivity to have been set by an earlier showAd with a non-null activity,
        // because it is force-unwrapped.
        if (CMYSDK.ydk == "99" && !isShowNative) {
            CMYSDK.showNative(mActivity!!, "afterShowFullVideo")
        }
    }

    private fun resetRetryCount() {
        retryCount = 0
    }

    /**
     * 判断轮训次数是否用完，重试次数用完返回true
     */
    private fun isOutOfSourceCount(index: Int): Boolean {
        return index >= adSourceNames.size
    }

    private fun chooseAdSourceByName(name: String): Boolean {
        if (adSourceNames.contains(name)) {
            val count = adSourceNames.size
            for (i in 0 until count) {
                // Calls chooseAdSource(true) at most once per source name and stops as soon as the
                // current name matches, loading that source.
                chooseAdSource(true)
                if (currAdSourceName == name) {
                    loadCurrAd()
                    return true
                }
            }
        }
        return false
    }

    override fun createAdContainer(adContainer: ViewGroup?, position: Position?) {
    }

    override fun hideAd() {

    }
}
