/*
 * Shows a web page whose title and URL come from intent extras, with keys taken from model. A
 * progress bar follows the loading: it is shown while progress is below 100, updated on each
 * callback, and hidden at 100.
 */
package a.jck.sparr.swipegestureslauncher.activities

import a.jck.sparr.swipegestureslauncher.free.R
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : BaseRxActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        val webTitle = intent.getStringExtra(model.keyWebTitle)
        title = webTitle

        // For example, progress 40 while the bar is GONE makes it visible with value 40, and a
        // later 100 sets the value and hides it again. A second load therefore brings the bar
        // back.
        webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The progress meter will automatically disappear when we reach 100%
                if (newProgress < 100 && wvProgressBar.visibility == ProgressBar.GONE) {
                    wvProgressBar.visibility = ProgressBar.VISIBLE
                }
                wvProgressBar.progress = newProgress
                if (newProgress == 100) {
                    wvProgressBar.visibility = ProgressBar.GONE
                }
            }
        }

        val webURL = intent.getStringExtra(model.keyWebContent)

        // The chrome client is set before loading, so the first progress callbacks of this load
        // reach it.
        webview.loadUrl(webURL)
    }
}
