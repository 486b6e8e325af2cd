/*
 * Starts an image download for a URL in two background steps. First RecordDao is checked for a
 * record with that URL; a hit only shows a file-exists toast. A miss builds a MIME type, a file
 * name and a Record off the main thread, then enqueues the record through DownloadActions back on
 * the main thread once storage permission is available. Each step runs on the RxJava io scheduler
 * and delivers on the Android main thread. Errors in either step are logged through AppLogger and
 * printed, with no message to the user.
 */
package app.download;

import android.app.Activity;
import android.supprot.design.widgit.vo.Record;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import app.download2.DownloadStore;
import app.log.AppLogger;
import app.records.RecordDao;
import app.res.StringIds;
import app.util.AppUtils;
import app.util.LinkChecker;
import app.util.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DownloadHelper extends DownloadStore {

    public static void download(Activity activity, String url, String pageUrl, String extras) {
        // Empty or null URLs, and page URLs that LinkChecker excludes, return before any database
        // work.
        if (TextUtils.isEmpty(url)) return;
        if (LinkChecker.getInstance().isExcluded(activity, pageUrl)) return;

        downloadIfAbsent(activity, url, pageUrl, extras);
    }

    private static void downloadIfAbsent(Activity activity, String url, String pageUrl, String extras) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(Subscriber<? super Boolean> subscriber2) {
                        // Any non-null record from findRecordWhere means the URL is already known,
                        // so no second download starts.
                        Record record = RecordDao.getInstance().findRecordWhere(activity, url);
                        boolean ret = record != null;
                        subscriber2.onNext(ret);
                        subscriber2.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                           @Override
                           public void onCompleted() {

                           }

                           @Override
                           public void onError(Throwable e) {
                               AppLogger.getInstance().logException(activity, e);
                               e.printStackTrace();
                           }

                           @Override
                           public void onNext(Boolean s) {
                               if (s) {
                                   ToastUtil.showToast(activity, activity.getString(StringIds.fileExists), Toast.LENGTH_LONG);
                               } else {
                                   downloadImage(activity, url, pageUrl, extras);
                               }
                           }
                       }
                );
    }

    /**
     * Enqueues the record and shows the default toast; both permission outcomes in downloadImage
     * end here.
     */
    private static void openRecord(Activity activity, Record record) {
        DownloadActions.enqueueDownload(activity, record);
        DownloadActions.showDefaultToast(activity);
    }

    private static void downloadImage(Activity activity, String url, String pageUrl, String extras) {
        Observable.create(new Observable.OnSubscribe<Record>() {
                    @Override
                    public void call(Subscriber<? super Record> subscriber) {
                        // gifv is mapped to image/gif by hand rather than through MimeTypeMap. For
                        // example, a URL ending in clip.gifv gives image/gif and one ending in
                        // a.jpg gives image/jpeg through the singleton. A URL with no extension
                        // falls through to image/png below.
                        String extensionFromMimeType = MimeTypeMap.getFileExtensionFromUrl(url);
                        String mime;
                        if (TextUtils.equals(extensionFromMimeType, "gifv")) {
                            mime = "image/gif";
                        } else {
                            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionFromMimeType);
                        }

                        if (TextUtils.isEmpty(mime)) {
                            // 默认png
                            mime = "image/png";
                        }

                        // The same type value 3 goes to both the name builder and createRecord, so
                        // the name and the record agree. The file name is derived from the
                        // resolved MIME type.
                        String name = app.util.DownloadHelper.buildFileName(activity, url, pageUrl, 3, mime, null, extras);
                        Record record = AppUtils.createRecord(activity, url, pageUrl, 3, name);
                        subscriber.onNext(record);
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Record>() {
                           @Override
                           public void onCompleted() {
                           }

                           @Override
                           public void onError(Throwable e) {
                               AppLogger.getInstance().logException(activity, e);
                               e.printStackTrace();
                           }

                           @Override
                           public void onNext(Record record) {
                               // A true return enqueues the record at once; otherwise the record
                               // waits for onPermissionGranted.
                               boolean permit = PermissionHelper.checkStoragePermission(activity, new PermissionHelper.PermissionCallback() {
                                   @Override
                                   public void onPermissionGranted() {
                                       openRecord(activity, record);
                                   }
                               });

                               if (permit) {
                                   openRecord(activity, record);
                               }
                           }
                       }
                );
    }

}
