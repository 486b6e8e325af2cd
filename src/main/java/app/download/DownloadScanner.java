/*
 * Connects the link parser's DownloadCallbacks to the rest of the app. Found links and parse
 * progress go out as EventBus events, reports go to ReportHelper, and file names come from
 * DownloadHelper. Parse results update records through RecordHelper, which starts or removes
 * downloads. initialize registers the listener only while DownloadCallbacks.listener is still null
 * and gives every callback the application context.
 */
package app.download;

import android.content.Context;
import android.supprot.design.widgit.vo.Record;
import android.text.TextUtils;

import java.util.List;

import app.events.ProgressEvent;
import app.model.DownloadOption;
import app.model.MediaItem2;
import app.records.RecordDao;
import app.search.SearchResultEvent;
import app.support.SupportChecker;
import app.task.DownloadCallbacks;
import app.util.AppConfig;
import app.util.DownloadHelper;
import app.util.RecordHelper;
import app.util.ReportHelper;
import app.webbridge.WebAppBridge;
import events.RecordEvent;

import org.greenrobot.eventbus.EventBus;

public class DownloadScanner {
    private static DownloadScanner instance;

    public static DownloadScanner getInstance() {
        if (instance == null) {
            instance = new DownloadScanner();
        }
        return instance;
    }

    private void startScan(Context context) {
        new DownloadCallbacks().setListener(new DownloadCallbacks.DownloadListener() {
            @Override
            public void onLinksFound(String pageUrl, List<MediaItem2> linkList, boolean fromWebview) {
                EventBus.getDefault().post(new SearchResultEvent(pageUrl, linkList, fromWebview));
            }

            @Override
            public void onReport(String url, int type, String reason, String json) {
                ReportHelper.classifyAndReport(context, url, type, reason, json);
            }

            @Override
            public String resolveFileName(MediaItem2 linkEntry) {
                if (TextUtils.isEmpty(linkEntry.getFileName())) {
                    String path = DownloadHelper.generateFileName(context, linkEntry.getUrl(), linkEntry.getPageUrl(), linkEntry.getType(), linkEntry.getMimeType(), "", linkEntry.getExtras(), false, false);
                    return path;
                }
                return "";
            }

            @Override
            public void onLinkUpdated(MediaItem2 linkEntry) {
                EventBus.getDefault().post(new RecordEvent(linkEntry));

                Record record;
                if (linkEntry.hasCode() && linkEntry.getCode() > 0) {
                    record = RecordDao.getInstance().findRecordByCode(context, linkEntry.getPageUrl(), linkEntry.getCode());
                } else {
                    record = RecordDao.getInstance().findRecordWhere(context, linkEntry.getUrl());
                }

                // Only an unset time (zero or negative) is filled, so an existing last-modified
                // value is never overwritten.
                if (record != null && record.getLastModified() <= 0) {
                    record.setLastModified(linkEntry.getLastModified());
                    RecordDao.getInstance().updateRecordContent(context, record);
                }
            }

            @Override
            public List<String> getConfigList() {
                return AppConfig.getConfigList(context);
            }

            @Override
            public void onParseStarted(String originalUrl) {
                EventBus.getDefault().post(new ProgressEvent(originalUrl, 0));
            }

            @Override
            public void onParseFinished(String targetUrl, boolean success, DownloadOption option) {
                // The progress event (1 on success, 2 on failure) is posted unless both the URL
                // and WebAppBridge's last id pass SupportChecker. When both pass, no event is sent
                // here.
                if (!SupportChecker.isSupportedUrl(context, targetUrl) || !SupportChecker.isSupportedId(WebAppBridge.getLastEatId())) {
                    EventBus.getDefault().post(new ProgressEvent(targetUrl, success ? 1 : 2));
                }

                // A newly created record starts its download through NotificationDispatcher; an
                // updated one has its old download removed by cover and path.
                RecordHelper.updateRecord(context, targetUrl, success, option, new RecordHelper.RecordListener() {
                    @Override
                    public void onCreated(Record r) {
                        NotificationDispatcher.getInstance().startDownload(context, r);
                    }

                    @Override
                    public void onUpdated(Record r) {
                        DownloadActions.removeDownload(context, r.getCover(), r.getAbsolutePath2(context));
                    }
                });
            }
        });
    }

    public void initialize(Context context) {
        if (DownloadCallbacks.listener == null) {
            // The application context is passed so the long-lived listener does not hold an
            // Activity.
            startScan(context.getApplicationContext());
        }
    }
}
