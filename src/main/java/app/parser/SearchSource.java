/*
 * Resolves a video URL into download tasks through a config endpoint. search looks for a config
 * URL in JSON embedded in the page, or builds one from the AppConfig host, a file name and the
 * encoded video URL, then fetches it with a user agent header. The response body goes to
 * parseResponse. That method reads duration, thumbnail and submitter, takes the first matching
 * stream entry, and lets fetchStreams turn its playlist text into tasks. When fetchStreams adds
 * nothing, PlaylistParser is used instead, with duplicate heights removed. Finally, the cookie for
 * the first task's URL is copied onto every task.
 */
package app.parser;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.download2.AppConfig;
import app.download2.NetUtils;
import app.download2.PlaylistParser;
import app.download2.UrlRuleStore;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.media.DownloadTask;
import app.media.MediaItem;
import app.net.HttpClient;
import app.res.StringDecryptor;

public class SearchSource extends BaseParser {
	/**
	 * Returns the last path segment, cut before the last separator only when that separator lies
	 * at least two characters after the final slash. A URL ending in "/" gives "", a segment that
	 * starts with the separator is kept whole, and a null URL throws inside the try, so "" is
	 * returned.
	 */
	private String fileNameOf(final String url) {
		String result = "";
		try {
			int slashIndex = url.lastIndexOf('/');
			int dotIndex = url.lastIndexOf(StringDecryptor.decrypt("", ""));
			result = dotIndex > (slashIndex + 1) ? url.substring(slashIndex + 1, dotIndex) : url.substring(slashIndex + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Downloads playlist text and scans it line by line, appending tasks to the caller's list.
	 * Errors are swallowed, and the response is closed in finally.
	 */
	private static void fetchStreams(final String url, final List<DownloadTask> results, final String videoUrl, final String title, final int duration, final String submitter) {
		HttpResponse response = null;
		try {
			final HttpRequest request = new HttpRequest.HttpRequestBuilder().url(url).build();
			response = HttpClient.getInstance().send(request).execute();
			if (response.isSuccessful()) {
				final String data = response.body().string();
				final String lines[] = data.split("\n");
				for (String line : lines) {
					// Only lines with the given prefix that also contain a marker describe a
					// stream. Their parameters are split on a separator.
					if (line.startsWith(StringDecryptor.decrypt("", "")) && line.contains(StringDecryptor.decrypt("", ""))) {
						/* height */
						int height = 0;
						/* file */
						String file = "";
						
						for (String parameter : line.split(StringDecryptor.decrypt("", ""))) {
							if (parameter.startsWith(StringDecryptor.decrypt("", ""))) {
								try {
									// The height is the text after the last separator in the
									// parameter. A non-numeric value leaves height at 0.
									height = Integer.parseInt(parameter.substring(parameter.lastIndexOf(StringDecryptor.decrypt("", "")) + 1, parameter.length()));
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else if (parameter.startsWith(StringDecryptor.decrypt("", ""))) {
								// The file value drops the prefix length from the front and one
								// character from the end.
								file = parameter.substring(StringDecryptor.decrypt("", "").length(), parameter.length() - 1);
							}
						}
						
						boolean alreadyExists = false;
						for (final DownloadTask mediaItem : results) {
							// A line is skipped when a task with the same nonzero height already
							// exists, so height 0 never counts as a duplicate. For example, two
							// lines with height 720 yield one task.
							if (height != 0 && mediaItem.getQualityHeight() != 0 && height == mediaItem.getQualityHeight()) {
								alreadyExists = true;
								break;
							}
						}
						
						if (!alreadyExists) {
							if (!TextUtils.isEmpty(file)) {
								/* Add Result */
								DownloadTask downloadTask = NetUtils.createDownloadTask(file, videoUrl, title, height, duration, submitter);
								if (!TextUtils.isEmpty(title)) {
									// A non-empty title is also stored as the task's origin.
									downloadTask.setOrigin(title);
								}
								results.add(downloadTask);
							}
						}
					}
				}
			}
		} catch (final Throwable e) {
			e.printStackTrace();
		} finally {
			if (response != null) response.close();
		}
	}
	
	/**
	 * Returns tasks built by parseResponse from the config response, or an empty list when no URL
	 * works or the request fails. The response is closed in finally.
	 */
	public ArrayList<DownloadTask> search(final Context context, final String defaultTitle, final String videoUrl, final String html) {
		/* configUrl */
		String configUrl = "";
		final ArrayList<DownloadTask> results = new ArrayList<DownloadTask>();
		HttpResponse response = null;
		
		try {
			final String fileName = fileNameOf(videoUrl);
			
			try {
				final Pattern regex = Pattern.compile(StringDecryptor.decrypt("", ""));
				final Matcher regexMatcher = regex.matcher(html);
				if (regexMatcher.find()) {
					final JSONObject json = new JSONObject(regexMatcher.group(1)).getJSONObject(StringDecryptor.decrypt("", ""));
					// The first key is preferred, and the second is used only when the first is
					// absent.
					if (json.has(StringDecryptor.decrypt("", ""))) {
						configUrl = json.optString(StringDecryptor.decrypt("", ""), "");
					} else if (json.has(StringDecryptor.decrypt("", ""))) {
						configUrl = json.optString(StringDecryptor.decrypt("", ""), "");
					}
					
					// A placeholder in the config URL is replaced by the file name taken from the
					// video URL.
					if (!TextUtils.isEmpty(configUrl) && configUrl.contains(StringDecryptor.decrypt("", ""))) {
						configUrl = configUrl.replace(StringDecryptor.decrypt("", ""), fileName);
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
			
			try {
				if (TextUtils.isEmpty(configUrl)) {
					// URL encoding can throw for the charset name, and in that case the catch
					// builds a shorter URL from the host and file name only.
					configUrl = StringDecryptor.decrypt("", "") + AppConfig.getConfigHost(context) + fileName + StringDecryptor.decrypt("", "") + URLEncoder.encode(videoUrl, StringDecryptor.decrypt("", "")) + StringDecryptor.decrypt("", "");
				}
			} catch (Exception e) {
				e.printStackTrace();
				configUrl = StringDecryptor.decrypt("", "") + AppConfig.getConfigHost(context) + fileName;
			}
			
			if (!TextUtils.isEmpty(configUrl)) {
				final HttpRequest.HttpRequestBuilder requestBuilder = new HttpRequest.HttpRequestBuilder().url(configUrl);
				// The header value comes from the rule that UrlRuleStore matches for videoUrl, or
				// from AppConfig's default. The header name also comes from AppConfig.
				String userAgent = UrlRuleStore.getMatchedValue(context, videoUrl);
				if (TextUtils.isEmpty(userAgent)) {
					userAgent = AppConfig.getDefaultHeaderValue(context);
				}
				requestBuilder.addHeader(AppConfig.getHeaderName(context), userAgent);
				final HttpRequest request = requestBuilder.build();
				response = HttpClient.getInstance().send(request).execute();
				if (response.isSuccessful()) {
					results.addAll(parseResponse(context, defaultTitle, videoUrl, response.body().string()));
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (response != null) response.close();
		}
		
		return results;
	}
	
	/**
	 * Parses the config JSON into tasks. Missing required keys throw, and the tasks added so far
	 * are kept.
	 */
	public ArrayList<DownloadTask> parseResponse(final Context context, final String defaultTitle, final String videoUrl, final String apiData) {		
		final ArrayList<DownloadTask> results = new ArrayList<DownloadTask>();
		
		try {
			final JSONObject json = new JSONObject(apiData);
			/* File Duration */
			final int duration = json.optInt(StringDecryptor.decrypt("", "")) * 1000;
			/* Thumbnail */
			String thumbnailUrl = "";
			if (json.has(StringDecryptor.decrypt("", ""))) {
				final JSONObject posters = json.optJSONObject(StringDecryptor.decrypt("", ""));
				final Iterator<String> keys = posters.keys();
				while (keys.hasNext()) {
					final String key = keys.next();
					try {
						// Numeric poster keys below 200 are skipped, while non-numeric keys are
						// accepted, and the first non-empty value wins in keys() order. For
						// example, with keys "100" and "320", the value under "320" is used.
						if (Integer.parseInt(key) < 200) {
							continue;
						}
					} catch (Exception e) {
						// ignored
					}
					thumbnailUrl = posters.optString(key);
					if (!TextUtils.isEmpty(thumbnailUrl)) {
						break;
					}
				}
			}
			/* Video Submitter */
			String submitter = json.optString(StringDecryptor.decrypt("", ""));
			if (TextUtils.isEmpty(submitter)) {
				submitter = defaultTitle;
			}
			final JSONObject videos = json.getJSONObject(StringDecryptor.decrypt("", ""));
			if (videos.has(StringDecryptor.decrypt("", ""))) {
				final JSONArray data_ph = videos.getJSONArray(StringDecryptor.decrypt("", ""));
				for (int i = 0; i < data_ph.length(); i++) {
					// Only an entry whose type field equals a fixed value is used, and the loop
					// breaks after the first such entry.
					if (data_ph.getJSONObject(i).getString(StringDecryptor.decrypt("", "")).equals(StringDecryptor.decrypt("", ""))) {
						final String playListUrl = data_ph.getJSONObject(i).getString(StringDecryptor.decrypt("", ""));
						// The submitter is passed in the title position, and thumbnailUrl fills
						// the last argument.
						fetchStreams(playListUrl, results, videoUrl, submitter, duration, thumbnailUrl);
						if (results.isEmpty()) {
							// The fallback runs only if fetchStreams added nothing. Height 720 is
							// passed as the default, and the heights list keeps one task per
							// quality height.
							ArrayList<MediaItem> items = PlaylistParser.parsePlaylist(context, 720, playListUrl, results);
							if (null != items) {
								// Avoid duplicate items
								final ArrayList<Integer> heights = new ArrayList<Integer>();
								for (final MediaItem item : items) {
									if (item.getSize() > 0) {
										DownloadTask downloadTask = NetUtils.createDownloadTask(item.getUrl(), videoUrl, submitter, item.getHeight(), duration, thumbnailUrl);
										if (!heights.contains(downloadTask.getQualityHeight())) {
											downloadTask.setReferer(item.getReferer());
											downloadTask.setHeaderValue(item.getCookie());
											results.add(downloadTask);
											heights.add(downloadTask.getQualityHeight());
										}
									}
								}
							}
						}
						break;
					}
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		
		// This step sits outside the try, so it runs even after a parse error whenever some tasks
		// exist. The cookie is looked up once, for the first task's URL, and set on all of them.
		if (!results.isEmpty()) {
			// Get cookie
			final String cookie = CookieManager.getInstance().getCookie(results.get(0).getUrl());
			if (!TextUtils.isEmpty(cookie)) {				
				for (int i = 0; i < results.size(); i++) {
					results.get(i).setCookie(cookie);
				}
			}
		}
		
		return results;
	}
}
