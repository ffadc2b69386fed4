/*
 * Contract every ad source keeps: its posId, display name and load.
 */
package com.xm.cmycontrol.adsource

interface IBaseAd {

    val posId: String

    fun getADSourceName(): String

    fun loadAd()
}
