/*
 * Fragment with no state of its own that inflates one fixed layout; newInstance stores the index
 * in its arguments bundle.
 */
package app.files;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.res.LayoutIds;

public class PlaceholderFragment extends Fragment {

    public static PlaceholderFragment newInstance(int i) {
        PlaceholderFragment placeholderFragment = new PlaceholderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", i);
        placeholderFragment.setArguments(bundle);
        return placeholderFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(LayoutIds.fragmentPlaceholder, null);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Opts in to options-menu callbacks, though the fragment adds no items itself.
        setHasOptionsMenu(true);
    }
}
