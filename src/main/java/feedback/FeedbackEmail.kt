/*
 * Builds a support email with device details and an optional attachment, then opens it in a mail
 * app. sendFeedbackEmail runs rebuildAttachment on the IO dispatcher. It then hands sendEmail the
 * temp-dir file as the log on the UI thread. sendEmail writes a header (app label, version from
 * getVersion, device, screen, locales from currentLang, time zone), then one line per tag, then
 * the user's text. Failures in version lookup and intent launch are printed and swallowed.
 */
package feedback

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import app.res.StringIds
import app.util.AppUtils
import app.util.FileZipper
import app.util.StorageDirs
import java.io.File
import java.util.ArrayList
import java.util.Locale
import java.util.Properties
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FeedbackEmail {
    // Rebuilds the attachment archive; a failed zip leaves no partial file behind.
    fun rebuildAttachment(context: Context) {
        // Any existing temp entry is removed before the zipper writes to that path.
        var tempFolder = StorageDirs.getInstance().getTempDir(context)
        if (tempFolder.exists()) {
            tempFolder.delete()
        }
        if (!FileZipper().zipFile(
                StorageDirs.getInstance().getImageCacheDir(context),
                StorageDirs.getInstance().getTempDir(context)
            )
        ) {
            tempFolder = StorageDirs.getInstance().getTempDir(context)
            if (tempFolder.exists()) {
                tempFolder.delete()
            }
        }
    }

    private fun getVersion(context: Context): String {
        try {
            val assetManager = context.assets
            val inputStream = assetManager.open("config.properties")
            val properties = Properties()
            inputStream.use { properties.load(it) }
            // A version is produced only when config.properties has a version key; versionName 2.1
            // and property 7 give 2.17, with no separator.
            if (properties.containsKey("version") == true) {
                val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                return pInfo.versionName + properties.getProperty("version")
            }
        } catch (ignore: Throwable) {
            ignore.printStackTrace()
        }
        // Reached when the key is absent or any step above throws.
        return ""
    }

    private fun currentLang(context: Context): Locale {
        // On API 24 and later the configuration holds a locale list whose first entry is the
        // primary locale; older levels expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) return context.resources.configuration.locales.get(
            0
        )
        return context.resources.configuration.locale
    }

    fun sendEmail(context: Activity, content: String, log: File?, tags: ArrayList<String>) {
        val builder = StringBuilder()
        // The first header line is a fixed label plus the version, which may be empty.
        builder.append("all.v.d.allvd, ").append(getVersion(context))
            .append("\n")
        builder.append("Model ").append(Build.BRAND).append(" ").append(Build.MODEL)
        builder.append(", OS ").append(Build.VERSION.RELEASE)
        builder.append(", Screen ")
            .append(AppUtils.getScreenWidth(context).toString() + "x" + AppUtils.getScreenHeight(context).toString())
        builder.append(", ")
        // The activity's locale and the application context's locale are both recorded as
        // language_country, for example en_US, since the two configurations can differ.
        var locale = currentLang(context)
        builder.append(locale.language).append("_").append(locale.country)
        builder.append(", ")
        val appCtx: Context? = context.applicationContext
        if (appCtx != null) {
            locale = currentLang(appCtx)
            builder.append(locale.language).append("_").append(locale.country)
            builder.append(", ")
        }
        // Short zone name without daylight-saving adjustment.
        builder.append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT))
        builder.append("\n\n")
        // A blank line separates the header from the tag lines, and the user's content comes last.
        for (tag in tags) {
            builder.append("Tag: ").append(tag)
            builder.append("\n")
        }
        builder.append(content)

        try {
            val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            intent.setType("application/octet-stream")
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(StringIds.feedbackSubject))
            intent.putExtra(Intent.EXTRA_TEXT, builder.toString())
            val uris = ArrayList<Uri>()
            // Only an existing, non-empty file is attached; getUriForFile throws if no
            // FileProvider is declared with this authority, which the catch below absorbs.
            if (log != null && log.exists() && log.length() > 0) {
                uris.add(
                    FileProvider.getUriForFile(
                        context,
                        context.application.packageName + ".provider",
                        log
                    )
                )
            }
            // EXTRA_STREAM is set only when there is at least one attachment.
            if (!uris.isEmpty()) {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            }
            // Gmail is preferred, then the stock email app; with neither installed, the intent
            // stays open to any handler.
            if (AppUtils.isPackageInstalled(context, "com.google.android.gm")) {
                intent.setPackage("com.google.android.gm")
            } else if (AppUtils.isPackageInstalled(context, "com.android.email")) {
                intent.setPackage("com.android.email")
            }
            // If no activity can handle the intent, nothing is shown to the user.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            }
        } catch (ignore: Throwable) {
            ignore.printStackTrace()
        }
    }

    fun sendFeedbackEmail(context: Activity, content: String, tags: ArrayList<String>) {
        // The coroutine is not tied to the activity's lifecycle; the zip runs on IO and the intent
        // is posted back to the main thread.
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                rebuildAttachment(context)
                context.runOnUiThread {
                    sendEmail(context, content, StorageDirs.getInstance().getTempDir(context), tags)
                }
            }
        }
    }
}
