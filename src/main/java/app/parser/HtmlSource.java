/*
 * Builds download tasks for a page. Title and submitter are taken from the document through
 * several fallbacks, and parseEntries yields candidate tasks. The first candidate's URL is then
 * probed with a HEAD request that carries the page URL and the user agent as headers. Depending on
 * the Content-Type, the probe either expands a playlist into one task per sized media item, or
 * keeps all candidates after pointing the first one at the response's URL and setting its size.
 * Any other content type, a failed probe or an exception yields an empty list.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import app.download2.HtmlScraper;
import app.download2.NetUtils;
import app.download2.PlaylistParser;
import app.download2.UrlRuleStore;
import org.jsoup.Jsoup;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.media.DownloadTask;
import app.media.MediaItem;
import app.net.HttpClient;
import app.res.StringDecryptor;

public class HtmlSource extends BaseParser {
	
	public ArrayList<DownloadTask> parse(final Context context, final String defaultTitle, final String url, final String html) {
		final ArrayList<DownloadTask> results = new ArrayList<DownloadTask>();
		try {
			Document document = Jsoup.parse(html);
			
			/* Video Title */
			String title = extractField(context, document, StringDecryptor.decrypt("", ""));
			// The title falls back in order: the extracted field, then the document's L0 value,
			// then defaultTitle.
			if (TextUtils.isEmpty(title)) {
				title = document.L0();
			}
			if (TextUtils.isEmpty(title)) {
				title = defaultTitle;
			}
			
			/* Submitter */
			String submitter = extractField(context, document, StringDecryptor.decrypt("", ""));
			// A submitter counts only if it starts with a fixed prefix. When it doesn't, an
			// attribute of the first element matched by a selector is tried, and the second check
			// below lets HtmlScraper supply it only if both earlier sources failed.
			if (TextUtils.isEmpty(submitter) || !submitter.startsWith(StringDecryptor.decrypt("", ""))) {
				Element first = document.select(StringDecryptor.decrypt("", "")).d();
				if (first != null && first.hasAttr(StringDecryptor.decrypt("", ""))) {
					submitter = first.attr(StringDecryptor.decrypt("", ""));
				}
			}
			if (TextUtils.isEmpty(submitter) || !submitter.startsWith(StringDecryptor.decrypt("", ""))) {
				submitter = HtmlScraper.selectAttrValueAlt(context, document, StringDecryptor.decrypt("", ""));
			}
			
			// Duration is converted to milliseconds by parseDurationMs from an extracted field and
			// is shared by every candidate entry.
			ArrayList<DownloadTask> res = parseEntries(url, html, title, parseDurationMs(context, extractField(context, document, StringDecryptor.decrypt("", ""))), submitter);
			if (!res.isEmpty()) {
				// Only the first candidate is probed. A HEAD request reads its headers without
				// fetching the body.
				final HttpRequest request = new HttpRequest.HttpRequestBuilder()
						.url(res.get(0).getUrl()).head().addHeader(StringDecryptor.decrypt("", ""), url).addHeader(StringDecryptor.decrypt("", ""), UrlRuleStore.getUserAgent(context)).build();
				final HttpResponse response = HttpClient.getInstance().send(request).execute();
				if (response.isSuccessful()) {
					final String finalUrl = response.request().url().toString();
					final String contentType = response.header(StringDecryptor.decrypt("", ""));
					// Two content types select the playlist branch, and one other selects the
					// direct-file branch.
					if (TextUtils.equals(contentType, StringDecryptor.decrypt("", "")) || TextUtils.equals(contentType, StringDecryptor.decrypt("", ""))) {
						/* Parse playlist */
						int duration = 0;
						final ArrayList<MediaItem> items = PlaylistParser.parsePlaylistDefault(context, finalUrl, url, UrlRuleStore.getUserAgent(context), "");
						if (null != items) {
							for (MediaItem item : items) {
								if (item.getSize() > 0) {
									DownloadTask downloadTask = NetUtils.createDownloadTask(item.getUrl(), url, title, item.getHeight(), duration, submitter);
									downloadTask.setReferer(item.getReferer());
									downloadTask.setBitrate((int) item.getBitrate());
									results.add(downloadTask);
								}
							}
						}
					} else if (TextUtils.equals(contentType, StringDecryptor.decrypt("", ""))) {
						res.get(0).setUrl(finalUrl);
						
						/* File Size */
						final long fileSize = Long.parseLong(response.header(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "")));
						if (fileSize > 0) {
							res.get(0).setFileSize(fileSize);
						}
						
						// Every candidate is returned, but only the first has its URL and file
						// size updated.
						results.addAll(res);
					}
				}
				response.close();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return results;
	}
}
