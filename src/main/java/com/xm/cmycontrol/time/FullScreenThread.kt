/*
 * Timer task that shows the video ad with a null activity and the control's current adPoint.
 */
package com.xm.cmycontrol.time

import com.xm.cmycontrol.control.FullScreenVideoAdControl

class FullScreenThread(private val control: FullScreenVideoAdControl) : Runnable {

    override fun run() {
        control.showAd(null, control.adPoint)
    }
}
