/*
 * Hosts a WebView that loads the URL passed in LAUNCH_URL, with a back button, an optional title
 * and a file-picker bridge. start builds the launch intent, and onCreate sets up the headers,
 * configures the WebView and loads the first page. Every load, whether the first page or a clicked
 * link, goes through checkURL to decide whether the api-key and device-key headers are attached. A
 * page's file input opens a content chooser, and its result returns through onActivityResult to
 * the stored callback. Back steps through WebView history before leaving.
 */
package com.synenex.dudustory.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.synenex.dudustory.R
import com.synenex.dudustory.utils.ChannelUtil
import com.synenex.dudustory.utils.DeviceUtils
import java.net.URL
import kotterknife.bindView

class WebActivity : BaseActivity() {
    var mUrl : String? = null
    var mContext : Context? = null

    val mWebView : WebView by bindView(R.id.webview)
    val titleView : TextView by bindView(R.id.title)
    var mBack : ImageView? = null

    /**
     * Pending file-chooser callbacks: the single-Uri one comes from openFileChooser and the array
     * one from onShowFileChooser. Both are cleared once a result arrives.
     */
    var mUploadMessage: ValueCallback<Uri>? = null
    var mUploadMessages : ValueCallback<Array<Uri>>? = null
    val FILECHOOSER_RESULTCODE = 1
    /**
     * Filled once in onCreate and reused for every load to an approved host.
     */
    val header = HashMap<String, String>()

    companion object {
        val LAUNCH_URL = "LAUNCH_URL"
        val PARAM_TITLE = "PARAM_TITLE"

        fun start(context: Context, url: String) {
            start(context, url, "")
        }

        fun start(context: Context?, url: String, title: String) {
            if (context == null) {
                return
            }
            val intent = Intent(context, WebActivity::class.java)

            intent.putExtra(LAUNCH_URL, url)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
            // Android throws.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            intent.putExtra(PARAM_TITLE, title)
            context.startActivity(intent)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // A cancelled pick or missing data yields null, and both callbacks receive that null
            // as is, so the page's file input is released.
            val result = if (intent == null || resultCode != Activity.RESULT_OK) null else intent.data
            if (mUploadMessage != null) {
                mUploadMessage?.onReceiveValue(result)
            }
            if (mUploadMessages != null) {
                mUploadMessages?.onReceiveValue(if (result == null) null else arrayOf<Uri>(result))
            }
            // Clearing both callbacks keeps a later chooser result from reaching a callback the
            // WebView has already consumed.
            mUploadMessage = null
            mUploadMessages = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        header.put("api-key",ChannelUtil.getAPIKEY())
        header.put("device-key", DeviceUtils.getDeviceId(this))
        mUrl = intent.getStringExtra(LAUNCH_URL)
        setContentView(R.layout.activity_web)

        mBack = findViewById(R.id.back) as ImageView
        mBack?.setOnClickListener({
            finish()
        })
        val titleText = intent.extras.getString(PARAM_TITLE)
        if (!TextUtils.isEmpty(titleText)) {
            titleView.text = titleText
        }

        val settings = mWebView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false)
        }
        mWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning true after loading by hand stops the WebView from also loading the
                // link itself without headers. A link to any other site gets an empty header map.
                view.loadUrl(url, if (checkURL(url)) header else HashMap<String, String>())
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // A title passed in PARAM_TITLE takes priority, and the page title is used only
                // when none was given.
                if (TextUtils.isEmpty(titleView.text)) {
                    titleView.text = view?.title
                }
            }
        }

        // Downloads go to whatever app handles ACTION_VIEW for the URL, instead of being saved by
        // the WebView; with no such app nothing happens.
        mWebView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            try {
                startActivity(i)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
        mWebView.webChromeClient = object : WebChromeClient() {

            // Legacy file chooser callback, hidden in WebChromeClient's public API
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "image/*"
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE)
            }

            // Returning true tells the WebView that this client will call uploadMsgs, which
            // onActivityResult does later.
            override fun onShowFileChooser(webView: WebView, uploadMsgs: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                mUploadMessages = uploadMsgs
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "image/*"
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE)

                return true
            }
        }
        // The first page follows the same header rule as in-page navigation.
        mWebView.loadUrl(mUrl, if (checkURL(mUrl)) header else HashMap<String, String>())


    }


    // Only the app's own hosts receive the api-key and device-key headers
    private fun checkURL(urlString: String?): Boolean {
        try {
            // A null, relative or malformed string makes the URL constructor throw, so the catch
            // returns false and no headers are sent.
            val url = URL(urlString)
            val host = url.host
            // A host matches a domain exactly or as a subdomain. For alpha-host.example,
            // api.alpha-host.example matches, but xalpha-host.example does not, because the dot is
            // required.
            fun matches(domain: String) = host == domain || host.endsWith(".$domain")
            return matches("alpha-host.example") || matches("beta-host.example") ||
                    matches("gamma-host.example") || matches("delta-host.example")
        } catch (e: Exception) {
            return false
        }

    }

    override fun onBackPressed() {
        // Back first walks the WebView history, and only on the first page does it close the
        // activity.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
