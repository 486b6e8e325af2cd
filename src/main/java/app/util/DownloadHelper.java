/*
 * Builds download file names and runs the small dialogs around downloads. generateFileName picks a
 * base name from page rules, the URL and server hints, or a caller name, cleans it with
 * sanitizeFileName (which uses isValidFileNameChar and truncateToBytes), then numbers it until no
 * file, temp file or RecordDao record holds it; makeUniqueFileName repeats that numbering for a
 * name given directly. showRenameDialogWithCallback wires a dialog whose positive button and GO
 * key both call renameFile, which moves the file on disk and then updates the record, adapter,
 * media scan and the caller's CachedInfo map. Most literal strings come from StringDecryptor at
 * run time. The one static field caches getAssetProperty's result.
 */
package app.util;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.supprot.design.widgit.vo.Record;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import app.media.CachedInfo;
import app.download2.DownloadStore;
import app.download2.FileTypes;
import app.download2.NetUtils;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import app.event.DownloadEvent3;
import app.listener.RenameListener;
import app.records.RecordDao;
import app.res.StringDecryptor;
import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.MessageStringIds;
import app.resources.ViewIdRes;
import app.support.SupportChecker;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Pattern;

public class DownloadHelper {

    /**
     * Does nothing when the label or the text is empty; the system service is looked up by a
     * decrypted name and cast to ClipboardManager, and any exception on the way is printed and
     * swallowed.
     */
    public static void copyToClipboard(Context context, String label, String content) {
        if (TextUtils.isEmpty(label) || TextUtils.isEmpty(content)) {
            return;
        }
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
                    StringDecryptor.decrypt("","")
            );
            ClipData clip = ClipData.newPlainText(label, content);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getFileExtension(String url) {
        String ext = "";
        if (!TextUtils.isEmpty(url)) {
            int p1 = url.lastIndexOf('#');
            if (p1 > 0) {
                url = url.substring(0, p1);
            }
            int p = url.lastIndexOf('?');
            if (p > 0) {
                url = url.substring(0, p);
            }
            p = url.lastIndexOf('/');
            if (p >= 0) {
                url = url.substring(p + 1);
            }
            if (!url.isEmpty()) {
                if (Pattern.matches(StringDecryptor.decrypt("",""),
                        url)
                        || url.contains(StringDecryptor.decrypt("",""))) {
                    p = url.lastIndexOf('.');
                    if (p >= 0) {
                        ext = url.substring(p + 1);
                    }
                }
            }
        }
        return ext;
    }


