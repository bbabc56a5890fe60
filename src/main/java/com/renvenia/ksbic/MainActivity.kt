/*
 * Shows a remote web page in a WebView inside a single activity, or a fallback layout when neither
 * the mobile nor the Wi-Fi network reports a connection. onCreate inflates the binding, runs the
 * connectivity check, starts the page load and then configures the WebView. The reload button
 * restarts the activity so that the check runs again. After each page load, injected JavaScript
 * removes two page elements. The Back key steps back through the WebView history before it closes
 * the activity.
 */
package com.renvenia.ksbic

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.renvenia.ksbic.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {
    var backPressedTime: Long=0
    /**
     * Assigned first in onCreate, and both noInterNetConnection and onKeyDown read it.
     */
    lateinit var mainBinding: ActivityMainBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
       mainBinding=ActivityMainBinding.inflate(layoutInflater)
        setContentView(mainBinding.root)
        // Runs after setContentView because it reads the binding's views.
        noInterNetConnection()
        mainBinding.webView.loadUrl("https://ksbic.in/app")
        mainBinding.reload.setOnClickListener(View.OnClickListener {
            // Finishing and starting a fresh instance reruns onCreate, so connectivity is checked
            // again and the page reloads from scratch.
            finish();
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
        })

        mainBinding.webView.settings.setAppCachePath(applicationContext.filesDir.absolutePath + "/cache")
        // Cached resources are used even if they are stale, and the network is used only on a
        // cache miss.
        mainBinding.webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        mainBinding.webView.settings.loadsImagesAutomatically = true
        mainBinding.webView.settings.javaScriptEnabled = true
        mainBinding.webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        mainBinding.webView.webViewClient = WebViewClient()
        mainBinding.webView.settings.useWideViewPort = true
        mainBinding.webView.settings.loadWithOverviewMode = true
        mainBinding.webView.settings.setSupportZoom(true)
        mainBinding.webView.settings.builtInZoomControls = true
        mainBinding.webView.settings.displayZoomControls = false
        mainBinding.webView.settings.loadsImagesAutomatically = true
        mainBinding.webView.settings.javaScriptEnabled = true
        mainBinding.webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        mainBinding.webView.webViewClient = WebViewClient()
        // Replaces the plain clients set above; any WebViewClient keeps link navigation inside
        // this WebView rather than passing it to a browser.
        mainBinding.webView.webViewClient = object : WebViewClient() {
            // Fires after every finished load, including navigation within the site, so the
            // elements are removed on each page.
            override fun onPageFinished(view: WebView, url: String) {
                // Hide the site's logo and footer inside the app
                mainBinding.webView.loadUrl("javascript:(function() { var head = document.getElementsByClassName('logo')[0];"
                        + "head.parentNode.removeChild(head);" + "})()")
                // Only the first element with the class is removed; if none exists, the script
                // throws inside the page and nothing changes.
                mainBinding.webView.loadUrl("javascript:(function() { var head = document.getElementsByClassName('main-footer')[0];"
                        + "head.parentNode.removeChild(head);" + "})()")
            }
        }
    }

    /**
     * Missing network info is treated as disconnected through the null-safe comparison with true.
     */
    private fun noInterNetConnection() {
        val connMgr =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val mobilData =
            connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        val wifi =
            connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        // Mobile is checked first, but a connected Wi-Fi network gives the same visible result.
        if (mobilData?.isConnected == true) {
            mainBinding.webView.visibility = View.VISIBLE
            mainBinding.webView.visibility = View.VISIBLE
            mainBinding.relativeLayout.visibility = View.GONE
        } else if (wifi?.isConnected == true) {
            mainBinding.webView.visibility = View.VISIBLE
            mainBinding.relativeLayout.visibility = View.GONE
        } else {
            mainBinding.webView.visibility = View.GONE
            mainBinding.relativeLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Returning true for Back consumes the key, so the default back handling does not also finish
     * the activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event!!.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                  if (mainBinding.webView.canGoBack()) {
                     mainBinding.webView.goBack()
                    } else {
                        // Reached only when the WebView has no history left to go back to.
                        Toast.makeText(this, "Application closing", Toast.LENGTH_SHORT).show()
                      finish()
                   }
                    return true
                }
            }
        }
        // Keys other than Back get the default handling.
        return super.onKeyDown(keyCode, event)
    }

}
