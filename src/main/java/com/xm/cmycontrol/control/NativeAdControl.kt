/*
 * Manages native ads drawn into a container view built from adHolder's position margins, with a
 * close button whose click leads to onAdClose. Loading, retrying across sources and the
 * isAvailable gate work as in the full-screen control: a show goes ahead only after onAdReady, and
 * otherwise it triggers a reload. Showing may rebuild the container for a new activity, then
 * clears it, makes it visible and hands it to the current source. Closing hides it, reloads and
 * re-arms the schedule from adHolder.fusionData.time.
 */
package com.xm.cmycontrol.control

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.xm.cmycontrol.CMYSDK
import com.xm.cmycontrol.R
import com.xm.cmycontrol.adsource.IBaseAd
import com.xm.cmycontrol.adsource.INativeAd
import com.xm.cmycontrol.callback.RewardCallBack
import com.xm.cmycontrol.time.NativeThread
import com.xm.cmycontrol.time.ScheduledManager
import com.xm.cmycontrol.utils.AppUtils
import com.xm.cmycontrol.utils.UIHandler
import com.xm.smallprograminterface.Log

class NativeAdControl : BaseAdControl<INativeAd>() {

    private var adContainer: ViewGroup? = null
    private var ivClose: ImageView? = null
    private var flClose: FrameLayout? = null
    private var containerView: View? = null

    companion object {
        /**
         * Lives in the companion object, so one ready flag is shared by every NativeAdControl
         * instance; onAdReady sets it and onAdShow clears it.
         */
        @Volatile
        private var isAvailable = false
    }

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
        val delay = if(currAdSourceName == adSource) {
            0L
        } else {
            if (chooseAdSourceByName(adSource).not()) return
            1500L
        }

        showCurrAd(activity, adPoint, delay)
    }

    private fun loadCurrAd() {
        // Unlike the full-screen control, the load call is made directly on the calling thread.
        currAdSource?.loadAd()
    }

    private fun showCurrAd(activity: Activity?, adPoint: String, delay: Long) {
        this.adPoint = adPoint
        UIHandler.postDelay({
            if (!isAvailable) {
                loadAd()
                return@postDelay
            }
            changeActivity(activity)
            // Old ad views are removed before the current source draws into the container, which
            // is force-unwrapped and so must already have been created.
            adContainer?.removeAllViews()
            setAdContainerVisible()
            currAdSource?.showAd(adContainer!!)
            reportEvent("oncall", currAdSource?.posId?: "")
        }, delay)
    }

    override fun createAdContainer(adContainer: ViewGroup?, position: Position?) {
        position?.let {
            // The adContainer argument is not used; the view is inflated for mActivity, which must
            // be non-null, and only when a position is given.
            containerView = AppUtils.newNativeView(mActivity!!, position.marginLeft, position.marginTop,
                position.marginRight, position.marginBottom)
            this.adContainer = containerView?.findViewById(R.id.native_ad_container)
            ivClose = containerView?.findViewById(R.id.iv_close)
            flClose = containerView?.findViewById(R.id.fl_close)
            // The close button is the path into onAdClose; hideAd and onAdClick both reach it
            // through performClick.
            ivClose?.setOnClickListener {
                onAdClose(currAdSource!!)
            }
        }

    }

    override fun addRewardCallBack(callBack: RewardCallBack){

    }

    override fun myAdType(): String {
        return "native"
    }

    override fun startSchedule(sec: Int, isStart: Boolean) {
        // The interval and the on/off choice come from adHolder, not from the sec and isStart
        // arguments.
        val time = adHolder.fusionData.time
        if (time > 0 && adHolder.isStartSchedule) {
            ScheduledManager.scheduleNative(NativeThread(), time)
        }
    }

    override fun hideAd() {
        // Does nothing only when the container exists but holds no ad; otherwise it closes the ad
        // through the close button.
        if (adContainer != null && adContainer!!.childCount == 0) return
        ivClose?.performClick()
    }

    override fun onAdReady(adSource: IBaseAd) {
        super.onAdReady(adSource)
        isAvailable = true
        resetRetryCount()
    }

    override fun onAdShow(adSource: IBaseAd) {
        super.onAdShow(adSource)
        isAvailable = false
        // For a source named "v" the close button stays hidden unless CMYSDK.ydk is "99".
        if (adSource.getADSourceName() == "v" &&
            CMYSDK.ydk != "99") return
        adContainer?.let {
            if (it.childCount > 0) {
                flClose?.visibility = View.VISIBLE
            }
        }
    }

    override fun onAdFailed(adSource: IBaseAd, errCode: String, errMsg: String) {
        super.onAdFailed(adSource, errCode, errMsg)
        // Same retry rule as the full-screen control, but when the sources run out nothing else is
        // shown.
        if (!isOutOfSourceCount(++retryCount) && adHolder.fusionData.advertisingModel != "e") {
            chooseAdSource(true)
            loadCurrAd()
        }
    }

    override fun onAdClose(adSource: IBaseAd) {
        super.onAdClose(adSource)
        hideAdContainer()
        loadAd()
        startSchedule(adHolder.fusionData.time, adHolder.isStartSchedule)
    }

    override fun onAdClick(adSource: IBaseAd) {
        super.onAdClick(adSource)
        // A click on a displayed ad closes it through the close button, which in turn triggers a
        // reload.
        if (adContainer != null && adContainer!!.childCount == 0) return
        ivClose?.performClick()
    }

    private fun changeActivity(activity: Activity?) {
        activity?.let {
            // Only a different, non-null activity rebuilds the container; the old one is hidden
            // and detached, and a new one is built from adHolder.position.
            if(mActivity != it) {
                Log.e("CMY", "native change activity")
                removeAdContainer()
                mActivity = activity
                createAdContainer(null, adHolder.position)
            }
        }
    }

    private fun removeAdContainer() {
        // The view is captured locally so the posted removal detaches this old view even after
        // containerView is replaced by createAdContainer.
        val view = containerView
        val parent = view?.parent
        view?.visibility = View.GONE
        parent?.let {
            UIHandler.post {
                (parent as ViewGroup).removeView(view)
            }
        }
    }

    private fun setAdContainerVisible() {
        // The showing flag is set at once, while the visibility change is queued on UIHandler.
        setShowNative(true)
        UIHandler.post {
            containerView?.visibility = View.VISIBLE
            adContainer?.visibility = View.VISIBLE
        }
    }

    private fun hideAdContainer() {
        setShowNative(false)
        // The transparent background is applied immediately; hiding the views and the close button
        // is queued, and only happens if the container is still visible then.
        adContainer?.setBackgroundColor(Color.TRANSPARENT)
        UIHandler.post {
            if (containerView?.visibility == View.VISIBLE) {
                containerView?.visibility = View.GONE
                flClose?.visibility = View.GONE
            }
        }
    }

    private fun resetRetryCount() {
        retryCount = 0
    }

    /**
     * 判断轮训次数是否用完，重试次数用完返回true
     */
    private fun isOutOfSourceCount(index: Int): Boolean {
        // Returns true once the failure count reaches the number of source names; an empty list
        // counts as out after the first failure.
        return index >= adSourceNames.size
    }

    private fun chooseAdSourceByName(name: String): Boolean {
        if (adSourceNames.contains(name)) {
            val count = adSourceNames.size
            // Tries at most one step per source name, loading and returning true on the first
            // match.
            for (i in 0 until count) {
                chooseAdSource(true)
                if (currAdSourceName == name) {
                    loadCurrAd()
                    return true
                }
            }
        }
        return false
    }
}
