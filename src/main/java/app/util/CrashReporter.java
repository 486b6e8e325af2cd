package app.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.core.app.ZoeUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import download2.ReporterBase;
import app.res.StringDecryptor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashReporter extends ReporterBase {

    public static boolean debugMode = false;

    private static CrashReporter instance;
    private static boolean initialized = false;


    public static synchronized CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    private static void initLogger(Context context) {
        if (!initialized) {
            p3.e_2.c(new p3.a_2.a_3().r(StringDecryptor.decrypt("", "")).p(),
                    new D3.a_2.b_2(StorageDirs.getInstance().getBaseDir(context).getAbsolutePath())
                    .c(new G3.b_2() {
                        @Override
                        public boolean a() {
                            return false;
                        }

                        @Override
                        public String b(int priority, long now) {
                            return StorageDirs.getInstance().getFolderName();
                        }
                    })
                    .b(new F3.b_2(3 *
                            DateUtils.DAY_IN_MILLIS))
                    .e(new q3.c_2(StringDecryptor.decrypt("",
                            ""))).a());
        }
        initialized = true;
    }

    public static synchronized void logMessage(Context context,String message){
        try {
            boolean networkAllowed = AppConfig.isNetworkAllowed(context);
            if (networkAllowed) {
                initLogger(context);
                SimpleDateFormat sdf = new SimpleDateFormat(StringDecryptor.decrypt("",
                        ""), Locale.US);
                p3.e_2.b(ZoeUtils.a(context,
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
