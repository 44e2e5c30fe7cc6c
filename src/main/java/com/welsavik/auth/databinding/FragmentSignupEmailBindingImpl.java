/*
 * Binds the email signup screen to a SignUpEmailViewModel and a SignUpLoginPresenter, following
 * the same dirty-bit pattern as the login binding. Setters and observed field changes set bits in
 * mDirtyFlags, and executeBindings applies only the views whose bits are set. Text typed into the
 * email field flows into the model's email through emailListener, and the model's emailValid
 * decides whether the create-account button is enabled. Every click goes through onItemClick by
 * index. Provider and create-account clicks ask the presenter to show terms first, while the login
 * link posts an event carrying the typed email.
 */
package com.welsavik.auth.databinding;

import android.os.Bundle;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import app.auth.link.SignUpEmailViewModel;
import app.auth.link.SignUpLoginPresenter;
import app.ui.click.PositionClickListener;

import com.welsavik.auth.R;
import com.welsavik.auth.SignUpEmailFragmentContract;
import com.welsavik.auth.ViewAction;
import com.welsavik.common.ui.event.ViewActionEvent;

import androidx.databinding.adapters.TextViewBindingAdapter;

public class FragmentSignupEmailBindingImpl extends FragmentSignupEmailBinding implements PositionClickListener.ItemClickCallback {

