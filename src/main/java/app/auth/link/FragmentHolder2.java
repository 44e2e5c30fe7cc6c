/*
 * Holds a fragment reference for listeners, plus an empty marker interface for password fragments.
 */
package app.auth.link;

import androidx.fragment.app.Fragment;

public class FragmentHolder2 {

  public Fragment fragment;

  public FragmentHolder2(Fragment fragment) {
    this.fragment = fragment;
  }

  public interface PasswordFragmentHost {
  }
}
