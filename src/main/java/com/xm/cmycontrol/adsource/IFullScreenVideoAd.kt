/*
 * Video ad source whose show needs no container, unlike native.
 */
package com.xm.cmycontrol.adsource

interface IFullScreenVideoAd : IBaseAd {

    fun showAd()
}
