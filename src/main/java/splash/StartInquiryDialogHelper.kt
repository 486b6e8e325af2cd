/*
 * Decides at start which single prompt to offer (resume downloads, play the first record, or
 * continue the record matched by a stored id) and whether to show an ad or defer it. Both public
 * entry points run their record and file checks in an IO coroutine on one lazily built shared
 * scope. showDialog then switches to the main dispatcher to show a dialog through DialogManager.
 * It tries each prompt in order and stops at the first whose showActionDialog call returns true.
 * loadStartInquiryNativeBannerAd walks the same checks but ends either in AdController.showAd or
 * in setting HostActivity.startInquiryAdDeferred.
 */
package splash

import ads.AdController
import com.liulishuo.filedownloader.FileDownloader
import android.os.Handler
import android.supprot.design.widgit.vo.Record
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import app.download.DownloadActions
import app.records.RecordDao
import app.util.CrashReporter
import app.util.DownloadTask
import app.util.SettingsStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tabs.HostActivity
import java.io.File
import action.DialogAction
import video.downloader.videodownloader.activity.AllPlayerActivity
import video.downloader.videodownloader.activity.MainActivity

object StartInquiryDialogHelper {

    /**
     * Created on the first getScope call and reused by every launch here, including the IO job
     * started from the resume dialog's confirm.
     */
    private var cachedScope: CoroutineScope? = null

    fun loadStartInquiryNativeBannerAd(activity: FragmentActivity) {
        // Runs on the caller's thread before the coroutine is launched, so pending dialogs are
        // cleared before any record check.
        DialogManager.getInstance().clearDialogs()
        val scope = getScope()
        scope.launch(Dispatchers.IO) {
            // Any existing record leads straight to showAd. Otherwise the first record, then the
            // record whose id is getLastSyncTime(), must have an existing file to do the same.
            if (RecordDao.getInstance().countRecords(activity) > 0) {
                AdController.getInstance().showAd(activity)
            } else {
                val lastNotViewVideoRecordWebsite = RecordDao.getInstance().findFirstRecord(activity)
                // A record counts only when the path from getAbsolutePath2 names an existing file.
                // A null record or a missing file falls through to the home-page check.
                if (lastNotViewVideoRecordWebsite != null && File(lastNotViewVideoRecordWebsite.getAbsolutePath2(activity)).exists()) {
                    AdController.getInstance().showAd(activity)
                } else if (TextUtils.equals(SettingsStore.getInstance(activity).getHomePage(), AllPlayerActivity::class.java.simpleName)) {
                    val lastProcess = RecordDao.getInstance().findRecordById(activity, SettingsStore.getInstance(activity).getLastSyncTime())
                    if (lastProcess != null && File(lastProcess.getAbsolutePath2(activity)).exists()) {
                        AdController.getInstance().showAd(activity)
                    } else if (SettingsStore.getInstance(activity).getLastTabId() < 0 || HostActivity.skipStartInquiryAd || MainActivity.adLoaded) {
                        HostActivity.startInquiryAdDeferred = true
                    } else {
                        AdController.getInstance().showAd(activity)
                    }
                } else if (SettingsStore.getInstance(activity).getLastTabId() < 0 || HostActivity.skipStartInquiryAd || MainActivity.adLoaded) {
                    HostActivity.startInquiryAdDeferred = true
                } else {
                    AdController.getInstance().showAd(activity)
                }
            }
        }
    }

    /**
     * Stages run in a fixed order, and each later stage runs only while shown is still false, so
     * at most one prompt is offered per call.
     */
    fun showDialog(
        activity: FragmentActivity,
        handler: Handler
    ) {
        val scope = getScope()
        scope.launch(Dispatchers.IO) {
            // Counted on IO. A count above zero is the only trigger for the resume dialog.
            val isWebsiteDownloading = RecordDao.getInstance()
                .countRecords(activity) > 0
            CrashReporter.logMessage(
                activity,
                "showStartInquiryDialog - " + if (isWebsiteDownloading) "isWebsiteDownloading = true" else "isWebsiteDownloading = false"
            )

            // Holds showActionDialog's result so that a dialog already shown suppresses the later
            // stages.
            var shown = false

            if (isWebsiteDownloading) {
                shown = showResumeDownloadingDialog(
                    activity,
                    handler,
                    isWebsiteDownloading
                )
            }

            if (!shown) {
                val lastNotViewVideoRecordWebsite = RecordDao.getInstance().findFirstRecord(activity)
                CrashReporter.logMessage(
                    activity,
                    "showStartInquiryDialog - " + if (lastNotViewVideoRecordWebsite != null) "lastNotViewVideoRecordWebsite = true" else "lastNotViewVideoRecordWebsite = false"
                )
                if (lastNotViewVideoRecordWebsite != null) {
                    val absPath = lastNotViewVideoRecordWebsite.getAbsolutePath2(activity)
                    val exists = File(absPath).exists()
                    // Playing is offered only when the first record's file exists on disk.
                    // Otherwise the home-page stage still runs.
                    if (exists) {
                        shown = showPlayImmediatelyDialog(activity, lastNotViewVideoRecordWebsite)
                    }
                }
            }

            if (!shown) {
                if (TextUtils.equals(SettingsStore.getInstance(activity).getHomePage(), AllPlayerActivity::class.java.simpleName)) {
                    CrashReporter.logMessage(
                        activity,
                        "showStartInquiryDialog - lastProcess.lastActivity is PlayerActivity (website)"
                    )
                    // getLastSyncTime() is passed as the record id here, the same lookup the ad
                    // path uses.
                    val lastProcess = RecordDao.getInstance().findRecordById(activity, SettingsStore.getInstance(activity).getLastSyncTime())
                    if (lastProcess != null) {
                        val filePath = lastProcess.getAbsolutePath2(activity)
                        val isPlayerDownloading = File(filePath).exists()
                        CrashReporter.logMessage(
                            activity,
                            "showStartInquiryDialog - lastProcess.filePath is " + filePath + ", isExists: " + isPlayerDownloading + " (website)"
                        )
                        if (isPlayerDownloading) {
                            shown = showContinuePlayingWebsiteDialog(activity, lastProcess)
                        }
                    }
                }
            }
        }
    }

