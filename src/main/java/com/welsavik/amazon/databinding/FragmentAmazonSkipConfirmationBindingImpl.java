/*
 * Concrete binding for the skip-confirmation layout, which has no variables. It finds the views
 * once, and its rebind cycle only sets and clears a single dirty flag.
 */
package com.welsavik.amazon.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.welsavik.amazon.R;

public class FragmentAmazonSkipConfirmationBindingImpl extends FragmentAmazonSkipConfirmationBinding {
  /**
   * Maps view ids to slots in the array that mapBindings returns. Slot 0 holds the root
   * ScrollView, so 3 slots are requested in total.
   */
  public static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.link, 1);
    sViewsWithIds.put(R.id.skip, 2);
  }

  public final ScrollView rootScrollView;

  /**
   * Starts at -1 (all bits set) until the constructor's invalidateAll replaces it with 0x1. Any
   * non-zero value means a rebind is pending.
   */
  public long dirtyFlags = -1;

  public FragmentAmazonSkipConfirmationBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private FragmentAmazonSkipConfirmationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (Button) bindings[1], (TextView) bindings[2]);
    this.rootScrollView = (ScrollView) bindings[0];
    this.rootScrollView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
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
    // Clearing under the same lock that hasPendingBindings uses makes it report false after this
    // pass, since no view values are bound here.
    synchronized(this) {
      this.dirtyFlags = 0;
    }
  }
  // dirty flag values
  /* flag mapping
      flag 0 (0x1L): null
    flag mapping end*/
}
