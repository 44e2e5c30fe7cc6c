/*
 * Concrete binding for the learn-more layout, which has no variables or expressions, so its
 * dirty-flag cycle only sets and clears bits. The constructor maps two view slots and takes the
 * scroll view and link button from them. It then calls invalidateAll, so one binding pass is
 * pending from the start, and that pass only resets mDirtyFlags to 0.
 */
package com.welsavik.amazon.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;

import com.welsavik.amazon.R;

public class FragmentAmazonLearnMoreBindingImpl extends FragmentAmazonLearnMoreBinding {

  /**
   * The link has no binding expression, so it is found by view id and stored at slot 1; slot 0 is
   * the root scroll view.
   */
  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.link, 1);
  }
  public final ScrollView scrollView;

  public FragmentAmazonLearnMoreBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
  }
  private FragmentAmazonLearnMoreBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (Button) bindings[1]
        );
    this.scrollView = (ScrollView) bindings[0];
    // Clears the tag that was used to find this view during mapping.
    this.scrollView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    return true;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  public long mDirtyFlags = 0xffffffffffffffffL;
}
