/*
 * Shows the data page in a full-screen web view with JavaScript on and a fixed user agent, with
 * the stored request token appended as the rt query parameter. Any download is handed to another
 * app via ACTION_VIEW. ManageDataFragment opens this activity from its download row, and it
 * requires both the login check and the passcode check.
 */
package com.welsavik.ui.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.webkit.DownloadListener
import android.webkit.WebViewClient

import com.welsavik.R
import com.welsavik.common.ui.widget.WebView
import com.welsavik.ui.common.base.BaseActivity

class SettingsWebViewActivity: BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val myView = inflater.inflate(R.layout.settings_webview_layout, null)
        setContentView(myView)


        myView.findViewById<WebView>(R.id.webView)!!.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps navigation inside this WebView rather than an outside
        // browser.
        myView.findViewById<WebView>(R.id.webView)!!.webViewClient = WebViewClient()

        // Read once in onCreate, so a token that changes later is only used after the activity is
        // created again.
        val rt = preferences.requestToken
        myView.findViewById<WebView>(R.id.webView)!!.settings.userAgentString = "Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19"
        myView.findViewById<WebView>(R.id.webView)!!.loadUrl("https://www.company.example/settings/mydata?rt=$rt")
        // Only url is used; the other listener parameters are ignored, and the file opens in
        // whatever app handles the URL.
        myView.findViewById<WebView>(R.id.webView)!!.setDownloadListener(DownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->

            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        })



    }

    override fun shouldCheckLogin(): Boolean {
        return true
    }

    override fun shouldCheckPasscode(): Boolean {
        return true
    }
}
