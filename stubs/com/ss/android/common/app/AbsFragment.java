// Stands in for the base SDK's app.AbsFragment: an androidx Fragment that knows whether its view
// can still be touched.
package com.ss.android.common.app;

import androidx.fragment.app.Fragment;

public class AbsFragment extends Fragment {
    /** True while the fragment is added and has its view. */
    public boolean isViewValid() {
        return isAdded() && getView() != null;
    }
}
