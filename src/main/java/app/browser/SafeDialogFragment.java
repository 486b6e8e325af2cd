package app.browser;

import androidx.fragment.app.o_2;

import app.dialog.RecordActionListener;

public class SafeDialogFragment extends RecordActionListener {

    public static SafeDialogFragment newInstance(o_2 fragmentManager) {
        final SafeDialogFragment ret = new SafeDialogFragment();
        ret.B2(fragmentManager);
        return ret;
    }

    /**
     * Any Throwable from the parent call is printed and swallowed so it cannot crash the app.
     */
    @Override
    public void W0() {
        try {
            super.W0();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
