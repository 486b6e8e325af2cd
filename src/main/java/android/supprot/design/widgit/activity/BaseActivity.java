/*
 * A shared base for activities. It registers the activity on the default EventBus for its whole
 * lifetime and applies the stored theme when created. It also keeps a static foreground flag that
 * every subclass writes to. Each resume sets the flag and registers a network receiver, and each
 * pause clears the flag and unregisters the receiver. The receiver drops its first delivery after
 * each registration and posts NetworkChangedEvent for later ones. showDownloadComplete reads the
 * flag to choose between a toast and a styled snackbar. checkWifiTips either shows a dialog or
 * calls the callback's onConfirm right away.
 */
package android.supprot.design.widgit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import unnamed.AppSettings;
import unnamed.ColorRes;
import unnamed.CustomToast;
import unnamed.DisplayUtils;
import unnamed.DownloadEvent;
import unnamed.DrawableRes;
import unnamed.ErrorReporter;
import unnamed.EventLogger;
import unnamed.FeatureFlags;
import unnamed.IdRes;
import unnamed.LayoutRes;
import unnamed.MediaItem;
import unnamed.NetworkChangedEvent;
import unnamed.NetworkUtils;
import unnamed.StringLookup;
import unnamed.StringRes;
import unnamed.ThemeHelper;
import unnamed.WifiTipsDialog;

