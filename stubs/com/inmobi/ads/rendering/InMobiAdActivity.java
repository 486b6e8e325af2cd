/* Stand-in for the InMobi ad SDK's ad activity: no ad SDK is linked here, so it is never started. */
package com.inmobi.ads.rendering;

public class InMobiAdActivity extends android.app.Activity {
}