    /**
     * Lets callers off the main thread show the browse dialog. runOnUiThread runs the block at
     * once when the caller is already on the UI thread.
     */
    fun showBrowseDialogOnUiThread(activity: FragmentActivity, callback: Callback?) {
        activity.runOnUiThread { showBrowseDialog(activity, callback) }
    }

    private fun showBrowseDialog(activity: FragmentActivity, callback: Callback?) {
        // The callback fires only from onConfirm here, and a null callback makes confirm do
        // nothing.
        DialogManager.getInstance().showActionDialog(activity, DialogAction.CONTINUE_BROWSE, object: DialogManager.ActionCallback() {
            override fun onConfirm() {
                if (callback != null) {
                    callback.onFinished()
                }
            }
        })
    }

    /**
     * withContext moves the dialog onto the main dispatcher and hands showActionDialog's Boolean
     * back to the suspended IO caller.
     */
    private suspend fun showContinuePlayingWebsiteDialog(activity: FragmentActivity, record: Record): Boolean =
        withContext(Dispatchers.Main) {
            DialogManager.getInstance().showActionDialog(
                activity,
                DialogAction.CONTINUE_PLAY,
                object: DialogManager.ActionCallback() {
                    override fun onConfirm() {
                        // Opens the record, passing it as a one-item list alongside itself.
                        DownloadActions.openRecordWithPermission(activity, record, listOf(record))
                    }
                })
        }

    /**
     * The record parameter is nullable, so confirm opens nothing when it is null.
     */
    private suspend fun showPlayImmediatelyDialog(activity: FragmentActivity, record: Record?): Boolean =
        withContext(Dispatchers.Main) {
            DialogManager.getInstance().showActionDialog(
                activity,
                DialogAction.START_PLAY,
                object: DialogManager.ActionCallback() {
                    override fun onConfirm() {
                        if (record != null) {
                            DownloadActions.openRecordWithPermission(activity, record, listOf(record))
                        }
                    }
                })
        }

    /**
     * Confirm resumes unfinished downloads in a new IO job on the shared scope. As called from
     * showDialog, isWebsiteDownloading is always true, because that call happens only when the
     * record count is above zero.
     */
    private suspend fun showResumeDownloadingDialog(activity: FragmentActivity, handler: Handler, isWebsiteDownloading: Boolean): Boolean =
        withContext(Dispatchers.Main) {
            DialogManager.getInstance().showActionDialog(
                activity,
                DialogAction.RESUME_DOWNLOAD,
                object: DialogManager.ActionCallback() {
                    override fun onConfirm() {
                        getScope().launch(Dispatchers.IO) {
                            if (isWebsiteDownloading) {
                                DownloadActions.resumeUnfinished(activity, handler)
                            }
                        }
                    }

                    // Cancelling pauses every task of the download engine and clears the backoffs
                    // held by DownloadTask.
                    override fun onCancel() {
                        FileDownloader.getImpl().pauseAll()
                        DownloadTask.clearBackoffs()
                    }
                })
        }

    /**
     * Lazily builds a MainScope, whose default dispatcher is Main. Every launch in this object
     * overrides that with Dispatchers.IO.
     */
    private fun getScope(): CoroutineScope {
        if (cachedScope == null) {
            cachedScope = MainScope()
        }
        return cachedScope!!
    }

    /**
     * Notified when the browse dialog is confirmed.
     */
    interface Callback {
        fun onFinished()
    }
}