public abstract class BaseActivity extends AppCompatActivity
{
    /**
     * Static, so one value is shared by all BaseActivity subclasses. When one activity moves to
     * another, the old one's onPause runs before the new one's onResume, so the flag ends up true.
     */
    public static boolean activeInForeground;
    /**
     * Reset to true on every resume, before registering, so that NetworkStateReceiver skips the
     * first broadcast after each registration.
     */
    private boolean receiverSkipFirst;
    NetworkStateReceiver networkStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so registration happens only
        // when needed. onDestroy undoes it.
        if(!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this))
        {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }

        ThemeHelper.apply(this, AppSettings.getInstance(this).getTheme());

        EventLogger.logScreen(this, getClass().getName());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        // An exception from super.onPause is reported and swallowed, so the flag update and
        // receiver unregistration below still run.
        try {
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().report(BaseActivity.this, e);
        }
        try {
            activeInForeground = false;
            // unregisterReceiver throws if the receiver is not registered, for example when
            // registration failed in onResume. That case is caught and reported here.
            unregisterReceiver(networkStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().report(BaseActivity.this, e);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().report(BaseActivity.this, e);
        }

        try {
            activeInForeground = true;
            // This must be set before registerNetworkReceiver, because the receiver reads it on
            // its first delivery.
            receiverSkipFirst = true;
            registerNetworkReceiver();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().report(BaseActivity.this, e);
        }
    }

    /**
     * One receiver instance is reused across resumes, so onPause unregisters the same object that
     * was registered here.
     */
    public void registerNetworkReceiver() {
        if (networkStateReceiver == null) {
            networkStateReceiver = new NetworkStateReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(StringLookup.get(""));
        registerReceiver(networkStateReceiver, intentFilter);
    }

    public abstract void playItem(MediaItem item);

    /**
     * Does nothing when the event or its media item is null. Three cases follow: in the background
     * below Lollipop a custom toast is shown; in the foreground a snackbar is shown; in the
     * background on Lollipop or later nothing is shown.
     */
    public void showDownloadComplete(DownloadEvent event) {
        if (event == null || event.mediaItem == null) {
            return;
        }

        if (!activeInForeground && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CustomToast.makeText(this,
                    getString(StringRes.downloaded, event.mediaItem.getTitle()),
                    null,
                    getResources().getColor(ColorRes.toast_finish),
                    Toast.LENGTH_LONG,
                    false,
                    true).show();

        } else if (activeInForeground) {
            try {
                View view = findViewById(android.R.id.content);
                if (view == null) {
                    return;
                }
                // Type 2 gets the play-now action and every other type gets the open action. Type
                // 2 also picks the movie icon further down.
                int actionStrId = StringRes.play_now;
                if (event.mediaItem.getType() != 2) {
                    actionStrId = StringRes.action_open;
                }
                String downloadType = getString(StringRes.download_complete);
                // Example: with the title "clip" and the label "Done", the text is "clip\nDone".
                // The color span then covers 5 to 9, and the 1.2x size span covers 0 to 4, which
                // is the title.
                String sourceStr = event.mediaItem.getTitle() + "\n" + downloadType;
                SpannableString stringSpannable = new SpannableString(sourceStr);
                // Span errors are caught here, so styling can fail without stopping the snackbar.
                // The text is then shown with partial or no styling.
                try {
                    int start = sourceStr.indexOf(downloadType);
                    int end = start + downloadType.length();
                    stringSpannable.setSpan(new ForegroundColorSpan(
                            getResources().getColor(ColorRes.snackbar_text_color)),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringSpannable.setSpan(new RelativeSizeSpan(1.2f),
                            0, event.mediaItem.getTitle().length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The message is empty because the snackbar's own TextView gets the styled text
                // directly below.
                Snackbar snackbar = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
                snackbar.setAction(actionStrId,
                        new DownloadSnackbarClickListener(
                                BaseActivity.this,
                                event));
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(getResources().getColor(ColorRes.snackbar_background_color));
                // This reaches into the snackbar's internal views. Any failure here or later goes
                // to the outer catch, which reports it and shows the toast instead.
                TextView textView = (TextView) snackbarView.findViewById(IdRes.snackbar_text);
                // A 12dp value is used as padding on the text's start, top and bottom (its end is
                // 0) and on all four sides of the action button.
                int localPaddingTopBottom = DisplayUtils.dpToPx(12.0f);
                textView.setPadding(localPaddingTopBottom, localPaddingTopBottom, 0, localPaddingTopBottom);
                textView.setText(stringSpannable);
                textView.setMaxLines(10);

                Button button = (Button) snackbarView.findViewById(IdRes.snackbar_action);
                button.setMinimumWidth(0);
                button.setPadding(localPaddingTopBottom,
                        localPaddingTopBottom,
                        localPaddingTopBottom, localPaddingTopBottom);
                Drawable imageDrawable;
                // Picks the icon by media type. Types 2 to 7 each have their own icon, and any
                // other value falls back to the help icon.
                switch (event.mediaItem.getType()) {
                    case 2:
                        imageDrawable = androidx.core.content.ContextCompat.getDrawable(this, DrawableRes.common_movie_24dp);
                        break;
                    case 3:
                        imageDrawable = androidx.core.content.ContextCompat.getDrawable(this, DrawableRes.common_image_24dp);
                        break;
                    case 4:
                        imageDrawable = androidx.core.content.ContextCompat.getDrawable(this, DrawableRes.common_audiotrack_24dp);
                        break;
                    case 5:
                        imageDrawable = androidx.core.content.ContextCompat.getDrawable(this, DrawableRes.common_android_24dp);
                        break;
                    case 6:
                        imageDrawable = androidx.core.content.ContextCompat.getDrawable(this, DrawableRes.common_archive_24dp);
                        break;
                    case 7:
                        imageDrawable = androidx.core.content.ContextCompat.getDrawable(this, DrawableRes.common_description_24dp);
                        break;
                    default:
                        imageDrawable = androidx.core.content.ContextCompat.getDrawable(this, DrawableRes.common_help_24dp);
                        break;
                }
                // mutate keeps the color filter from reaching other drawables loaded from the same
                // resource, since those share state.
                imageDrawable.mutate();
                imageDrawable.setColorFilter(
                        getResources().getColor(ColorRes.snackbar_image_color),
                        PorterDuff.Mode.SRC_ATOP);
                // Bounds must be set by hand because setCompoundDrawablesRelative, unlike the
                // WithIntrinsicBounds variant, uses the drawable's existing bounds.
                imageDrawable.setBounds(0, 0, imageDrawable.getIntrinsicWidth(), imageDrawable.getIntrinsicHeight());
                textView.setCompoundDrawablePadding(DisplayUtils.dpToPx(10.0f));
                textView.setCompoundDrawablesRelative(
                        imageDrawable,
                        null,
                        null,
                        null);
                snackbar.show();
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.getInstance().report(BaseActivity.this, e);
                CustomToast.makeText(this,
                        getString(StringRes.downloaded, event.mediaItem.getTitle()),
                        null,
                        getResources().getColor(ColorRes.toast_finish),
                        Toast.LENGTH_LONG,
                        false,
                        true).show();
            }
        }
    }

    public interface WifiTipsCallback {
        public void onConfirm();

        public void onCancel();
    }

    /**
     * The dialog appears only when all three hold: the feature is enabled, the tip was not
     * dismissed, and Wi-Fi is not connected. Otherwise onConfirm is called at once, and a null
     * callback is allowed. If showDialog throws, the error is reported and the callback is not
     * called.
     */
    public void checkWifiTips(final WifiTipsCallback callback) {
        if (FeatureFlags.isWifiTipsEnabled(this) && !AppSettings.getInstance(this).isWifiTipsDismissed() && !NetworkUtils.isWifiConnected(this)) {
            WifiTipsDialog dialog = WifiTipsDialog.newInstance(getSupportFragmentManager());
            dialog.setLayoutRes(LayoutRes.wifi_tips_drawer);
            dialog.setDimAmount(0.4f);
            dialog.setViewListener(new WifiTipsViewListener(this, dialog, callback));
            try {
                dialog.showDialog();
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.getInstance().report(BaseActivity.this, e);
            }
        } else {
            if (callback != null) {
                callback.onConfirm();
            }
        }
    }

    /**
     * An inner class, because it reads and clears the enclosing activity's receiverSkipFirst.
     */
    public class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The first broadcast after registering is ignored.
            if (!receiverSkipFirst) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new NetworkChangedEvent());
            }
            // Cleared on every delivery, so all later broadcasts post events until the next resume
            // sets it again.
            receiverSkipFirst = false;
        }
    }
}
