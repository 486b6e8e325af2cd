/*
 * Reads a JSON block held in one page element and turns it into at most one download task with a
 * fixed height of 720. The title prefers a field extracted from the document over the JSON value.
 * The submitter falls back to defaultTitle. A missing nested key or bad JSON throws, and the empty
 * list is returned.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import app.download2.NetUtils;
import org.jsoup.Jsoup;
import app.media.DownloadTask;
import app.res.StringDecryptor;

public class JsonMetaSource extends BaseParser {
	
	public ArrayList<DownloadTask> parse(final Context context, final String defaultTitle, final String url, final String html) {		
		final ArrayList<DownloadTask> results = new ArrayList<DownloadTask>();
		
		final Document document = Jsoup.parse(html);
		final String scriptLdJSON = extractField(context, document, StringDecryptor.decrypt("", ""));
		final Element element = document.l0(StringDecryptor.decrypt("", ""));
		if (element != null) {
			// The JSON text is taken from the element's first child node.
			final String json = element.k(0).toString();
			try {
				final JSONObject response = new JSONObject(json);
				/* Video Duration */
				final int duration = (int) (response.optDouble(StringDecryptor.decrypt("", "")) * 1000);
				/* Video Title */
				String title = TextUtils.isEmpty(scriptLdJSON) ? response.optString(StringDecryptor.decrypt("", "")) : scriptLdJSON;
				/* Video Submitter */
				String submitter = response.optString(StringDecryptor.decrypt("", ""));
				if (TextUtils.isEmpty(submitter)) {
					submitter = defaultTitle;
				}
				final String downloadUrl = response.getJSONObject(StringDecryptor.decrypt("", "")).getJSONObject(StringDecryptor.decrypt("", "")).getString(StringDecryptor.decrypt("", ""));
				if (!TextUtils.isEmpty(downloadUrl)) {
					// Here the submitter goes in the third argument and the title in the last, the
					// reverse of the order the other parsers in this package use.
					results.add(NetUtils.createDownloadTask(downloadUrl, url, submitter, 720, duration, title));
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		
		return results;
	}
}
