/* Stand-in for the AdMob SDK's full-screen ad activity: no ad SDK is linked here, so it is never started. */
package com.google.android.gms.ads;

public class AdActivity extends android.app.Activity {
}
