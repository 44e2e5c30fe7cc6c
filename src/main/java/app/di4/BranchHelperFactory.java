/*
 * Lazily creates the BranchHelper on the first request and stores it in the static instance field,
 * so later get() calls return that same object. create() returns the single factory that
 * InstanceHolder builds on first access.
 */
package app.di4;

import com.welsavik.external.BranchHelper;

import dagger.internal.Factory;

import java.util.Objects;

public final class BranchHelperFactory implements Factory<BranchHelper> {

  public static final class InstanceHolder {

    public static final BranchHelperFactory INSTANCE = new BranchHelperFactory();}

  public static BranchHelper provideBranchHelper() {
    if (BranchHelper.instance == null) {
      BranchHelper.instance = new BranchHelper();
    }
    return Objects.requireNonNull(
        BranchHelper.instance,
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public BranchHelper get() {
    return provideBranchHelper();
  }

  public static BranchHelperFactory create() {
    return InstanceHolder.INSTANCE;
  }
}
