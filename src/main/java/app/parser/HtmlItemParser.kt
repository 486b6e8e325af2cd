package app.parser

import android.content.Context
import app.download2.NetUtils
import app.download2.UrlRuleStore
import app.res.StringDecryptor
import markup.HtmlParser
import model.MediaItem2
import network.HttpClient
import y8.r_2
import y8.z_2
import org.json.JSONObject

class HtmlItemParser : BaseParser() {

    fun parseHtmlItems(context: Context?, title: String?, fatherUrl: String, html: String): ArrayList<MediaItem2> {
        val items = ArrayList<MediaItem2>()

        try {
            val doc = HtmlParser.parse(html)
            val videoFormat = extractField(context, doc, StringDecryptor.decrypt("", ""))
            val videoDuration = extractField(context, doc, StringDecryptor.decrypt("", ""))

            val duration = if (videoDuration!!.isNotEmpty()) parseTimestamp(videoDuration) else 0

            val videoId = Regex(StringDecryptor.decrypt("", "")).find(fatherUrl)?.value!!

            val postReq = r_2.a_2()
                .a(StringDecryptor.decrypt("", ""), videoId.substring(1, videoId.length - 1)).b()

            val httpRequest = z_2.a_2()
                .k(StringDecryptor.decrypt("", ""))
                .i(postReq)
                .a(StringDecryptor.decrypt("", ""), UrlRuleStore.getUserAgent(context))
                .a(StringDecryptor.decrypt("", ""), fatherUrl)
                .b()

            val response = HttpClient.getInstance().a(httpRequest).c()

            try {
                if (response.t()) {
                    val streamEntries = JSONObject(response.a()?.l() ?: "").getJSONArray(StringDecryptor.decrypt("", ""))
                    for (i in 0 until streamEntries.length()) {
                        val streamEntry = streamEntries.getJSONObject(i)

                        val mediaItem = NetUtils.createDownloadTask(streamEntry.getString(StringDecryptor.decrypt("", "")), fatherUrl, title,
                            MediaItem2.parseQuality(streamEntry.getString(StringDecryptor.decrypt("", ""))), duration, videoFormat)
                        mediaItem.userAgent = UrlRuleStore.getUserAgent(context)

                        items.add(mediaItem)
                    }
                }
            } finally {
                response.close()
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }

        return items
    }

}
