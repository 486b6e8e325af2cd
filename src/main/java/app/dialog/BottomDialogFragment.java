/*
 * A DialogFragment configured through setters before it is shown. It inflates its layout in
 * onCreateView and lets the callback bind the views. In onStart it resizes the window to full
 * width at the bottom with the chosen dim. These settings are read only in onCreateView and
 * onStart, so the setters must be called before showSafely().
 */
package app.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A dialog shown at the bottom of the screen from a layout resource: set the fragment manager, the layout, the dim
 * amount and a callback that binds the inflated view, then call showSafely().
 */
public class BottomDialogFragment extends DialogFragment {

    public interface ViewListener {
        void bindView(View view);
    }

    private FragmentManager fragmentManager;
    private int layoutRes;
    /**
     * The dim behind the dialog, from 0 (none) to 1 (opaque black); 0.2 unless changed.
     */
    private float dimAmount = 0.2f;
    private boolean cancelOutside = true;
    private ViewListener viewListener;

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

    public void setCancelOutside(boolean cancelOutside) {
        this.cancelOutside = cancelOutside;
    }

    public void setOnViewCreated(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature is requested here because the dialog's content view is set only
        // after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(cancelOutside);
        // The layout is inflated against the container without attaching it. layoutRes must be set
        // first, because the default 0 is not a valid resource.
        View view = inflater.inflate(layoutRes, container, false);
        if (viewListener != null) {
            viewListener.bindView(view);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog or its window can be absent. In that case the window keeps its default
        // layout.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = dimAmount;
        // Width is stretched to match the parent, height stays as the window had it, and gravity
        // pins the window to the bottom edge.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /** Shows the dialog unless the fragment manager has already saved its state. */
    public void showSafely() {
        // Showing after the state was saved would make FragmentManager throw
        // IllegalStateException, so the call is dropped instead. It is also dropped when no
        // manager was set.
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            return;
        }
        show(fragmentManager, getClass().getSimpleName());
    }
}
