/*
 * Sets how a window's layout treats the display cutout, using the given mode.
 */
package app.util;

import android.view.WindowManager;

public final class CutoutHelper {
  public static void applyCutoutMode(WindowManager.LayoutParams layoutParams, int mode) {
    layoutParams.layoutInDisplayCutoutMode = mode;
  }
}
