package splash

import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.download.DownloadHelper
import app.res.StringIds
import tabs.HostActivity
import video.downloader.videodownloader.app.BrowserApp

/**
 * The menus of a long-pressed link or image in a browser tab.
 */
object LinkMenu {

    /** Link: open it in a new tab, copy it, or share it. */
    @JvmStatic
    fun showLinkMenu(host: HostActivity, url: String) {
        val items = arrayOf<CharSequence>(
            host.getString(StringIds.openInNewTab),
            host.getString(StringIds.copyLink),
            host.getString(StringIds.shareLink)
        )
        AlertDialog.Builder(host)
            .setTitle(url)
            .setItems(items) { _, which ->
                when (which) {
                    0 -> host.loadUrl(url, true)
                    1 -> copyLink(host, url)
                    else -> host.shareUrl("", url)
                }
            }
            .show()
    }

    /** Image (maybe inside a link): open the image in a new tab, download it, or copy the link. */
    @JvmStatic
    fun showImageMenu(host: HostActivity, url: String, imageUrl: String, webView: WebView) {
        val items = arrayOf<CharSequence>(
            host.getString(StringIds.openImage),
            host.getString(StringIds.downloadImage),
            host.getString(StringIds.copyLink)
        )
        AlertDialog.Builder(host)
            .setTitle(imageUrl)
            .setItems(items) { _, which ->
                when (which) {
                    0 -> host.loadUrl(imageUrl, true)
                    1 -> DownloadHelper.download(host, imageUrl, webView.url ?: url, "")
                    else -> copyLink(host, url)
                }
            }
            .show()
    }

    private fun copyLink(host: HostActivity, url: String) {
        BrowserApp.copyToClipboard(host, url)
        Toast.makeText(host, host.getString(StringIds.linkCopied), Toast.LENGTH_SHORT).show()
    }
}