    /**
     * The first call, and any call while the cache is still empty, loads a properties file from
     * the app assets and caches key plus one property's value, or key alone when that property is
     * absent; later calls return the cached value and ignore their key argument. An IOException
     * while reading is printed and leaves props empty, so the cached value becomes just key.
     */
    public static String getAssetProperty(Context context, String key) {
        if (TextUtils.isEmpty(cachedAssetValue)) {
            try {
                Properties props = new Properties();
                try (InputStream in = context.getAssets().open(
                        StringDecryptor.decrypt("",""))) {
                    props.load(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                cachedAssetValue = key + (props.containsKey(
                        StringDecryptor.decrypt("",""))
                        ?
                        props.getProperty(StringDecryptor.decrypt("",""))
                        : "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedAssetValue;
    }

    /**
     * Rejects control characters 0 to 31, DEL (127) and the listed punctuation, which includes
     * space, '&', '#', '$' and both quote characters; every other char, non-ASCII letters
     * included, is allowed.
     */
    private static boolean isValidFileNameChar(final char c) {
        if (c >= 0 && c <= 31) {
            return false;
        }
        switch (c) {
            case '|':
            case '\\':
            case '?':
            case '*':
            case '<':
            case '\"':
            case ':':
            case '>':
            case '/':
            case ' ':
            case '&':
            case '\'':
            case '#':
            case '$':
            case 127:
                return false;
            default:
                return true;
        }
    }

    /**
     * 根据下载地址及当前页面地址生成下载文件名
     */
    public static String buildFileName(final Context context, String origUrl, final String pgUrl,
                                       int msgType, String ct, String contentDisposition, String allName) {
        // Uses useDefaultName false and needUnique true, so the name comes from the guessed name
        // and, when the check runs, matches no existing file, temp file or record in the download
        // directory.
        return generateFileName(context, origUrl, pgUrl, msgType, ct, contentDisposition, allName, false, true);
    }

    /**
     * Chooses a base name by the first matching case: one of three SupportChecker page rules (a
     * decrypted prefix, the current time in milliseconds and a FileTypes suffix), useDefaultName
     * (allName or the guessed name), or else the guessed name with allName as a helper. The result
     * then gets a suffix if it lacks a decrypted marker and, when needUnique is set, is numbered
     * until it is free.
     */
    public static String generateFileName(final Context context, String origUrl, final String pgUrl,
                                          int msgType, String ct, String contentDisposition, String allName, boolean useDefaultName, boolean needUnique) {
        String fileName;
        if (SupportChecker.isFirstRuleMatch(context, pgUrl)) {
            fileName = StringDecryptor.decrypt("","") +
                    System.currentTimeMillis()
                    + FileTypes.getInstance().getFileSuffix(msgType, ct);
        } else if (SupportChecker.isSecondRuleMatch(context, pgUrl)) {
            fileName = StringDecryptor.decrypt("","") +
                    System.currentTimeMillis()
                    + FileTypes.getInstance().getFileSuffix(msgType, ct);
        } else if (SupportChecker.isThirdRuleMatch(context, pgUrl)) {
            fileName = StringDecryptor.decrypt("","") +
                    System.currentTimeMillis()
                    + FileTypes.getInstance().getFileSuffix(msgType, ct);
        } else if (useDefaultName) {
            // With useDefaultName, allName wins over the guessed name; a URL hash stands in when
            // neither is available, and whichever is chosen is sanitized together with its suffix
            // at the end of this branch.
            if (TextUtils.isEmpty(allName)) {
                fileName = guessFileName(origUrl, ct, contentDisposition);
                if (TextUtils.isEmpty(fileName)) {
                    fileName = DigestUtils.hashString(origUrl) +
                            FileTypes.getInstance().getFileSuffix(msgType, ct);
                }
            } else {
                fileName = allName + FileTypes.getInstance().getFileSuffix(msgType, ct);
            }
            fileName = sanitizeFileName(context, fileName);
        } else {
            fileName = guessFileName(origUrl, ct, contentDisposition);
            // An empty guess falls back to a URL hash, or to the sanitized allName, and always
            // gets the FileTypes suffix.
            if (TextUtils.isEmpty(fileName)) {
                if (TextUtils.isEmpty(allName)) {
                    fileName = DigestUtils.hashString(origUrl);
                } else {
                    fileName = sanitizeFileName(context, allName);
                }
                fileName += FileTypes.getInstance().getFileSuffix(msgType, ct);
            } else if (!TextUtils.isEmpty(allName) && fileName.length() < 10) {
                fileName = sanitizeFileName(context, allName)
                        + StringDecryptor.decrypt("","")
                        + fileName;
            } else {
                fileName = sanitizeFileName(context, fileName);
            }
        }
        // Runs after every branch: a name that does not contain the decrypted marker gets the
        // FileTypes suffix appended, even if one was already added above.
        if (!fileName.contains(StringDecryptor.decrypt("",""))) {
            fileName += FileTypes.getInstance().getFileSuffix(msgType, ct);
        }

        if (needUnique) {
            File file = new File(FileUtils.getDownloadDir(context), fileName);
            // FileDownloadUtils.getTempPath gives the temporary path for the same target, so a
            // name whose temp file exists also counts as taken.
            File tempFile = new File(FileDownloadUtils.getTempPath(file.getAbsolutePath()));
            // ext holds the last occurrence of the decrypted marker and everything after it, and
            // fileNamePart everything before it, so every numbered candidate keeps the original
            // ending.
            String ext = file.getName().substring(
                    file.getName().lastIndexOf(StringDecryptor.decrypt("",""))
            );
            String fileNamePart = file.getName().substring(
                    0, file.getName().lastIndexOf(StringDecryptor.decrypt("",""))
            );
            // Numbering starts at 1 and begins only when the plain name is taken: with base B and
            // ending E the candidates are B, a decrypted separator, 1 and E, then the same with 2,
            // and so on, until one is free.
            int i = 1;
            while (file.exists()
                    ||
                    tempFile.exists()
                    || RecordDao.getInstance().recordExists(context, file.getName())
            ) {
                file = new File(FileUtils.getDownloadDir(context),
                        fileNamePart + StringDecryptor.decrypt("","") +
                                i + ext);
                tempFile = new File(FileDownloadUtils.getTempPath(file.getAbsolutePath()));
                if (!file.exists()
                        && !tempFile.exists()
                        && !RecordDao.getInstance().recordExists(context, file.getName())
                ) {
                    // Once the loop has started, this break is its only exit, since after i++ the
                    // while condition still tests the candidate just found taken.
                    fileName = file.getName();
                    break;
                }
                i++;
            }
        }
        return fileName;
    }

    public static String guessFileName(final String url, final String mimetype,
                                       final String contentDisposition) {
        // URLUtil.guessFileName derives a name from Content-Disposition, the URL path and the mime
        // type.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        int dotIndex = fileName.lastIndexOf('.');
        // The extension is reconciled only when a mime type is given and the dot sits past index
        // 1, so names like ".x" or "a.x" pass through unchanged.
        if (mimetype != null && !mimetype.isEmpty() && dotIndex > 1
                && dotIndex < fileName.length()) {
            final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            final String baseName = fileName.substring(0, dotIndex);
            final String extension = fileName.substring(dotIndex + 1);
            // When the extension already maps to the given mime type, the name is rebuilt around a
            // decrypted separator; otherwise the extension is replaced by MimeTypeMap's extension
            // for that mime type, if there is one and it differs. Example: "song.bin" with
            // "audio/mpeg" becomes "song", the separator, then "mp3".
            if (mimetype.equals(mimeTypeMap.getMimeTypeFromExtension(extension))) {
                fileName = baseName + StringDecryptor.decrypt("","") + extension;
            } else {
                final String mimeExtension = mimeTypeMap.getExtensionFromMimeType(mimetype);
                if (mimeExtension != null && !mimeExtension.equals(extension)) {
                    fileName = baseName + StringDecryptor.decrypt("","") + mimeExtension;
                }
            }
        }
        return fileName;
    }

    /**
     * Applies the same numbering as generateFileName's needUnique step to a name given directly.
     * When the decrypted marker does not occur past index 0, the whole name is the base and ext
     * stays empty, so "notes" is tried as is, then as "notes", the separator and 1. A name that is
     * already free is returned unchanged.
     */
    public static String makeUniqueFileName(Context context, String fileName) {
        File file = new File(FileUtils.getDownloadDir(context), fileName);
        File tempFile = new File(FileDownloadUtils.getTempPath(file.getAbsolutePath()));
        String ext = "";
        int i = fileName.lastIndexOf(StringDecryptor.decrypt("",""));
        if (i > 0) {
            ext = fileName.substring(i);
        }
        String fileNamePart = fileName;
        if (i > 0) {
            fileNamePart = fileName.substring(0, i);
        }
        i = 1;
        while (file.exists()
                || tempFile.exists()
                || RecordDao.getInstance().recordExists(context, file.getName())
        ) {
            file = new File(FileUtils.getDownloadDir(context),
                    fileNamePart + StringDecryptor.decrypt("","") +
                            i + ext);
            tempFile = new File(FileDownloadUtils.getTempPath(file.getAbsolutePath()));
            if (!file.exists()
                    && !tempFile.exists()
                    && !RecordDao.getInstance().recordExists(context, file.getName())
            ) {
                fileName = file.getName();
                break;
            }
            i++;
        }
        return fileName;
    }

    /**
     * Maps an empty name and two decrypted values to a decrypted default, replaces every char that
     * isValidFileNameChar rejects with '_' ("a b?c" becomes "a_b_c"), then shortens the result to
     * AppConfig.getMaxNameBytes bytes of UTF-8.
     */
    public static String sanitizeFileName(final Context context, final String fileName) {
        if (TextUtils.isEmpty(fileName)
                || StringDecryptor.decrypt("","").equals(fileName)
                || StringDecryptor.decrypt("","").equals(fileName)
        ) {
            return StringDecryptor.decrypt("","");
        }
        StringBuilder sb = new StringBuilder(fileName.length());
        for (int i = 0; i < fileName.length(); ++i) {
            final char ch = fileName.charAt(i);
            if (isValidFileNameChar(ch)) {
                sb.append(ch);
            } else {
                sb.append('_');
            }
        }
        truncateToBytes(sb, AppConfig.getMaxNameBytes(context));
        return sb.toString();
    }

    // Drops characters from the middle until the UTF-8 length fits the limit.
    private static void truncateToBytes(StringBuilder sb, int maxBytes) {
        byte[] encoded = sb.toString().getBytes(StandardCharsets.UTF_8);
        if (encoded.length > maxBytes) {
            // Deleting goes on until maxBytes - 3, not maxBytes, which leaves a three-byte margin
            // for the decrypted string inserted at the new midpoint. The string is re-encoded
            // after every deletion because chars differ in encoded length, and a name already
            // within the limit is left untouched.
            while (encoded.length > maxBytes - 3) {
                sb.deleteCharAt(sb.length() / 2);
                encoded = sb.toString().getBytes(StandardCharsets.UTF_8);
            }
            sb.insert(sb.length() / 2, StringDecryptor.decrypt("",""));
        }
    }

    /**
     * Builds a chooser for one record's file. The action and extra keys come from StringDecryptor,
     * the file is exposed through AppUtils.getFileUri with the given authority, and the type comes
     * from MimeTypes using the record state. A record with a cover sends only its file name as
     * text; any other appends two newlines and getCover(). FLAG_ACTIVITY_NEW_TASK lets a context
     * that is not an Activity start the chooser, and any exception is printed, so nothing is
     * shown.
     */
    public static void shareFile(final Context context, final Record rec, String authority, String title) {
        try {
            Intent shareIntent = new Intent(
                    StringDecryptor.decrypt("",""));
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File file = rec.getLocalFile(context);
            shareIntent.putExtra(StringDecryptor.decrypt("",""),
                    AppUtils.getFileUri(context, file, authority)
            );
            shareIntent.setType(MimeTypes.getInstance().getMimeType(context, file.getPath(), rec.getState()));
            if (rec.hasCover()) {
                shareIntent.putExtra(StringDecryptor.decrypt("",""),
                        rec.getFileName());
            } else {
                shareIntent.putExtra(StringDecryptor.decrypt("",""),
                        rec.getFileName() + "\n\n" + rec.getCover());
            }
            context.startActivity(Intent.createChooser(shareIntent, title));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示指定URL下载对话框
     */
    public static void showUrlDialog(final Context context) {
        try {
            // Nothing is shown unless the clipboard holds non-empty text that
            // CommonUtils.isValidUrl accepts.
            final String msg = CommonUtils.getClipboardText(context);
            if (!TextUtils.isEmpty(msg) && CommonUtils.isValidUrl(msg)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View layout;
                if (!AppUtils.isAltDialogStyle(context)) {
                    layout = LayoutInflater.from(context).inflate(LayoutRes.urlDialog, null);
                } else {
                    layout = LayoutInflater.from(context).inflate(LayoutRes.urlDialogAlt, null);
                }
                TextView urlText = layout.findViewById(ViewIdRes.urlText);
                urlText.setText(msg);
                urlText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                builder.setView(layout);
                final Dialog dialog = builder.create();
                dialog.show();
                // The buttons are found on the inflated layout itself, so wiring them after show()
                // works; both handlers cancel the dialog.
                layout.findViewById(ViewIdRes.downloadButton).setOnClickListener(view -> onDownloadConfirm(msg, dialog, context, view));
                layout.findViewById(ViewIdRes.cancelButton).setOnClickListener(view -> onCancelClick(dialog, view));
                final Window dialogWindow = dialog.getWindow();
                final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.gravity = Gravity.CENTER;
                // Width is 86% of the shorter screen side, so it fits in either orientation: on a
                // 1080 x 2400 screen that is 1080 * 0.86 = 928.8, truncated to 928 pixels.
                lp.width = (int) (Math.min(AppUtils.getScreenWidth(context),
                        AppUtils.getScreenHeight(context)
                ) * 0.86);
                dialogWindow.setBackgroundDrawableResource(
                        DrawableRes.dialogBackground
                );
                dialogWindow.setAttributes(lp);
                // NetUtils.clearClipboard is reached only after the dialog is fully set up; an
                // exception at any earlier step skips it.
                NetUtils.clearClipboard(context, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a DownloadEvent3 for the URL on the default EventBus, cancels the dialog, then logs a
     * report event, preceded by one more when CommonSplashActivity.firstRun is set.
     */
    private static void onDownloadConfirm(String url, Dialog dialog, Context context, View view) {
        EventBus.getDefault().post(new DownloadEvent3(url, false, true));
        dialog.cancel();
        if (androidx.core.app.CommonSplashActivity.firstRun) {
            ReportHelper.recordEvent(context, StringDecryptor.decrypt("",""),
                    StringDecryptor.decrypt("",""));
        }
        ReportHelper.recordEvent(context, StringDecryptor.decrypt("",""),
                StringDecryptor.decrypt("",""));
    }

    private static void onCancelClick(Dialog dialog, View view) {
        dialog.cancel();
    }

    public static void showRenameDialog(final Context context, final Record rec, final String title, final String errTxt,
                                        final BaseAdapter adapter, final HashMap<String, CachedInfo> cachedInfos) {
        showRenameDialogWithCallback(context, rec, title, errTxt, adapter, cachedInfos, null);
    }

    public static void showRenameDialogWithCallback(final Context context, final Record rec, final String title, final String errTxt,
                                                     final BaseAdapter adapter, final HashMap<String, CachedInfo> cachedInfos,
                                                     final RenameListener callback) {
        // Splits the name at its last '.' only when that dot is neither first nor last: "clip.mp4"
        // gives "clip" and ".mp4", while "README" or ".hidden" leave both empty, so the field
        // starts blank and the new name gets no extension.
        String extension = "";
        int i = rec.getFileName().lastIndexOf('.');
        String fileName = "";
        if (i > 0 && i + 1 < rec.getFileName().length()) {
            extension = rec.getFileName().substring(i);
            fileName = rec.getFileName().substring(0, i);
        }
        final String oriFileName = fileName;
        // The positive button is given a null listener here and a View listener further down, so a
        // click runs renameFile without the dialog closing by itself; renameFile dismisses it only
        // on success.
        final AlertDialog dialog = DialogUtils.createDialog(context, new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(LayoutRes.renameDialog)
                .setPositiveButton(title, null)
                .setNegativeButton(context.getString(
                        MessageStringIds.cancel
                ), null)
        );

        final TextInputLayout inputLayout = dialog.findViewById(ViewIdRes.nameInputLayout);
        final EditText editText = inputLayout.findViewById(ViewIdRes.nameInput);
        editText.setText(fileName);
        AppUtils.showKeyboard(context, editText);

        final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Starts disabled since the field holds the original name; the watcher enables it only for
        // trimmed text that is non-empty and differs from that name, and also clears any error
        // left by a failed rename.
        button.setEnabled(false);
        final String finalExtension = extension;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                inputLayout.setError(null);
                inputLayout.setErrorEnabled(false);
                final String val = editable.toString().trim();
                button.setEnabled(!TextUtils.isEmpty(val) && !TextUtils.equals(val, oriFileName));
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Forces the soft keyboard visible whenever the field gains focus; the show
                // listener below requests that focus.
                if (hasFocus && dialog.getWindow() != null) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                editText.requestFocus();
            }
        });
        // On every dismissal, whether after a rename or a cancel, the keyboard is hidden through
        // an InputMethodManager looked up by a decrypted service name.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ((InputMethodManager) editText.getContext().getSystemService(
                        ((StringDecryptor) null).decrypt("","")))
                        .hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                renameFile(inputLayout, editText, dialog, rec, finalExtension, errTxt, context, adapter, cachedInfos, callback);
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the GO action renames; returning renameFile's result leaves the action
                // unconsumed when the rename fails.
                return actionId == EditorInfo.IME_ACTION_GO && renameFile(inputLayout, editText, dialog, rec, finalExtension, errTxt, context, adapter, cachedInfos, callback);
            }
        });
    }

    private static boolean renameFile(TextInputLayout inputLayout, EditText editText,
                                      Dialog dialog, Record rec, String extension, String errTxt,
                                      Context context, android.widget.BaseAdapter adapter,
                                      HashMap<String, CachedInfo> cachedInfos, RenameListener callback) {
        // The trimmed input is sanitized, so "my clip" becomes "my_clip", and the original
        // extension is added back; the target stays in the record's own directory.
        final String newFileName = DownloadHelper.sanitizeFileName(context,
                editText.getText().toString().trim());
        File targetFile = new File(rec.getDirectory(),
                newFileName + extension);
        // A name is refused when a file already exists there or DownloadStore or RecordDao already
        // knows it; the error text stays until the next edit clears it.
        if (targetFile.exists()
                || DownloadStore.getInstance().hasReferer(targetFile.getName())
                || RecordDao.getInstance().recordExists(context, targetFile.getName())
        ) {
            inputLayout.setErrorEnabled(true);
            inputLayout.setError(errTxt);
            return false;
        } else {
            File orig = new File(rec.getDirectory(), rec.getFileName());
            // File.renameTo reports failure by returning false rather than throwing; then record,
            // adapter and caches stay untouched and only a report event is logged.
            final boolean result = orig.renameTo(targetFile);
            if (result) {
                dialog.dismiss();
                // The record, adapter and caches change only after the move on disk succeeded; the
                // renamed record is handed to RecordDao.updateRecordKey.
                rec.setFileName(newFileName + extension);
                RecordDao.getInstance().updateRecordKey(context, rec);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (AppSettings.getInstance(context).isAutoSync()) {
                    // With auto sync on, both the old and the new absolute paths are passed to
                    // AppUtils.scanMediaFile.
                    AppUtils.scanMediaFile(context, orig.getAbsolutePath());
                    AppUtils.scanMediaFile(context, targetFile.getAbsolutePath());
                }
                // The CachedInfo entry is moved from the old absolute path to the new one, put
                // before remove, in the map the caller passed in.
                final CachedInfo ci = cachedInfos.get(orig.getAbsolutePath());
                if (ci != null) {
                    cachedInfos.put(targetFile.getAbsolutePath(), ci);
                    cachedInfos.remove(orig.getAbsolutePath());
                }
                ReportHelper.logEvent(context, StringDecryptor.decrypt("",""),
                        StringDecryptor.decrypt("",""));
                // The callback runs last, when the record, adapter and caches already reflect the
                // new name.
                if (callback != null) {
                    callback.onRenamed(orig, targetFile);
                }
            } else {
                ReportHelper.logEvent(context, StringDecryptor.decrypt("",""),
                        StringDecryptor.decrypt("",""));
            }
            return result;
        }
    }

    /**
     * Static cache for getAssetProperty: null until the first load, then shared by every caller
     * for the life of the process.
     */
    private static String cachedAssetValue;

}
