/*
 * Binds the outer login screen: a scroll view holding a layout that includes the login form, plus
 * a learn-more link. Setting the view model or presenter marks a dirty bit. executeBindings then
 * forwards both to the included form binding, sets the link's visibility and click listener, and
 * runs the form's pending bindings in the same pass. invalidateAll, hasPendingBindings and
 * setLifecycleOwner also pass through to the included binding, so the two bindings stay in step.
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

public class FragmentAmazonLoginBindingImpl extends FragmentAmazonLoginBinding implements PositionClickListener.Callback {

  /**
   * Four slots: the include sits inside slot 2, the content layout, and its binding fills slot 3
   * from the form layout.
   */
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  static {
    sIncludes = new ViewDataBinding.IncludedLayouts(4);
    sIncludes.setIncludes(2, 
            new String[] {
                "fragment_amazon_login_base"},
            new int[] {
                3},
            new int[] {
                R.layout.fragment_amazon_login_base});
  }
  public final ScrollView rootScrollView;
  public final LinearLayout contentLayout;
  public final View.OnClickListener mCallback4;

  public FragmentAmazonLoginBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, null));
  }
  private FragmentAmazonLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Two observed fields: field 0 is routed to onChangeLoginBase, and field 1 is the view model
    // registered in setViewModel.
    super(bindingComponent, root, 2
        , (FragmentAmazonLoginBaseBinding) bindings[3]
        , (TextView) bindings[1]
        );
    // Links the form binding to this one as its container.
    setContainedBinding(this.loginBaseBinding);
    this.rootScrollView = (ScrollView) bindings[0];
    this.rootScrollView.setTag(null);
    this.contentLayout = (LinearLayout) bindings[2];
    this.contentLayout.setTag(null);
    this.learnMoreLink.setTag(null);
    setRootTag(root);
    mCallback4 = new PositionClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0x10 is in every mask in executeBindings, and the form binding is invalidated too,
        // so both refresh fully.
        mDirtyFlags = 0x10L;
    }
    loginBaseBinding.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Pending work in the form binding counts as well, because this binding's pass is what runs
    // it.
    if (loginBaseBinding.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    if (10 == variableId) {
      setPresenter((AmazonLoginPresenter) variable);
    }
    else if (18 == variableId) {
      setViewModel((AmazonLoginViewModel) variable);
    }
    else {
      return false;
    }
    return true;
  }

  @Override
  public void setViewModel(AmazonLoginViewModel ViewModel) {
    updateRegistration(1, ViewModel);
    this.viewModel = ViewModel;
    synchronized(this) {
        // Bit 0x2 forwards the view model to the form binding and reads learnMoreVisibility again.
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(18);
    super.requestRebind();
  }
  @Override
  public void setPresenter(AmazonLoginPresenter Presenter) {
    this.presenter = Presenter;
    synchronized(this) {
        // Bit 0x4 only forwards the presenter; the click handler here reads the field at click
        // time.
        mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(10);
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
        return onChangeLoginBase(fieldId);
      case 1 :
        return onChangeViewModel(fieldId);
    }
    return false;
  }
  public final boolean onChangeLoginBase(int fieldId) {
    // A change in the form binding sets only bit 0x1, which no view guard tests, but it still
    // schedules a rebind, and that pass ends by running the form's bindings.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  public final boolean onChangeViewModel(int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    else if (fieldId == 11) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    int viewModelLearnMoreVisibility = 0;
    AmazonLoginPresenter presenter = this.presenter;
    AmazonLoginViewModel viewModel = this.viewModel;

    // Example: a notification for id 11 leaves only 0x8 set; 0x8 & 0x1a is nonzero, so the
    // visibility is read and applied, while masks 0x14 and 0x12 miss.
    if ((dirtyFlags & 0x1aL) != 0 && viewModel != null) {
        viewModelLearnMoreVisibility = viewModel.learnMoreVisibility;
    }
    // Forwarding calls the form binding's setters, which set its own dirty bits and register the
    // view model there too.
    if ((dirtyFlags & 0x14L) != 0) {
        this.loginBaseBinding.setPresenter(presenter);
    }
    if ((dirtyFlags & 0x12L) != 0) {
        this.loginBaseBinding.setViewModel(viewModel);
    }
    if ((dirtyFlags & 0x10L) != 0) {
        this.learnMoreLink.setOnClickListener(this.mCallback4);
    }
    if ((dirtyFlags & 0x1aL) != 0) {
        this.learnMoreLink.setVisibility(viewModelLearnMoreVisibility);
    }
    // Runs the form's pending bindings now, after the forwards above, so the form shows the new
    // values in this same pass.
    executeBindingsOn(loginBaseBinding);
  }

  /**
   * There is only one listener, so the position is ignored. The click is the skip link, with no
   * piggy on this screen.
   */
  @Override
  public final void onPositionClick(int position, View view) {
    AmazonLoginPresenter presenter = this.presenter;
    if (presenter != null) {
        presenter.onSkipClicked(false);
    }
  }
  // dirty flag
  public long mDirtyFlags = 0xffffffffffffffffL;
}
