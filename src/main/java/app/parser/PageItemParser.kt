/*
 * Builds download tasks from a page's HTML in up to three stages. It first cuts out the JSON
 * arrays that follow a marker, using the request id to choose which array's entries to keep. If
 * none of them gave a download task, it parses one JSON object after a second marker, which may
 * hold an embedded JSON document or an XML address. If an XML address was found, that XML is
 * fetched and its matching elements are added. Every item then gets the same referer and user
 * agent. Nothing here catches exceptions, so JSON, number and network errors reach the caller.
 */
package app.parser

import android.content.Context
import app.download2.NetUtils
import app.download2.UrlRuleStore
import app.res.StringDecryptor
import app.model.MediaItem2
import app.net.HttpClient
import okhttp3.Request
import java.io.StringReader
import java.net.URLDecoder
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import kotlin.math.sqrt
import org.json.JSONArray
import org.json.JSONObject
import org.w3c.dom.Element
import org.xml.sax.InputSource

class PageItemParser {

    /**
     * Parses the first capture group as hexadecimal and returns that character, so "41" gives 65,
     * which is 'A'. A group that is not valid hex is kept and gets a decrypted prefix instead.
     */
    private fun decodeChar(matchResult: MatchResult): CharSequence {
        var group = matchResult.groupValues[1]
        try {
            group = group.toInt(16).toChar().toString()
        } catch (e: Exception) {
            group = StringDecryptor.decrypt("", "") + group
        }

        return group
    }

    fun unescapeText(input: String): String {
        // Each match of the decrypted pattern is replaced with what decodeChar returns for it.
        return Regex(StringDecryptor.decrypt("", "")).replace(input, transform = this::decodeChar)
    }

    fun extractRequestId(requestUrl: String): String {
        val equalIndex = requestUrl.indexOf(StringDecryptor.decrypt("", ""))
        // A marker found at index 0 is treated as absent.
        return if (equalIndex > 0) {
            // The id starts 15 characters after the start of the marker and runs to the next end
            // string. With the marker at 10, it starts at 25. If no end string follows, indexOf
            // gives -1 and substring throws.
            requestUrl.substring(equalIndex + 15, requestUrl.indexOf(StringDecryptor.decrypt("", ""), equalIndex + 15))
        } else {
            StringDecryptor.decrypt("", "")
        }
    }

