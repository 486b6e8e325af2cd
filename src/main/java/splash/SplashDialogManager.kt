/*
 * Shows a full-screen, non-cancelable loading dialog while ads load, then dismisses it and may
 * show an app-open ad. showAd builds an ad request list and, only if loadAds accepts it, shows the
 * dialog and starts a SplashCountdown ticking every 200 ms for a remotely set duration. The first
 * tick that finds an ad ready or loading finished, or else the countdown's end, notifies a
 * HostActivity, shows the ad when AppOpenManager.enabled, dismisses the dialog and clears
 * countDownTimer.
 */
package splash

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.supprot.design.widgit.open_ad.AppOpenManager
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.adlist.AdListBuilder
import app.request.RequestEntry
import app.res.AttrIds
import app.res.LayoutIds
import feedback.BrowserRemoteSettings
import app.util.LinkOpener
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import player.AdPauseCallbacks
import tabs.HostActivity
import ads.AdManagerHolder

object SplashDialogManager {
    /**
     * True from a successful show until dismissIfShowing closes the dialog.
     */
    var dialogShown = false
        private set
    /**
     * Non-null while a countdown runs, which makes showAd return early so only one dialog runs at
     * a time.
     */
    private var countDownTimer: CountDownTimer? = null

    private class SplashCountdown(
        private val elapsed: Ref.LongRef,
        private val activity: Activity,
        private val dialog: AlertDialog,
        millis: Long
    ) : CountDownTimer(millis, 200) {
        override fun onTick(updatedMillis: Long) {
            // Counts 200 ms per tick on its own rather than reading updatedMillis.
            elapsed.element += 200
            // Notified once, after three ticks
            if (elapsed.element == 600L && activity is AdPauseCallbacks) {
                activity.onAdPause()
            }

            if (AdManagerHolder.getInstance().isAdReady(activity) || AdManagerHolder.getInstance().isLoadFinished()) {
                if (activity is HostActivity) {
                    activity.onLoadingDialogFinished()
                }
                // Cancelling stops onFinish from running later, so the closing steps happen only
                // once.
                cancel()
                if (AppOpenManager.enabled) {
                    AdManagerHolder.getInstance().showAd(activity)
                }
                dismissIfShowing(activity, dialog)
                countDownTimer = null
            }
        }

        override fun onFinish() {
            if (activity is HostActivity) {
                activity.onLoadingDialogFinished()
            }

            // Here the ad is shown only if it is ready; a finished load without a ready ad just
            // closes the dialog.
            val appOpenReady = AdManagerHolder.getInstance().isAdReady(activity)
            val shouldShowAppOpen = AppOpenManager.enabled

            if (appOpenReady && shouldShowAppOpen) {
                AdManagerHolder.getInstance().showAd(activity)
            }

            dismissIfShowing(activity, dialog)
            countDownTimer = null
        }
    }

    private fun startCountdown(activity: Activity, dialog: AlertDialog) {
        val elapsed = Ref.LongRef()

        val countdownMillis = BrowserRemoteSettings.getLoadingDialogDuration(activity)
        SplashCountdown(elapsed, activity, dialog, countdownMillis).also { countDownTimer = it }.start()
    }

    private fun dismissIfShowing(activity: Activity, dialog: AlertDialog) {
        // dialogShown stays true when the activity is finishing or destroyed or the dialog is no
        // longer showing.
        if (!activity.isFinishing && !activity.isDestroyed && dialog.isShowing) {
            dialog.dismiss()
            dialogShown = false
        }
    }

    fun showAd(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed || countDownTimer != null) return

        val adItems: ArrayList<RequestEntry> = AdListBuilder.buildBackAdList(activity, LinkOpener.getSettingForType(activity, 2))
        // A false result from loadAds means no dialog and no countdown.
        if (!AdManagerHolder.getInstance().loadAds(activity, adItems)) return

        val dialog = AlertDialog.Builder(activity).apply {
            setView(LayoutInflater.from(activity).inflate(LayoutIds.loading_dialog, null))
        }.create()

        try {
            dialog.setCancelable(false)
            dialog.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, AttrIds.loading_background)))
            dialog.show()

            // Window size and immersive flags are applied after show(), and the countdown starts
            // only once the dialog is on screen.
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            startCountdown(activity, dialog)
            if (activity is HostActivity) {
                activity.onLoadingDialogShown()
            }
            dialogShown = true
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
