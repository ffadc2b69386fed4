/*
 * Entry point object that stores ydk and starts both ad controls. For each control, start assigns
 * adHolder first, then starts the schedule from the holder's time and isStartSchedule flag, then
 * runs the first load.
 */
package com.xm.cmycontrol

import android.app.Activity
import com.xm.cmycontrol.control.AdHolder
import com.xm.cmycontrol.control.BaseAdControl
import com.xm.cmycontrol.control.FullScreenVideoAdControl
import com.xm.cmycontrol.control.NativeAdControl

object CMYSDK {

    var ydk = ""

    val nativeAdControl = NativeAdControl()

    val fullScreenVideoAdControl = FullScreenVideoAdControl()

    fun init(ydk: String, nativeHolder: AdHolder, fullScreenVideoHolder: AdHolder) {
        this.ydk = ydk
        start(nativeAdControl, nativeHolder)
        start(fullScreenVideoAdControl, fullScreenVideoHolder)
    }

    fun showNative(activity: Activity, adPoint: String) {
        nativeAdControl.showAd(activity, adPoint)
    }

    /**
     * adHolder is lateinit, so it must be assigned before the calls below read it through the
     * control.
     */
    private fun start(control: BaseAdControl<*>, holder: AdHolder) {
        control.adHolder = holder
        control.startSchedule(holder.fusionData.time, holder.isStartSchedule)
        control.loadAd()
    }
}
