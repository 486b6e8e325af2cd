/*
 * Reads two fields from the page HTML through BaseParser's extractField, takes an id from the page
 * URL, posts it as a form to a fixed endpoint, and turns each entry of a JSON array in the reply
 * into a MediaItem2. Every failure along the way is caught and printed, and the items added up to
 * that point are returned, which may be none.
 */
package app.parser

import android.content.Context
import app.download2.NetUtils
import app.download2.UrlRuleStore
import app.res.StringDecryptor
import org.jsoup.Jsoup
import model.MediaItem2
import network.HttpClient
import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONObject

class HtmlItemParser : BaseParser() {

    fun parseHtmlItems(context: Context?, title: String?, fatherUrl: String, html: String): ArrayList<MediaItem2> {
        val items = ArrayList<MediaItem2>()

        try {
            val doc = Jsoup.parse(html)
            val videoFormat = extractField(context, doc, StringDecryptor.decrypt("", ""))
            val videoDuration = extractField(context, doc, StringDecryptor.decrypt("", ""))

            // If extractField returned null, the !! throws and the outer catch returns an empty
            // list. An empty value gives a duration of 0.
            val duration = if (videoDuration!!.isNotEmpty()) parseTimestamp(videoDuration) else 0

            // A URL the pattern does not match makes the !! throw, which also ends in an empty
            // list.
            val videoId = Regex(StringDecryptor.decrypt("", "")).find(fatherUrl)?.value!!

            val postReq = FormBody.Builder()
                .add(StringDecryptor.decrypt("", ""), videoId.substring(1, videoId.length - 1)).build()

            val httpRequest = Request.Builder()
                .url(StringDecryptor.decrypt("", ""))
                .post(postReq)
                .addHeader(StringDecryptor.decrypt("", ""), UrlRuleStore.getUserAgent(context))
                .addHeader(StringDecryptor.decrypt("", ""), fatherUrl)
                .build()

            val response = HttpClient.getInstance().newCall(httpRequest).execute()

            try {
                if (response.isSuccessful) {
                    // A missing body becomes an empty string, and JSONObject throws on it, so
                    // nothing is added.
                    val streamEntries = JSONObject(response.body?.string() ?: "").getJSONArray(StringDecryptor.decrypt("", ""))
                    for (i in 0 until streamEntries.length()) {
                        val streamEntry = streamEntries.getJSONObject(i)

                        val mediaItem = NetUtils.createDownloadTask(streamEntry.getString(StringDecryptor.decrypt("", "")), fatherUrl, title,
                            MediaItem2.parseQuality(streamEntry.getString(StringDecryptor.decrypt("", ""))), duration, videoFormat)
                        mediaItem.userAgent = UrlRuleStore.getUserAgent(context)

                        items.add(mediaItem)
                    }
                }
            } finally {
                // The response is closed before any parse error reaches the outer catch.
                response.close()
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }

        return items
    }

}
