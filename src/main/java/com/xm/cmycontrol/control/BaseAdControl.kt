/*
 * Shared base for the ad controls. It keeps the holder, activity, ad point and current source, and
 * it steps through the holder's sources in map order. Sources report back through the open onAd
 * hooks, which by default only log through reportEvent, while subclasses supply loading, showing,
 * scheduling and hiding. The two showing flags live in the companion, so every control instance
 * reads and writes the same pair.
 */
package com.xm.cmycontrol.control

import android.app.Activity
import android.view.ViewGroup
import com.xm.cmycontrol.adsource.IBaseAd
import com.xm.cmycontrol.adsource.StandInAd
import com.xm.cmycontrol.callback.RewardCallBack
import com.xm.smallprograminterface.Log

abstract class BaseAdControl<T : IBaseAd> {

    companion object {
        @Volatile
        private var showVideo = false

        @Volatile
        private var showNative = false
    }

    lateinit var adHolder: AdHolder

    var mActivity: Activity? = null

    var adPoint = ""

    var time = 0

    var currAdSource: T? = null

    var currAdSourceName = ""

    val adSourceNames: List<String>
        get() = adHolder.fusionData.adSources.keys.toList()

    val isShowVideo: Boolean
        get() = showVideo

    val isShowNative: Boolean
        get() = showNative

    abstract fun loadAd()

    abstract fun showAd(activity: Activity?, adPoint: String)

    abstract fun showAd(activity: Activity?, adPoint: String, adSource: String)

    abstract fun addRewardCallBack(callBack: RewardCallBack)

    abstract fun myAdType(): String

    abstract fun startSchedule(time: Int, isStart: Boolean)

    abstract fun createAdContainer(adContainer: ViewGroup?, position: Position?)

    abstract fun hideAd()

    open fun onAdReady(adSource: IBaseAd) {
        reportEvent("ready", adSource.posId)
    }

    open fun onAdShow(adSource: IBaseAd) {
        reportEvent("show", adSource.posId)
    }

    open fun onAdClose(adSource: IBaseAd) {
        reportEvent("close", adSource.posId)
    }

    open fun onAdClick(adSource: IBaseAd) {
        reportEvent("click", adSource.posId)
    }

    open fun onAdFailed(adSource: IBaseAd, errCode: String, errMsg: String) {
        reportEvent("failed", "${adSource.posId} errCode = $errCode, errMsg = $errMsg")
    }

    /**
     * false 选第一个广告源，true 选下一个，到末尾后回到第一个
     */
    @Suppress("UNCHECKED_CAST")
    protected fun chooseAdSource(next: Boolean) {
        val names = adSourceNames
        // With sources a, b, c, next from c gives (2+1)%3 = 0, so a. A name missing from the list
        // gives indexOf -1, so also a. An empty map makes either branch throw.
        val index = if (next) (names.indexOf(currAdSourceName) + 1) % names.size else 0
        currAdSourceName = names[index]
        currAdSource = StandInAd(currAdSourceName, adHolder.fusionData.adSources.getValue(currAdSourceName), this) as T
    }

    protected fun reportEvent(event: String, posId: String) {
        // Tests count events by this exact prefix and by the posId part, so changing the format
        // breaks them.
        Log.e("CMY", "event = $event, adType = ${myAdType()}, adPoint = $adPoint, posId = $posId")
    }

    protected fun setShowVideo(show: Boolean) {
        showVideo = show
    }

    protected fun setShowNative(show: Boolean) {
        showNative = show
    }
}
