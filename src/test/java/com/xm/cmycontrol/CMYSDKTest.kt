/*
 * Robolectric tests that drive the SDK object end to end and check results through the CMY log
 * lines and the views added to test activities. Holders use sources that load at once, fail on a
 * blank posId and show a TextView naming the source. Delayed posts, such as the video close 1000
 * ms after showing and the timed shows, run only when idle advances the main looper.
 */
package com.xm.cmycontrol

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.xm.cmycontrol.control.AdHolder
import com.xm.cmycontrol.control.FusionData
import com.xm.cmycontrol.control.Position
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CMYSDKTest {

    private val native = CMYSDK.nativeAdControl
    private val video = CMYSDK.fullScreenVideoAdControl

    /** The SDK is one object for the whole run: close what an earlier test left, with nothing scheduled. */
    @Before
    fun closeLeftAds() {
        start()
        native.hideAd()
        video.time = 0
        idle()
        // Clearing the log last drops the setup's own events, so counts begin at zero. A test that
        // calls start again sees exactly one ready per preloaded source.
        ShadowLog.clear()
    }

    /**
     * linkedMapOf keeps the sources in argument order, which is the order they are tried. Every
     * holder places the ad at margins 10, 20, 30, 40.
     */
    private fun holder(vararg sources: Pair<String, String>, time: Int = 0, start: Boolean = true, model: String = "") =
        AdHolder(FusionData(model, time, linkedMapOf(*sources)), start, Position(10, 20, 30, 40))

    private fun start(
        ydk: String = "1",
        nativeHolder: AdHolder = holder("a" to "n1", "b" to "n2"),
        videoHolder: AdHolder = holder("a" to "f1", "b" to "f2")
    ) {
        CMYSDK.init(ydk, nativeHolder, videoHolder)
        idle()
    }

    /**
     * Advances the main looper clock by millis and runs every task due by then. A value of 0 runs
     * only what is already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * An empty posId matches every line. The comma after adType stops native from matching a
     * longer type name. The posId check is a substring test, so n1 would also match n10.
     */
    private fun events(event: String, adType: String, posId: String = "") = ShadowLog.getLogsForTag("CMY")
        .count { it.msg.startsWith("event = $event, adType = $adType,") && it.msg.contains("posId = $posId") }

    private fun newActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun Activity.view(id: Int): View? = findViewById(id)

    /** The native ad's root view in this activity, checked to be shown with one ad view in it. */
    private fun shownNativeRoot(activity: Activity): View {
        // The container's parent carries the ad's visibility and margins, so it is the view that
        // is checked and returned.
        val container = activity.view(R.id.native_ad_container) as ViewGroup
        assertEquals(View.VISIBLE, (container.parent as View).visibility)
        assertEquals(1, container.childCount)
        return container.parent as View
    }

    private fun shownSourceName(activity: Activity) =
        ((activity.view(R.id.native_ad_container) as ViewGroup).getChildAt(0) as TextView).text.toString()

    @Test
    fun initPreloadsFirstSourceOfEachControlSoShowsNeedNoLoad() {
        start()
        assertEquals(1, events("ready", "native", "n1"))
        assertEquals(1, events("ready", "fullScreenVideo", "f1"))

        val activity = newActivity()
        CMYSDK.showNative(activity, "home")
        video.showAd(activity, "level_end")
        idle()
        assertEquals(1, events("oncall", "native", "n1"))
        assertEquals(1, events("oncall", "fullScreenVideo", "f1"))
        // There are still two ready events in total, so showing a preloaded ad starts no new load.
        assertEquals(2, events("ready", "native") + events("ready", "fullScreenVideo"))
    }

    @Test
    fun showNativeBuildsContainerAtMarginsAndMovesToAnotherActivity() {
        start()
        val first = newActivity()
        CMYSDK.showNative(first, "home")
        idle()
        val params = shownNativeRoot(first).layoutParams as ViewGroup.MarginLayoutParams
        assertEquals(listOf(10, 20, 30, 40), listOf(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin))
        assertEquals("a", shownSourceName(first))
        // With ydk 1, source a still shows the close frame; only source v depends on ydk 99.
        assertEquals(View.VISIBLE, first.view(R.id.fl_close)!!.visibility)
        assertEquals(1, events("oncall", "native", "n1"))

        native.hideAd()
        val second = newActivity()
        CMYSDK.showNative(second, "home")
        idle()
        assertNull(first.view(R.id.native_ad_container))
        assertEquals("a", shownSourceName(second))
    }

    @Test
    fun showNativeWithNoAdReadyLoadsInstead() {
        val activity = newActivity()
        CMYSDK.showNative(activity, "home")
        idle()
        CMYSDK.showNative(activity, "home")
        idle()
        // Across both calls, one shows the ad the setup left ready and the other, finding none
        // ready, loads n1.
        assertEquals(1, events("oncall", "native"))
        assertEquals(1, events("ready", "native", "n1"))
    }

    @Test
    fun closeButtonOfSourceVShowsOnlyWhenYdkIs99() {
        val activity = newActivity()
        for (ydk in listOf("1", "99")) {
            start(ydk, holder("v" to "n3"))
            CMYSDK.showNative(activity, "home")
            idle()
            shownNativeRoot(activity)
            assertEquals(ydk == "99", activity.view(R.id.fl_close)!!.visibility == View.VISIBLE)
            native.hideAd()
        }
    }

    @Test
    fun showNativeFromNamedSourceAndNothingForUnknownName() {
        val activity = newActivity()
        native.showAd(activity, "home", "z")
        idle(2000)
        // An unknown name shows nothing and leaves the current source at a.
        assertEquals("a", native.currAdSourceName)

        native.showAd(activity, "home", "b")
        // A named source shows after 1500 ms: nothing at 1499 ms, then the n2 ad one millisecond
        // later.
        idle(1499)
        assertEquals(0, events("oncall", "native"))
        idle(1)
        assertEquals(1, events("oncall", "native", "n2"))
        assertEquals("b", shownSourceName(activity))
    }

    @Test
    fun closeButtonAdClickAndHideAdEachHideAndReload() {
        val activity = newActivity()
        // Three ways to close: the close icon, a click on the ad view that reaches onAdClick, and
        // hideAd.
        val closes = listOf<() -> Unit>(
            { activity.view(R.id.iv_close)!!.performClick() },
            { (activity.view(R.id.native_ad_container) as ViewGroup).getChildAt(0).performClick() },
            { native.hideAd() }
        )
        closes.forEachIndexed { i, close ->
            CMYSDK.showNative(activity, "home")
            idle()
            val root = shownNativeRoot(activity)
            close()
            idle()
            assertEquals(View.GONE, root.visibility)
            assertEquals(View.GONE, activity.view(R.id.fl_close)!!.visibility)
            assertFalse(native.isShowNative)
            // Each close reloads n1 once, so after the close at index i the count is i + 1.
            assertEquals(i + 1, events("ready", "native", "n1"))
        }
    }

    @Test
    fun showFullScreenVideoUntilItClosesAndNoNativeAdUnlessYdkIs99() {
        val activity = newActivity()
        video.showAd(activity, "level_end")
        idle()
        assertEquals(1, events("oncall", "fullScreenVideo", "f1"))
        assertTrue(video.isShowVideo)
        video.showAd(activity, "level_end")
        idle()
        assertEquals(1, events("oncall", "fullScreenVideo", "f1"))
        // The shown video closes 1000 ms after showing. The close clears isShowVideo, and at ydk 1
        // it brings up no native ad.
        idle(1000)
        assertEquals(1, events("close", "fullScreenVideo", "f1"))
        assertEquals(2, events("ready", "fullScreenVideo", "f1"))
        assertFalse(video.isShowVideo)
        assertEquals(0, events("oncall", "native"))
    }

    @Test
    fun showFullScreenVideoFromNamedSourceAndNothingForUnknownName() {
        val activity = newActivity()
        video.showAd(activity, "level_end", "z")
        idle(2000)
        assertEquals(0, events("oncall", "fullScreenVideo"))

        video.showAd(activity, "level_end", "b")
        idle(1500)
        assertEquals(1, events("oncall", "fullScreenVideo", "f2"))
    }

    @Test
    fun nativeAdShowsAfterVideoClosesWhenYdkIs99() {
        start(ydk = "99")
        val activity = newActivity()
        video.showAd(activity, "level_end")
        idle(1000)
        shownNativeRoot(activity)
        assertEquals(1, events("oncall", "native", "n1"))
        assertEquals("afterShowFullVideo", native.adPoint)
    }

    @Test
    fun failedLoadTriesEachSourceOnceThenVideoFallsBackToNativeAd() {
        val activity = newActivity()
        // A video is shown and closed in this activity first, and the later native fallback is
        // expected in the same activity. The log is then cleared so only the restart's events
        // count.
        video.showAd(activity, "level_end")
        idle(1000)
        ShadowLog.clear()

        // Native: a fails on its blank posId and b loads, giving one failure. Video: a, b and c
        // each fail once with no second round, and at ydk 99 the native ad n2 shows instead.
        start("99", holder("a" to "", "b" to "n2"), holder("a" to "", "b" to "", "c" to ""))
        assertEquals("b", native.currAdSourceName)
        assertEquals(1, events("failed", "native"))
        assertEquals(3, events("failed", "fullScreenVideo"))
        assertEquals(1, events("oncall", "native", "n2"))
        assertEquals("b", shownSourceName(activity))
    }

    @Test
    fun modelETriesNoOtherSource() {
        // With model e, a failed first source is not followed by b.
        start(nativeHolder = holder("a" to "", "b" to "n2", model = "e"))
        assertEquals("a", native.currAdSourceName)
        assertEquals(0, events("ready", "native"))
    }

    @Test
    fun timedShowsRunAfterInitAndAgainAfterEachClose() {
        // Trace: the video shows 1000 ms after init and closes at 2000. Hiding the native ad at
        // 1000 brings it back at 2000, and the video's close brings the video back at 3000.
        start(nativeHolder = holder("a" to "n1", time = 1), videoHolder = holder("a" to "f1", time = 1))
        val activity = newActivity()
        CMYSDK.showNative(activity, "home")
        idle(1000)
        assertEquals(1, events("show", "fullScreenVideo"))
        native.hideAd()
        idle(1000)
        shownNativeRoot(activity)
        assertEquals(2, events("oncall", "native"))
        idle(1000)
        assertEquals(2, events("show", "fullScreenVideo"))
    }

    @Test
    fun nothingScheduledWithTimeZeroOrScheduleOff() {
        // Native has time 1 but scheduling off, and video keeps time 0, so neither shows in 5000
        // ms.
        start(nativeHolder = holder("a" to "n1", time = 1, start = false))
        idle(5000)
        assertEquals(0, events("show", "native") + events("show", "fullScreenVideo"))
    }
}
