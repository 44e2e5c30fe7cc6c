/*
 * Mutable holder for one fragment, with an empty nested LinkTarget marker interface.
 */
package app.auth.link;

import androidx.fragment.app.Fragment;

public class FragmentHolder {
    public Fragment fragment;

    public FragmentHolder(Fragment fragment) {
        this.fragment = fragment;
    }

    public interface LinkTarget {

    }
}
