/*
 * Timer task that shows the singleton's native ad with no activity.
 */
package com.xm.cmycontrol.time

import com.xm.cmycontrol.CMYSDK

class NativeThread : Runnable {

    override fun run() {
        CMYSDK.nativeAdControl.showAd(null, CMYSDK.nativeAdControl.adPoint)
    }
}
