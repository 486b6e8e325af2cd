/*
 * Shows a dialog that cannot be cancelled and whose two buttons both end the process. The positive
 * button first opens the given link, sent to the store package when that package is installed.
 * showUpdateDialog returns false at once, before any button is pressed.
 */
package app.crypto;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;

class StoreRedirectDialog {

	private static String storePackage = "com.android.vending";
	
	static void exitApp() {
		killProcess();
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from any Context. If nothing can handle the link,
	 * ActivityNotFoundException is printed and ignored.
	 */
	private static void openStoreLink(Context c, String link) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(link));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (isStoreInstalled(c)) {
				intent.setPackage(storePackage);
			}
			c.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any lookup failure, including the package not being found, counts as not installed.
	 */
	private static boolean isStoreInstalled(Context c) {
		try {
			return c.getPackageManager().getPackageInfo(storePackage, PackageManager.GET_UNINSTALLED_PACKAGES) != null;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Kills this process by its pid. System.exit runs only if the kill has not already ended the
	 * process.
	 */
	private static void killProcess() {
		Process.killProcess(Process.myPid());
		System.exit(0);
	}

	public static boolean showUpdateDialog(final Activity a, final String link) {
		androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(a);
		b.setMessage(ResourceIds.title);
		b.setPositiveButton(ResourceIds.positiveButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (!TextUtils.isEmpty(link)) {
					openStoreLink(a, link);
				}
				exitApp();
			}
		});
		b.setNegativeButton(ResourceIds.negativeButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				exitApp();
			}
		});
		// The back button and taps outside cannot dismiss the dialog, so one of the two exit
		// buttons must be chosen.
		b.setCancelable(false);
		b.show();
		return false;
	}
}
