/*
 * Process-wide singleton that reports whether the app may post notifications and opens the system
 * screen where the user changes that. getInstance uses double-checked locking around lazy
 * creation. openNotificationSettings chooses the intent action and extra names by SDK level, all
 * taken from StringDecryptor. It adds the app's uid only below API 26.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import app.res.StringDecryptor;

public class NotificationSettings {

    private static NotificationSettings instance;

    private NotificationSettings(){
    }

    public static NotificationSettings getInstance(){
        if(instance == null){
            synchronized(NotificationSettings.class){
                if(instance == null){
                    instance = new NotificationSettings();
                }
            }
        }
        return instance;
    }

    /**
     * Any exception from the compat lookup is reported as notifications disabled, so callers get
     * false rather than a crash.
     */
    public boolean areNotificationsEnabled(Context context){
        try{
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }catch(Exception e){
            return false;
        }
    }

    public void openNotificationSettings(Context context){
        // From API 26 the intent carries only the package name. The older branch sends the package
        // name and also the application uid.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Intent intent = new Intent();
            intent.setAction(StringDecryptor.decrypt("",
                    ""));
            intent.putExtra(StringDecryptor.decrypt("",
                    ""),context.getPackageName());
            context.startActivity(intent);
        }else{
            Intent intent = new Intent();
            intent.setAction(StringDecryptor.decrypt("",
                    ""));
            intent.putExtra(StringDecryptor.decrypt("",
                    ""),context.getPackageName());
            intent.putExtra(StringDecryptor.decrypt("",
                    ""),context.getApplicationInfo().uid);
            context.startActivity(intent);
        }
    }

}
