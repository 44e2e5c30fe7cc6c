/*
 * Concrete binding for the signup login layout, mapping the root scroll view, the title, the
 * button container and the included base layout. Setters and observed changes set bits in
 * dirtyFlags and request a rebind. executeBindings then reads and clears those bits and pushes
 * only the affected variables into the included binding. Title clicks reach onPositionClick, which
 * calls the presenter's onSkipClicked.
 */
package com.welsavik.amazon.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import app.amazon.link.dialog.AmazonLoginPresenter;
import app.amazon.link.dialog.AmazonLoginViewModel;
import app.listeners.PositionClickListener;

import com.welsavik.amazon.R;

public class FragmentSignupAmazonLoginBindingImpl extends FragmentSignupAmazonLoginBinding implements PositionClickListener.Callback {
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  static {
    sIncludes = new ViewDataBinding.IncludedLayouts(4);
    sIncludes.setIncludes(2, new String[] {"fragment_amazon_login_base"}, new int[] {3}, new int[] {R.layout.fragment_amazon_login_base});
  }

  public final ScrollView rootScrollView;

  public final TextView titleText;

  public final LinearLayout buttonContainer;

  public final android.view.View.OnClickListener titleTextandroidViewViewOnClickListener;

  /**
   * Bits: 0x1 means the included binding changed, 0x2 the view model, 0x4 the presenter and 0x8 a
   * full refresh. The value stays -1 until the constructor's invalidateAll sets 0x8.
   */
  public long dirtyFlags = -1;

  public FragmentSignupAmazonLoginBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, null));
  }

  private FragmentSignupAmazonLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 2 reserves two observed local fields, 0 for the included binding and 1 for the view
    // model, matching the cases in onFieldChange. setContainedBinding ties the included binding to
    // this parent.
    super(bindingComponent, root, 2, (FragmentAmazonLoginBaseBinding) bindings[3]);
    setContainedBinding(this.loginBaseBinding);
    this.rootScrollView = (ScrollView) bindings[0];
    this.rootScrollView.setTag(null);
    this.titleText = (TextView) bindings[1];
    this.titleText.setTag(null);
    this.buttonContainer = (LinearLayout) bindings[2];
    this.buttonContainer.setTag(null);
    setRootTag(root);
    // listeners
    titleTextandroidViewViewOnClickListener = new PositionClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Every check in executeBindings tests 0x8, so a full pass sets the title listener and
      // pushes both variables. The included binding is invalidated as well.
      dirtyFlags = 0x8L;
    }
    loginBaseBinding.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    if (loginBaseBinding.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
    // Ids 10 and 18 are the same ones the setters pass to notifyPropertyChanged. Any other id
    // returns false, so the caller knows it was not handled.
    if (10 == variableId) {
      setPresenter((AmazonLoginPresenter) variable);
    }
    else if (18 == variableId) {
      setViewModel((AmazonLoginViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setPresenter(AmazonLoginPresenter Presenter) {
    this.mPresenter = Presenter;
    synchronized(this) {
      dirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(10);
    super.requestRebind();
  }
  @Override
  public void setViewModel(AmazonLoginViewModel ViewModel) {
    // Registers the view model as observed local field 1, so its later changes reach
    // onViewModelChanged and mark 0x2 again.
    updateRegistration(1, ViewModel);
    this.mViewModel = ViewModel;
    synchronized(this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(18);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    loginBaseBinding.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onLoginBaseChanged(fieldId);
      case 1 :
        return onViewModelChanged(fieldId);
    }
    return false;
  }
  public final boolean onLoginBaseChanged(int fieldId) {
    switch (fieldId) {
      case 0: {
        synchronized(this) {
          dirtyFlags |= 0x1L;
        }
        return true;
      }
    }
    return false;
  }
  /**
   * Field id 0 stands for a change to the whole object, which marks the view model dirty; other
   * ids are ignored.
   */
  public final boolean onViewModelChanged(int fieldId) {
    switch (fieldId) {
      case 0: {
        synchronized(this) {
          dirtyFlags |= 0x2L;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags;
    // Taking and clearing the flags under the lock means that changes arriving during this pass
    // set fresh bits for the next pass instead of being lost.
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    AmazonLoginPresenter presenter = mPresenter;
    AmazonLoginViewModel viewModel = mViewModel;
    // Example: after only setPresenter the flags are 0x4. Then 0x4 & 0xc pushes the presenter,
    // while 0x4 & 0xa is 0, so the view model is left as it is.
    if ((dirtyFlags & 0xcL) != 0) {
      loginBaseBinding.setPresenter(presenter);
    }
    if ((dirtyFlags & 0xaL) != 0) {
      loginBaseBinding.setViewModel(viewModel);
    }
    if ((dirtyFlags & 0x8L) != 0) {
      this.titleText.setOnClickListener(this.titleTextandroidViewViewOnClickListener);
    }
    executeBindingsOn(loginBaseBinding);
  }
  // callback impls
  @Override
  public final void onPositionClick(int callbackArg_0, android.view.View callbackArg_1) {
    // Read once into a local so the null check and the call use the same reference. The click does
    // nothing while no presenter is set, and the position argument is unused.
    AmazonLoginPresenter presenter = mPresenter;
    boolean presenterJavaLangObjectNull = (presenter) != (null);
    if (presenterJavaLangObjectNull) {
      presenter.onSkipClicked(true);
    }
  }
  // dirty flag values
  /* flag mapping
      flag 0 (0x1L): loginBase
      flag 1 (0x2L): viewModel
      flag 2 (0x4L): presenter
      flag 3 (0x8L): null
    flag mapping end*/
}
