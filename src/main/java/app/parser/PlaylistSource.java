/*
 * Extracts a JSON array of stream entries embedded in the page, appending a fixed suffix so that
 * the captured text parses as an array. Each entry with its boolean flag set is expanded through
 * PlaylistParser into one task per media item with a positive size. Any other entry becomes a
 * single task built from its own URL and parsed height, with a duration of 0. Errors are logged,
 * and tasks added before the error are kept.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

import app.download2.NetUtils;
import app.download2.PlaylistParser;
import org.jsoup.Jsoup;
import app.log.AppLogger;
import app.media.DownloadTask;
import app.media.MediaItem;
import app.res.StringDecryptor;

public class PlaylistSource extends BaseParser {
	
	public ArrayList<DownloadTask> parse(final Context context, final String defaultTitle, final String url, final String html) {
		final ArrayList<DownloadTask> results = new ArrayList<DownloadTask>();
		
		try {
			// title
			String title = Jsoup.parse(html).L0();
			// The title falls back to defaultTitle when the document's L0 value is empty.
			if (TextUtils.isEmpty(title)) {
				title = defaultTitle;
			}
			
			// submitter
			String submitter = "";
			// The submitter stays empty when the pattern finds no match.
			Pattern regex = Pattern.compile(StringDecryptor.decrypt("", ""));
			Matcher regexMatcher = regex.matcher(html);
			if (regexMatcher.find()) {
				submitter = regexMatcher.group(1);
			}
			
			// resultAsJSON
			regex = Pattern.compile(StringDecryptor.decrypt("", ""), Pattern.DOTALL);
			regexMatcher = regex.matcher(html);
			
			if (regexMatcher.find()) {
				// The DOTALL pattern captures the array body across line breaks, and the appended
				// suffix completes it so that JSONArray can parse it.
				String json = regexMatcher.group(1) + StringDecryptor.decrypt("", "");
				JSONArray resultAsJSON = new JSONArray(json);
				for (int i = 0; i < resultAsJSON.length(); i++) {
					final int height = DownloadTask.parseHeight(resultAsJSON.getJSONObject(i).optString(StringDecryptor.decrypt("", "")));
					final String playlistUrl = resultAsJSON.getJSONObject(i).optString(StringDecryptor.decrypt("", ""));
					final boolean mp4 = resultAsJSON.getJSONObject(i).optBoolean(StringDecryptor.decrypt("", ""), false);
					
					if (mp4) {
						// The shared results list is passed to parsePlaylist too, so the call can
						// see tasks that earlier entries added.
						ArrayList<MediaItem> items = PlaylistParser.parsePlaylist(context, height, playlistUrl, results);
						if (null != items) {
							for (MediaItem item : items) {
								if (item.getSize() > 0) {
									// The fifth argument, which other calls fill with a duration,
									// gets the item's bitrate here.
									DownloadTask downloadTask = NetUtils.createDownloadTask(item.getUrl(), url, title, item.getHeight(), (int) item.getBitrate(), submitter);
									downloadTask.setReferer(item.getReferer());
									results.add(downloadTask);
								}
							}
						}
					} else {
						results.add(NetUtils.createDownloadTask(playlistUrl, url, title, height, 0, submitter));
					}
				}
			}
		} catch (final Exception e) {
			AppLogger.getInstance().logException(context, e);
			e.printStackTrace();
		}
		
		return results;
	}
}
