/*
 * Robolectric tests that drive MainActivity through its binding: launch loads the site with
 * JavaScript on, and connectivity decides whether the web view or the offline panel shows. They
 * also check that reload finishes and restarts the activity, that a finished page runs two removal
 * scripts, and that back walks history before closing. Each test builds a fresh activity with
 * start(), and the script test swaps in a shadow that records loaded URLs.
 */
package com.renvenia.ksbic

import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * setup() runs the activity through create, start and resume, so each test sees the state left
     * by its launch code.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun launchLoadsTheSiteInTheWebView() {
        val webView = start().mainBinding.webView
        assertEquals(View.VISIBLE, webView.visibility)
        assertTrue(webView.settings.javaScriptEnabled)
        assertEquals("https://ksbic.in/app", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun offlinePanelShowsUnlessMobileOrWifiIsConnected() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        // Three cases: both down, only mobile, only wifi. The expectation is the OR of the flags,
        // so only the first case shows the offline panel. Status is set before start() so the
        // activity sees it while launching.
        for ((mobile, wifi) in listOf(false to false, true to false, false to true)) {
            shadowOf(connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)).setConnectionStatus(mobile)
            shadowOf(connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(wifi)
            val binding = start().mainBinding
            assertEquals(mobile || wifi, binding.webView.visibility == View.VISIBLE)
            assertEquals(mobile || wifi, binding.relativeLayout.visibility == View.GONE)
        }
    }

    @Test
    fun reloadRestartsTheActivity() {
        val activity = start()
        activity.mainBinding.reload.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    /**
     * Overrides loadUrl so each call is only appended to urls, letting the test read every script
     * in order.
     */
    @Implements(WebView::class)
    class LoadedUrls : ShadowWebView() {
        val urls = mutableListOf<String>()

        @Implementation
        override fun loadUrl(url: String) {
            urls += url
        }
    }

    @Test
    @Config(shadows = [LoadedUrls::class])
    fun finishedPageLosesTheLogoAndFooter() {
        val webView = start().mainBinding.webView
        // clear() drops URLs loaded during launch, leaving only those from onPageFinished.
        val urls = (shadowOf(webView) as LoadedUrls).urls.apply { clear() }
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://ksbic.in/app")
        // Exactly two scripts, logo then main-footer, each removing the first element with that
        // class.
        assertEquals(listOf("logo", "main-footer").map {
            "javascript:(function() { var head = document.getElementsByClassName('$it')[0];head.parentNode.removeChild(head);})()"
        }, urls)
    }

    @Test
    fun backStepsThroughHistoryThenCloses() {
        val activity = start()
        val webView = shadowOf(activity.mainBinding.webView)
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // With history, back calls goBack once and keeps the activity open.
        webView.setCanGoBack(true)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals(1, webView.goBackInvocations)
        assertFalse(activity.isFinishing)
        // Without history, back shows the toast and finishes.
        webView.setCanGoBack(false)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals("Application closing", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        // Keys other than back are not handled, so onKeyDown returns false.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
    }
}
