/*
 * Inflates the native ad layout with the content view as its parent but not attached, so the view
 * gets margin-capable layout params. It then sets the margins and adds the view to the content
 * view.
 */
package com.xm.cmycontrol.utils

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.xm.cmycontrol.R

object AppUtils {

    /**
     * 在 activity 的内容视图中加入原生广告布局，外边距为给定值
     */
    fun newNativeView(activity: Activity, left: Int, top: Int, right: Int, bottom: Int): View {
        val content: ViewGroup = activity.findViewById(android.R.id.content)!!
        val view = LayoutInflater.from(activity).inflate(R.layout.cmy_native_ad, content, false)
        (view.layoutParams as ViewGroup.MarginLayoutParams).setMargins(left, top, right, bottom)
        content.addView(view)
        return view
    }
}
