/*
 * Routes app diagnostics to two sinks: logMessage writes timestamped lines to a file through XLog,
 * and recordException forwards throwables to Firebase Crashlytics. The file logger is set up
 * lazily on the first logMessage call made while AppConfig.isNetworkAllowed returns true. It
 * writes to one fixed file name from StorageDirs, and files not modified for three days are
 * cleaned. The static debugMode flag changes both paths: messages are also echoed to Logcat, and
 * exceptions are not sent to Crashlytics. Both methods catch every Throwable and only print it.
 */
package app.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.core.app.ZoeUtils;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.PatternFlattener;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;
import com.elvishew.xlog.printer.file.naming.FileNameGenerator;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import download2.ReporterBase;
import app.res.StringDecryptor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashReporter extends ReporterBase {

    /**
     * When true, logMessage also writes to Logcat and recordException drops the exception instead
     * of reporting it; being public static, any code can flip it at runtime.
     */
    public static boolean debugMode = false;
    public static boolean adsDisabled = false;

    private static CrashReporter instance;
    private static boolean initialized = false;


    /**
     * Lazily creates the one shared instance; synchronized so two threads racing on the first call
     * cannot each create one.
     */
    public static synchronized CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    /**
     * Called only from the synchronized logMessage, whose class lock keeps this unlocked
     * check-then-set from running twice at once.
     */
    private static void initLogger(Context context) {
        if (!initialized) {
            XLog.init(new LogConfiguration.Builder().tag(StringDecryptor.decrypt("", "")).build(),
                    new FilePrinter.Builder(StorageDirs.getInstance().getBaseDir(context).getAbsolutePath())
                    .fileNameGenerator(new FileNameGenerator() {
                        @Override
                        public boolean isFileNameChangeable() {
                            return false;
                        }

                        @Override
                        public String generateFileName(int priority, long now) {
                            return StorageDirs.getInstance().getLogFileName();
                        }
                    })
                    .cleanStrategy(new FileLastModifiedCleanStrategy(3 *
                            DateUtils.DAY_IN_MILLIS))
                    .flattener(new PatternFlattener(StringDecryptor.decrypt("",
                            ""))).build());
        }
        // If XLog.init throws, the exception goes up to logMessage's catch and this assignment is
        // skipped, so the next logMessage call tries to initialise again.
        initialized = true;
    }

    public static synchronized void logMessage(Context context,String message){
        try {
            // When network use is not allowed, nothing is logged at all, not even to Logcat, and
            // the logger stays uninitialised.
            boolean networkAllowed = AppConfig.isNetworkAllowed(context);
            if (networkAllowed) {
                initLogger(context);
                // A new formatter is built on every call; the method's class lock already
                // serialises use of SimpleDateFormat, which is not thread-safe.
                SimpleDateFormat sdf = new SimpleDateFormat(StringDecryptor.decrypt("",
                        ""), Locale.US);
                XLog.i(ZoeUtils.a(context,
                        sdf.format(new Date(System.currentTimeMillis())) +
                                StringDecryptor.decrypt("", "")+message));
                if (debugMode) {
                    Log.e(StringDecryptor.decrypt("",""),message);
                }
            }
        }catch(Throwable th){
            th.printStackTrace();
        }
    }

    /**
     * Unlike logMessage this is an instance method, reached through getInstance; in debug mode the
     * throwable is silently dropped.
     */
    public void recordException(Throwable e) {
        try{
            if(!debugMode) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }catch(Throwable th){
            th.printStackTrace();
        }

    }

}