    /**
     * Slots 11 to 13 of the 14-slot binding array are found by id, and slots 0 to 10 are the bound
     * views. dataPrivacyText2 sits at slot 5 and is a separate view from the base class's
     * dataPrivacyText at slot 13.
     */
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.piggy, 11);
        VIEW_IDS.put(R.id.provider_buttons, 12);
        VIEW_IDS.put(R.id.text_data_privacy, 13);
    }

    public final ScrollView scrollView;

    public final ImageButton googleButton;

    public final ImageButton yahooButton;

    public final ImageButton outlookButton;

    public final TextView dataPrivacyText2;

    /**
     * Listener indexes: 1 googleButton, 2 yahooButton, 3 outlookButton, 4 createAccountButton, 5
     * loginText, 6 privacyText, 7 supportText.
     */
    public final View.OnClickListener supportListener;

    public final View.OnClickListener loginListener;

    public final View.OnClickListener outlookListener;

    public final View.OnClickListener googleListener;

    public final View.OnClickListener privacyListener;

    public final View.OnClickListener createAccountListener;

    public final View.OnClickListener yahooListener;

    /**
     * Copies the email field's text into the model and notifies field id 4, which
     * onChangeViewModel turns into bit 0x4. With no model bound, the text is dropped.
     */
    public InverseBindingListener emailListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(emailField);
            SignUpEmailViewModel viewModel = FragmentSignupEmailBindingImpl.this.mViewModel;
            final boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.email = callbackArg_0;
                viewModel.notifyPropertyChanged(4);
            }
        }
    };

    public FragmentSignupEmailBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, null, VIEW_IDS));
    }
    /**
     * Casts each slot to the type the superclass constructor expects and reports one local field:
     * the model observed through updateRegistration(0, ...).
     */
    private FragmentSignupEmailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (Button) bindings[7]
            , (AutoCompleteTextView) bindings[6]
            , (TextView) bindings[1]
            , (TextView) bindings[8]
            , (ImageView) bindings[11]
            , (LinearLayout) bindings[12]
            , (TextView) bindings[13]
            , (TextView) bindings[10]
            , (TextView) bindings[9]
            );
        this.createAccountButton.setTag(null);
        this.emailField.setTag(null);
        this.titleText.setTag(null);
        this.loginText.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.googleButton = (ImageButton) bindings[2];
        this.googleButton.setTag(null);
        this.yahooButton = (ImageButton) bindings[3];
        this.yahooButton.setTag(null);
        this.outlookButton = (ImageButton) bindings[4];
        this.outlookButton.setTag(null);
        this.dataPrivacyText2 = (TextView) bindings[5];
        this.dataPrivacyText2.setTag(null);
        this.supportText.setTag(null);
        this.privacyText.setTag(null);
        setRootTag(root);
        // listeners
        this.supportListener = new PositionClickListener(this, 7);
        this.loginListener = new PositionClickListener(this, 5);
        this.outlookListener = new PositionClickListener(this, 3);
        this.googleListener = new PositionClickListener(this, 1);
        this.privacyListener = new PositionClickListener(this, 6);
        this.createAccountListener = new PositionClickListener(this, 4);
        this.yahooListener = new PositionClickListener(this, 2);
        // Replaces the all-ones initial mDirtyFlags with 0x10, the setup bit that is part of every
        // mask executeBindings tests.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    /**
     * True while any bit in mDirtyFlags is set.
     */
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
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
            // Id 10 is the presenter and id 18 the model; a wrong type fails its cast, and any
            // other id returns false.
            if (10 == variableId) {
                setPresenter((SignUpLoginPresenter) variable);
            }
            else if (18 == variableId) {
                setViewModel((SignUpEmailViewModel) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    /**
     * Bit 0x2 appears in no mask in executeBindings, so a presenter change rebinds nothing; clicks
     * read mPresenter directly.
     */
    @Override
    public void setPresenter(SignUpLoginPresenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    /**
     * Observing the new model in slot 0 lets its notifications reach onFieldChange, and bit 0x1
     * makes the next pass reread emailValid, emailWatcher and email.
     */
    @Override
    public void setViewModel(SignUpEmailViewModel ViewModel) {
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    /**
     * Only slot 0, the model, is observed; other slots report no change.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel(fieldId);
        }
        return false;
    }
    /**
     * Field id 0 for the whole model sets 0x1, 4 for email sets 0x4, and 7 for emailValid sets
     * 0x8. Any other id returns false and schedules nothing.
     */
    public final boolean onChangeViewModel(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Takes and clears mDirtyFlags under the lock, so later changes land in a new pass. For
     * example, typing a character sets 0x4 through emailListener and onChangeViewModel. 0x4
     * matches only the 0x15 mask, so only the email text is read and written back, while a change
     * to emailValid sets 0x8 and touches only the button.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelEmailValid = false;
        TextWatcher viewModelEmailWatcher = null;
        String viewModelEmail = null;
        SignUpEmailViewModel viewModel = mViewModel;

        // 0x1d covers every bit except the presenter's. With a null model the locals stay false
        // and null, so the create-account button is disabled and the field emptied.
        if ((dirtyFlags & 0x1dL) != 0) {


            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.emailValid
                        viewModelEmailValid = viewModel.emailValid;
                    }
            }
            if ((dirtyFlags & 0x11L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.emailWatcher
                        viewModelEmailWatcher = viewModel.emailWatcher;
                    }
            }
            if ((dirtyFlags & 0x15L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.email
                        viewModelEmail = viewModel.email;
                    }
            }
        }
        // The create-account button is enabled and styled from emailValid alone.
        if ((dirtyFlags & 0x19L) != 0) {

            this.createAccountButton.setEnabled(viewModelEmailValid);
            SignUpEmailViewModel.setButtonStyle(this.createAccountButton, viewModelEmailValid);
        }
        // The 0x10 setup bit comes only from invalidateAll, so the listeners, the inverse watcher
        // and the fonts are wired once per full invalidation.
        if ((dirtyFlags & 0x10L) != 0) {

            this.createAccountButton.setOnClickListener(createAccountListener);
            TextViewBindingAdapter.setTextWatcher(this.emailField, null, null, null, emailListener);
            SignUpEmailViewModel.setFont(this.titleText, "Aspira-Light.otf");
            this.loginText.setOnClickListener(loginListener);
            this.googleButton.setOnClickListener(googleListener);
            this.yahooButton.setOnClickListener(yahooListener);
            this.outlookButton.setOnClickListener(outlookListener);
            SignUpEmailViewModel.setFont(this.dataPrivacyText2, "Aspira-Light.otf");
            this.supportText.setOnClickListener(supportListener);
            this.privacyText.setOnClickListener(privacyListener);
        }
        // The model's emailWatcher is attached only when the model is swapped or everything is
        // invalidated.
        if ((dirtyFlags & 0x11L) != 0) {

            this.emailField.addTextChangedListener(viewModelEmailWatcher);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            TextViewBindingAdapter.setText(this.emailField, viewModelEmail);
        }
    }
    // callbacks
    @Override
    public final void onItemClick(int index, View view) {
        // Each case reads mPresenter at click time and does nothing while it is null; indexes
        // outside 1 to 7 are ignored.
        switch(index) {
            case 1: {
                // presenter != null
                boolean presenterJavaLangObjectNull = (mPresenter) != (null);
                // presenter
                SignUpLoginPresenter presenter = mPresenter;
        
        
                // Provider buttons 1 to 3 and the create-account button 4 do not start signup
                // here; each passes its SignUpButton value to showTerms.
                if (presenterJavaLangObjectNull) {
                    presenter.showTerms(SignUpEmailFragmentContract.SignUpButton.Google);
                }
                break;
            }
            case 2: {
                // presenter != null
                boolean presenterJavaLangObjectNull = (mPresenter) != (null);
                // presenter
                SignUpLoginPresenter presenter = mPresenter;
        
        
                if (presenterJavaLangObjectNull) {
                    presenter.showTerms(SignUpEmailFragmentContract.SignUpButton.Yahoo);
                }
                break;
            }
            case 3: {
                // presenter != null
                boolean presenterJavaLangObjectNull = (mPresenter) != (null);
                // presenter
                SignUpLoginPresenter presenter = mPresenter;
        
        
                if (presenterJavaLangObjectNull) {
                    presenter.showTerms(SignUpEmailFragmentContract.SignUpButton.Outlook);
                }
                break;
            }
            case 4: {
                // presenter != null
                boolean presenterJavaLangObjectNull = (mPresenter) != (null);
                // presenter
                SignUpLoginPresenter presenter = mPresenter;
        
        
                if (presenterJavaLangObjectNull) {
                    presenter.showTerms(SignUpEmailFragmentContract.SignUpButton.CreateAccount);
                }
                break;
            }
            case 5: {
                // presenter != null
                boolean presenterJavaLangObjectNull = (mPresenter) != (null);
                // viewModel
                SignUpEmailViewModel viewModel = mViewModel;
                // presenter
                SignUpLoginPresenter presenter = mPresenter;
        
        
                if (presenterJavaLangObjectNull) {
                    // The bundle carries the model's current email under "key_email" and is posted
                    // with the OPEN_LOG_IN action name on the presenter's event bus.
                    Bundle bundle = new Bundle();
                    bundle.putString("key_email", viewModel.email);

                    presenter.eventBus.post(new ViewActionEvent(ViewAction.OPEN_LOG_IN.name(), bundle));
                }
                break;
            }
            case 6: {
                // presenter != null
                boolean presenterJavaLangObjectNull = (mPresenter) != (null);
                // presenter
                SignUpLoginPresenter presenter = mPresenter;
        
        
                // Index 6 is privacyText and opens the privacy page; index 7 is supportText and
                // opens support.
                if (presenterJavaLangObjectNull) {
                    presenter.openPrivacyPage();
                }
                break;
            }
            case 7: {
                // presenter != null
                boolean presenterJavaLangObjectNull = (mPresenter) != (null);
                // presenter
                SignUpLoginPresenter presenter = mPresenter;
        
        
                if (presenterJavaLangObjectNull) {
                    presenter.openSupport();
                }
                break;
            }
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): presenter
        flag 2 (0x4L): viewModel.email
        flag 3 (0x8L): viewModel.emailValid
        flag 4 (0x10L): null
    flag mapping end*/
}