    fun parseItems(context: Context, title: String, fatherUrl: String, html: String, requestUrl: String): ArrayList<MediaItem2> {
        val items = ArrayList<MediaItem2>()

        // startPos is the scan cursor, startBracket is where the current array starts, and
        // bracketCount is its nesting depth, with 0 meaning no array is open.
        var startPos = 0
        var startBracket = 0
        var bracketCount = 0

        val preSearchStr = StringDecryptor.decrypt("", "")

        // Set only by download tasks from the first stage. It decides whether the fallback object
        // is parsed.
        var srcFind = false
        val curId = extractRequestId(requestUrl)

        var xmlUrl = ""
        var fullTitle = ""

        var pageTitle = ""
        // DOT_MATCHES_ALL lets the match span line breaks. When there is no match, the title that
        // was passed in is unescaped instead.
        val h3Matcher = Regex(StringDecryptor.decrypt("", ""), RegexOption.DOT_MATCHES_ALL).find(html)
        if (h3Matcher != null) {
            pageTitle = unescapeText(h3Matcher.groupValues[1])
        } else {
            pageTitle = unescapeText(title)
        }

        // Cut out each JSON array that follows the marker by counting brackets until it closes
        while (startPos < html.length) {
            if (bracketCount == 0) {
                startPos = html.indexOf(preSearchStr, startPos)
                if (startPos < 0) break

                // The last character of the marker is taken to be the array's opening '['. That is
                // why the depth starts at 1. For an 8-character marker at 100, the array starts at
                // 107 and scanning resumes at 108.
                startBracket = startPos + preSearchStr.length - 1
                startPos += preSearchStr.length

                bracketCount = 1
            }

            if (html[startPos] == '[')
                bracketCount++
            else if (html[startPos] == ']')
                bracketCount--
            startPos++

            if (bracketCount == 0) {
                // startPos is already past the closing ']', so the substring includes both
                // brackets.
                var targetStr = html.substring(startBracket, startPos)

                val videoObj = JSONArray(targetStr)

                // When the first element's field contains the request id, entries kept from
                // earlier arrays are thrown away. This array's entries replace them.
                if (videoObj.length() > 0) {
                    targetStr = videoObj.getJSONObject(0).optString(StringDecryptor.decrypt("", ""))
                    if (targetStr.indexOf(curId) >= 0) {
                        items.clear()
                    }
                }

                // Once items holds entries, later arrays are skipped unless their first element
                // names the request id.
                if (items.isNotEmpty()) {
                    continue
                }

                // A single element with a formats object is handled on its own. Every format whose
                // type matches is added.
                if (videoObj.length() == 1 && videoObj.getJSONObject(0).has(StringDecryptor.decrypt("", ""))) {
                    fullTitle = videoObj.getJSONObject(0).getString(StringDecryptor.decrypt("", ""))

                    val formatsObj = videoObj.getJSONObject(0).getJSONObject(StringDecryptor.decrypt("", ""))
                    val duration = formatsObj.optInt(StringDecryptor.decrypt("", ""))

                    val formatsArr = formatsObj.getJSONArray(StringDecryptor.decrypt("", ""))
                    for (k in 0 until formatsArr.length()) {
                        if (formatsArr.getJSONObject(k).getString(StringDecryptor.decrypt("", "")).equals(StringDecryptor.decrypt("", ""))) {
                            val videoUrl: String = formatsArr.getJSONObject(k).getString(StringDecryptor.decrypt("", ""))
                            var videoHeight = 0

                            val matcher = Regex(StringDecryptor.decrypt("", "")).find(videoUrl)
                            if (matcher != null) {
                                // Takes the height from a number in the URL, or 480 when there is
                                // none. A capture group that is not numeric throws.
                                videoHeight = matcher.groupValues[1].toInt()
                            } else {
                                videoHeight = 480
                            }

                            items.add(NetUtils.createDownloadTask(videoUrl, fatherUrl, pageTitle, videoHeight, duration, fullTitle))
                            srcFind = true
                        }
                    }
                } else {
                    // Otherwise each element is read in turn. fullTitle is overwritten by each
                    // one.
                    for (k in 0 until videoObj.length()) {
                        fullTitle = videoObj.getJSONObject(k).optString(StringDecryptor.decrypt("", ""))

                        if (videoObj.getJSONObject(k).has(StringDecryptor.decrypt("", ""))) {
                            val formatsObj = videoObj.getJSONObject(k).getJSONObject(StringDecryptor.decrypt("", "")).getJSONArray(StringDecryptor.decrypt("", ""))

                            var maxQuality = -1

                            for (n in 0 until formatsObj.length()) {
                                if (formatsObj.getJSONObject(n).optString(StringDecryptor.decrypt("", "")).equals(StringDecryptor.decrypt("", ""))) {
                                    val formatQuality = formatsObj.getJSONObject(n).getInt(StringDecryptor.decrypt("", ""))
                                    // The comparison is strict, so on a tie the first format wins.
                                    // Qualities 360, 720 and 720 pick the first 720. A maximum
                                    // still at -1 means no format matched.
                                    if (formatQuality > maxQuality) {
                                        targetStr = formatsObj.getJSONObject(n).getString(StringDecryptor.decrypt("", ""))
                                        maxQuality = formatQuality
                                    }
                                }
                            }

                            if (maxQuality > -1) {
                                items.add(NetUtils.createDownloadTask(targetStr, fatherUrl, pageTitle, 0, 0, fullTitle))
                                srcFind = true
                            }
                        } else if (videoObj.getJSONObject(k).getString(StringDecryptor.decrypt("", "")).equals(StringDecryptor.decrypt("", ""))) {
                            // These entries do not set srcFind, so the fallback still runs after
                            // them.
                            items.add(NetUtils.createTask(fullTitle, fatherUrl, 3, StringDecryptor.decrypt("", ""), pageTitle))
                        }
                    }
                }
            }
        }

        if (!srcFind) {
            val mediaDefineStr = StringDecryptor.decrypt("", "")
            startPos = html.indexOf(mediaDefineStr)
            // As in the first stage, the marker's last character is taken as the opening '{', and
            // the depth starts at 1. A marker at index 0 is ignored.
            if (startPos > 0) {
                val jsonStart = startPos + mediaDefineStr.length - 1
                var matchPos = startPos + mediaDefineStr.length

                // Find the closing brace of the JSON object that follows the marker
                startBracket = 1
                while (true) {
                    // If the text ends before the braces balance, nothing is parsed.
                    if (matchPos >= html.length)
                        break

                    if (html[matchPos] == '{') {
                        startBracket++
                    }
                    else if (html[matchPos] == '}') {
                        startBracket--
                    }
                    matchPos++

                    if (startBracket == 0) {
                        val targetStr = html.substring(jsonStart, matchPos)

                        val videoObj = JSONObject(targetStr)
                        val urlSrc = videoObj.getJSONObject(StringDecryptor.decrypt("", "")).getJSONArray(StringDecryptor.decrypt("", ""))

                        for (i in 0 until urlSrc.length()) {
                            val aQuality = urlSrc.getJSONObject(i)

                            if (aQuality.optString(StringDecryptor.decrypt("", "")).equals(StringDecryptor.decrypt("", ""))) {
                                // The entry carries another JSON document as a string
                                val stateStr = aQuality.getJSONObject(StringDecryptor.decrypt("", "")).getString(StringDecryptor.decrypt("", ""))
                                // The string field is parsed as a second JSON document.
                                val stateObj = JSONObject(stateStr).getJSONObject(StringDecryptor.decrypt("", ""))

                                val keys = stateObj.keys()
                                while (keys.hasNext()) {
                                    val key = keys.next()
                                    if (stateObj.get(key) is JSONObject && stateObj.getJSONObject(key).has(StringDecryptor.decrypt("", ""))) {
                                        val aFormat = stateObj.getJSONObject(key).getJSONObject(StringDecryptor.decrypt("", ""))
                                        fullTitle = stateObj.getJSONObject(key).optString(StringDecryptor.decrypt("", ""))

                                        val duration = aFormat.optInt(StringDecryptor.decrypt("", ""))
                                        val fQuality = aFormat.getJSONArray(StringDecryptor.decrypt("", ""))

                                        // The list is cleared for each matching key, so only the
                                        // last such key's formats remain. This also removes any
                                        // tasks kept from the first stage.
                                        items.clear()

                                        for (m in 0 until fQuality.length()) {
                                            if (fQuality.getJSONObject(m).getString(StringDecryptor.decrypt("", "")) == StringDecryptor.decrypt("", "")) {
                                                val videoUrl = fQuality.getJSONObject(m).getString(StringDecryptor.decrypt("", ""))
                                                var videoHeight = 0

                                                val matcher = Regex(StringDecryptor.decrypt("", "")).find(videoUrl)
                                                if (matcher != null) {
                                                    videoHeight = matcher.groupValues[1].toInt()
                                                } else {
                                                    videoHeight = 480
                                                }

                                                items.add(NetUtils.createDownloadTask(videoUrl, fatherUrl, pageTitle, videoHeight, duration, fullTitle))
                                            }
                                        }
                                    }
                                }
                            } else if (aQuality.optString(StringDecryptor.decrypt("", "")) == StringDecryptor.decrypt("", "")
                                || aQuality.optString(StringDecryptor.decrypt("", "")) == StringDecryptor.decrypt("", "")) {
                                // A later matching entry overwrites xmlUrl. For the first kind of
                                // entry, the break stops scanning the remaining entries.
                                xmlUrl = aQuality.getJSONObject(StringDecryptor.decrypt("", "")).getString(StringDecryptor.decrypt("", ""))
                                if (aQuality.optString(StringDecryptor.decrypt("", "")) == StringDecryptor.decrypt("", "")) {
                                    break
                                }
                            }
                        }
                        // Only the first balanced object after the marker is used, whatever it
                        // contains.
                        break
                    }
                }
            }
        }

        // Runs whenever an address was found. Its items are added to those already collected.
        if (xmlUrl.isNotEmpty()) {
            val request = Request.Builder()
                .url(xmlUrl)
                .addHeader(StringDecryptor.decrypt("", ""), UrlRuleStore.getUserAgent(context)).build()
            // execute blocks the calling thread until the response arrives.
            val xmlResponse = HttpClient.getInstance().newCall(request).execute()
            try {
                if (xmlResponse.isSuccessful) {
                    val docFactory = DocumentBuilderFactory.newInstance()
                    try {
                        // These are the standard SAX features for external general and parameter
                        // entities. A parser that rejects them throws
                        // ParserConfigurationException, and parsing then goes on with its
                        // defaults.
                        docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                        docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
                    } catch (ex: ParserConfigurationException) {
                        // the parser does not support these features
                    }
                    val docBuilder = docFactory.newDocumentBuilder()
                    val doc = docBuilder.parse(InputSource(StringReader(xmlResponse.body?.string())))

                    val tagList = doc.documentElement.getElementsByTagName(StringDecryptor.decrypt("", ""))
                    for (i in 0 until tagList.length) {
                        // getElementsByTagName returns only elements, so this cast holds.
                        val tagNode = tagList.item(i) as Element
                        if (tagNode.getAttribute(StringDecryptor.decrypt("", "")) == StringDecryptor.decrypt("", "")) {
                            val mediaUrl = URLDecoder.decode(tagNode.getAttribute(StringDecryptor.decrypt("", "")), StringDecryptor.decrypt("", ""))

                            // The fallback is 360. Otherwise it is the square root of a numeric
                            // attribute, cut to an integer, so 921600 gives 960. A missing or
                            // non-numeric attribute throws NumberFormatException, which is
                            // ignored, and 360 stays.
                            var videoWidth = 360
                            try {
                                videoWidth = sqrt(tagNode.getAttribute(StringDecryptor.decrypt("", "")).toDouble()).toInt()
                            } catch (ex: Exception) {
                            }

                            items.add(NetUtils.createDownloadTask(mediaUrl, fatherUrl, pageTitle, videoWidth, 0, fullTitle))
                        }
                    }
                }
            } finally {
                // The response is closed even when XML parsing throws.
                xmlResponse.close()
            }
        }

        // The referer and user agent on every item from all stages are overwritten, including the
        // tasks made by createTask.
        for (i in 0 until items.size) {
            items[i].referer = StringDecryptor.decrypt("", "")
            items[i].userAgent = UrlRuleStore.getUserAgent(context)
        }
        return items
    }

}
