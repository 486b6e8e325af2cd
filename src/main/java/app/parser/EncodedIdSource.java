/*
 * Turns a video page's HTML into download tasks. Title, submitter and duration are read from the
 * parsed document, and two values are pulled from the raw HTML with regular expressions. The first
 * value is rewritten as a base-36 string and joined with the second into a request URL. Each
 * object-valued quality entry in the JSON response that has a non-empty file value becomes one
 * DownloadTask. Any failure is logged, and the tasks collected so far are returned, which is an
 * empty list when the failure happens before the loop.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.jsoup.nodes.Document;

import app.download2.NetUtils;
import org.jsoup.Jsoup;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.log.AppLogger;
import app.media.DownloadTask;
import app.net.HttpClient;
import app.res.StringDecryptor;

public class EncodedIdSource extends BaseParser {
	
	public ArrayList<DownloadTask> parse(final Context context, final String defaultTitle, final String url, final String html) {
		final ArrayList<DownloadTask> results = new ArrayList<DownloadTask>();
		try {
			Document document = Jsoup.parse(html);
			
			/* Video title */
			String title = extractField(context, document, StringDecryptor.decrypt("", ""));
			if (TextUtils.isEmpty(title)) {
				title = defaultTitle;
			}
			
			/* Submitter */
			String submitter = extractField(context, document, StringDecryptor.decrypt("", ""));
			
			/* Video duration */
			int duration = 0;
			try {
				// The extracted duration is in seconds and is scaled to milliseconds. A missing or
				// non-numeric value throws here and leaves duration at 0, so parsing still goes
				// on.
				duration = Integer.parseInt(extractField(context, document, StringDecryptor.decrypt("", ""))) * 1000;
			} catch (final Exception e) {
				e.printStackTrace();
			}
			
			/* Video configUrl */
			String videoUrlPart1 = "";
			String videoUrlPart2 = "";
			
			// Parse data
			Pattern pattern = Pattern.compile(StringDecryptor.decrypt("", ""), Pattern.DOTALL);
			Matcher matchers = pattern.matcher(html);
			if (matchers.find()) {
				videoUrlPart1 = matchers.group(1);
			}
			
			pattern = Pattern.compile(StringDecryptor.decrypt("", ""), Pattern.DOTALL);
			matchers = pattern.matcher(html);
			if (matchers.find()) {
				videoUrlPart2 = matchers.group(1);
			}
			
			// Both captured parts are needed to build the request URL, so if either pattern failed
			// to match, the empty list is returned before any network access.
			if (TextUtils.isEmpty(videoUrlPart1) || TextUtils.isEmpty(videoUrlPart2)) {
				return results;
			}
			
			/* Parse video url */
			final long part1 = Long.parseLong(videoUrlPart1.substring(0, 8), 16);
			final long part2 = Long.parseLong(videoUrlPart1.substring(8, 16), 16);
			final long part3 = Long.parseLong(videoUrlPart1.substring(16, 24), 16);
			final long part4 = Long.parseLong(videoUrlPart1.substring(24, 32), 16);
			
			String configUrl = Long.toString(part1, 36) + Long.toString(part2, 36) + Long.toString(part3, 36) + Long.toString(part4, 36);
			final String playlistUrl = StringDecryptor.decrypt("", "") + videoUrlPart2 + StringDecryptor.decrypt("", "") + configUrl + StringDecryptor.decrypt("", "");
			
			/* Get File from response */
			final HttpRequest request = new HttpRequest.HttpRequestBuilder().url(playlistUrl).build();
			
			final HttpResponse response = HttpClient.getInstance().send(request).execute();
			if (response.isSuccessful()) {
				final String data = response.body().string();
				// Quality entries sit two objects deep in the response; a missing level throws and
				// no tasks are added.
				final JSONObject json = new JSONObject(data).getJSONObject(StringDecryptor.decrypt("", "")).getJSONObject(StringDecryptor.decrypt("", ""));
				final Iterator<String> qualities = json.keys();
				while (qualities.hasNext()) {
					final String quality = qualities.next();
					final Object fileObject = json.get(quality);
					// Only keys whose value is itself an object are treated as quality entries,
					// and any other value under the same parent is skipped.
					if (fileObject instanceof JSONObject) {
						JSONObject fileJSON = json.getJSONObject(quality);
						final String file = fileJSON.optString(StringDecryptor.decrypt("", ""));
						if (!TextUtils.isEmpty(file)) {
							// The height comes from a second field of the same entry, parsed by
							// DownloadTask.parseHeight.
							results.add(NetUtils.createDownloadTask(file, url, title, DownloadTask.parseHeight(fileJSON.optString(StringDecryptor.decrypt("", ""))), duration, submitter));
						}
					}
				}
			}
			response.close();
		} catch (final Throwable e) {
			e.printStackTrace();
			AppLogger.getInstance().logException(context, e);
		}
		
		return results;
	}
}
