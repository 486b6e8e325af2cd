/* Stand-in for the Pangle ad SDK's ad activity: no ad SDK is linked here, so it is never started. */
package com.bytedance.sdk.openadsdk.activity;

public class TTBaseActivity extends android.app.Activity {
}
