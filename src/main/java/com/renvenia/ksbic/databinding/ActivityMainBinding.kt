package com.renvenia.ksbic.databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.RelativeLayout
import com.renvenia.ksbic.R

// Written by hand in place of the class that Android's view binding generates from activity_main.xml.
class ActivityMainBinding(val root: View) {
    /**
     * The non-null assertion fails fast when activity_main lacks this id, instead of leaving a
     * null view to fail later.
     */
    val webView: WebView = root.findViewById<WebView>(R.id.webView)!!
    val relativeLayout: RelativeLayout = root.findViewById<RelativeLayout>(R.id.relativeLayout)!!
    val reload: Button = root.findViewById<Button>(R.id.reload)!!

    companion object {
        /**
         * Inflated with no parent and not attached, so the caller must set the root as the content
         * view.
         */
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false))
    }
}
