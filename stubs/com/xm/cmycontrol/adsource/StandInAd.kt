// Stand-in for the ad networks' SDKs (ad services are not rebuilt): one source of either kind that
// loads at once, fails when its posId is blank, and shows a plain view naming the source.
package com.xm.cmycontrol.adsource

import android.view.ViewGroup
import android.widget.TextView
import com.xm.cmycontrol.control.BaseAdControl
import com.xm.cmycontrol.utils.UIHandler

class StandInAd(
    private val name: String,
    override val posId: String,
    private val control: BaseAdControl<*>
) : INativeAd, IFullScreenVideoAd {

    override fun getADSourceName() = name

    override fun loadAd() {
        if (posId.isBlank()) control.onAdFailed(this, "-1", "no posId") else control.onAdReady(this)
    }

    override fun showAd(container: ViewGroup) {
        container.addView(TextView(container.context).apply {
            text = name
            setOnClickListener { control.onAdClick(this@StandInAd) }
        })
        control.onAdShow(this)
    }

    /** No video plays: the ad closes a moment after it shows. */
    override fun showAd() {
        control.onAdShow(this)
        UIHandler.postDelay({ control.onAdClose(this) }, 1000)
    }
}
