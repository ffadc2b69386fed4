/*
 * Native ad source that shows by adding views to a given container.
 */
package com.xm.cmycontrol.adsource

import android.view.ViewGroup

interface INativeAd : IBaseAd {

    fun showAd(container: ViewGroup)
}
