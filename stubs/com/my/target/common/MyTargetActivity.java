/* Stand-in for the myTarget ad SDK's ad activity: no ad SDK is linked here, so it is never started. */
package com.my.target.common;

public class MyTargetActivity extends android.app.Activity {
}
