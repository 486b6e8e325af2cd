/*
 * A BottomDialogFragment whose onStart catches any Throwable from the parent and prints it, so a
 * failure while showing the dialog does not crash the app. newInstance stores the given
 * FragmentManager on the new fragment.
 */
package app.browser;

import androidx.fragment.app.FragmentManager;

import app.dialog.BottomDialogFragment;

public class SafeDialogFragment extends BottomDialogFragment {

    public static SafeDialogFragment newInstance(FragmentManager fragmentManager) {
        final SafeDialogFragment ret = new SafeDialogFragment();
        ret.setFragmentManager(fragmentManager);
        return ret;
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
