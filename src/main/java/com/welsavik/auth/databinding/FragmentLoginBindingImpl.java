/*
 * Binds the login screen's views to a LinkFormState form model and a SignUpLoginPresenter, and
 * routes every click on the screen through one numbered callback. Setters and observed model
 * changes only set bits in dirtyFlags and request a rebind. executeBindings later takes and clears
 * those bits and updates just the views whose bits are set. Text typed into the email or password
 * field flows back into the model through the two inverse listeners, which notify the model's own
 * field ids, so each edit returns here as a dirty bit. Each click listener carries an index that
 * onItemClick switches on, reading the presenter and model at click time.
 */
package com.welsavik.auth.databinding;

import android.os.Bundle;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import app.auth.link.LinkFormState;
import app.auth.link.LoggedInEventHandler;
import app.auth.link.SignUpEmailViewModel;
import app.auth.link.SignUpLoginPresenter;
import app.ui.click.PositionClickListener;

import com.welsavik.auth.R;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.external.AmplitudeHelper;

import androidx.databinding.adapters.TextViewBindingAdapter;

public class FragmentLoginBindingImpl extends FragmentLoginBinding implements PositionClickListener.ItemClickCallback {

    /**
     * Maps the layout ids of views reached only by id to slots 13 to 17 of the array that
     * mapBindings returns. Slots 0 to 12 hold the views the bindings act on, so the two ranges
     * must not share a slot.
     */
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.llGoBack, 13);
        VIEW_IDS.put(R.id.llMainLayout, 14);
        VIEW_IDS.put(R.id.logo, 15);
        VIEW_IDS.put(R.id.provider_buttons, 16);
        VIEW_IDS.put(R.id.text_data_privacy, 17);
    }

    /**
     * Taken from slot 0 of the binding array; after the constructor clears its tag, no binding
     * step touches it again.
     */
    public final ScrollView scrollView;

    public final TextView facebookText;

    public final ImageButton googleButton;

    public final ImageButton yahooButton;

    public final ImageButton outlookButton;

    public final TextView signupText;

    public final TextView dataPrivacyText;

    /**
     * Each click listener wraps this binding with a fixed index that onItemClick switches on: 1
     * googleButton, 2 yahooButton, 3 outlookButton, 4 loginButton, 5 dataPrivacyText, 6
     * facebookText, 7 termsText, 8 helpText.
     */
    public final View.OnClickListener facebookListener;

    public final View.OnClickListener loginListener;

    public final View.OnClickListener yahooListener;

    public final View.OnClickListener supportListener;

    public final View.OnClickListener privacyListener;

    public final View.OnClickListener sourceListener;

    public final View.OnClickListener outlookListener;

    public final View.OnClickListener googleListener;

    /**
     * Copies the password field's text into the model and notifies field id 8, which
     * onChangeViewModel turns into the 0x10 password bit. With no model bound, the typed text is
     * dropped.
     */
    public InverseBindingListener passwordListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(passwordField);
            LinkFormState viewModel = FragmentLoginBindingImpl.this.mViewModel;
            final boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.password = callbackArg_0;
                viewModel.notifyPropertyChanged(8);
            }
        }
    };

    /**
     * Writes the email field's text to the model's username and notifies field id 4, which
     * onChangeViewModel turns into bit 0x4. executeBindings then writes the same text back through
     * TextViewBindingAdapter.setText, which leaves the view alone when the text already matches,
     * so the round trip does not repeat.
     */
    public InverseBindingListener emailListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(emailField);
            LinkFormState viewModel = FragmentLoginBindingImpl.this.mViewModel;
            final boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.username = callbackArg_0;
                viewModel.notifyPropertyChanged(4);
            }
        }
    };

    /**
     * Asks mapBindings for 18 slots, one per bound or id-mapped view, and hands the filled array
     * to the private constructor.
     */
    public FragmentLoginBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, null, VIEW_IDS));
    }
    /**
     * Casts each slot to the view type in the order the superclass constructor expects, and passes
     * 1 as the local field count: the single observable slot that setViewModel uses. All eight
     * click listeners are created before invalidateAll, because the first executeBindings pass
     * under bit 0x40 attaches them to their views.
     */
    private FragmentLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (Button) bindings[8]
            , (EditText) bindings[7]
            , (EditText) bindings[6]
            , (TextView) bindings[1]
            , (LinearLayout) bindings[13]
            , (LinearLayout) bindings[14]
            , (ImageView) bindings[15]
            , (LinearLayout) bindings[16]
            , (TextView) bindings[17]
            , (TextView) bindings[12]
            , (TextView) bindings[11]
            );
        // Tags are reset to null once each view has been picked out of the bindings array.
        this.loginButton.setTag(null);
        this.passwordField.setTag(null);
        this.emailField.setTag(null);
        this.forgotText.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.facebookText = (TextView) bindings[10];
        this.facebookText.setTag(null);
        this.googleButton = (ImageButton) bindings[2];
        this.googleButton.setTag(null);
        this.yahooButton = (ImageButton) bindings[3];
        this.yahooButton.setTag(null);
        this.outlookButton = (ImageButton) bindings[4];
        this.outlookButton.setTag(null);
        this.signupText = (TextView) bindings[5];
        this.signupText.setTag(null);
        this.dataPrivacyText = (TextView) bindings[9];
        this.dataPrivacyText.setTag(null);
        this.helpText.setTag(null);
        this.termsText.setTag(null);
        setRootTag(root);
        // listeners
        this.facebookListener = new PositionClickListener(this, 6);
        this.loginListener = new PositionClickListener(this, 4);
        this.yahooListener = new PositionClickListener(this, 2);
        this.supportListener = new PositionClickListener(this, 8);
        this.privacyListener = new PositionClickListener(this, 7);
        this.sourceListener = new PositionClickListener(this, 5);
        this.outlookListener = new PositionClickListener(this, 3);
        this.googleListener = new PositionClickListener(this, 1);
        // Overwrites the all-ones initial dirtyFlags with 0x40 alone. That bit is part of every
        // mask executeBindings tests, so the first pass reads all model fields and wires all
        // listeners.
        invalidateAll();
    }

    /**
     * Assigns the flags instead of ORing them, since 0x40 by itself already drives every branch of
     * executeBindings.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x40L;
        }
        requestRebind();
    }

    /**
     * Reports pending work while any dirty bit is set; executeBindings clears all the bits in one
     * step.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Id 10 selects the presenter and id 18 the form model. A value of the wrong type fails its
     * cast with ClassCastException, and any other id returns false so the caller knows it was not
     * handled.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
            if (10 == variableId) {
                setPresenter((SignUpLoginPresenter) variable);
            }
            else if (18 == variableId) {
                setViewModel((LinkFormState) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    /**
     * Sets only bit 0x2, which no mask in executeBindings tests, so a new presenter changes no
     * view; onItemClick reads mPresenter again on each click.
     */
    @Override
    public void setPresenter(SignUpLoginPresenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    /**
     * Moves observation in local slot 0 to the new model before storing it, so later
     * notifyPropertyChanged calls on that model reach onFieldChange with localFieldId 0. Bit 0x1
     * is in every model mask, so a swap rereads every field. For example, replacing a model whose
     * username is "a" with null leaves viewModelUsername null and empties the email field.
     */
    @Override
    public void setViewModel(LinkFormState ViewModel) {
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    /**
     * Only slot 0, the form model, is observed; notifications from any other slot report no
     * change.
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
     * Maps the model's field ids to dirty bits: 0 for the whole object sets 0x1, 4 username sets
     * 0x4, 9 passwordInputType sets 0x8, 8 password sets 0x10, and 7 hasFilledFields sets 0x20.
     * Returning true requests a rebind; any other id returns false and sets nothing.
     */
    public final boolean onChangeViewModel(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 8) {
            synchronized(this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Takes a copy of the flags and clears them under the lock, so changes that arrive during the
     * pass set fresh bits for a later pass instead of being lost. Each model field is read only
     * when its own bit, the model bit 0x1 or the setup bit 0x40 is set. For example, typing a
     * password sets 0x10, which matches only the 0x51 mask, so only the password text is applied
     * again.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int passwordInputType = 0;
        TextWatcher formWatcherViewModel = null;
        String passwordViewModel = null;
        LinkFormState viewModel = mViewModel;
        boolean canSubmitViewModel = false;
        String viewModelUsername = null;

        // 0x7d covers every bit except the presenter's 0x2. When the model is null the locals keep
        // false, null and 0, which disables the login button and empties both fields.
        if ((dirtyFlags & 0x7dL) != 0) {


            if ((dirtyFlags & 0x61L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.hasFilledFields
                        canSubmitViewModel = viewModel.hasFilledFields;
                    }
            }
            if ((dirtyFlags & 0x45L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.username
                        viewModelUsername = viewModel.username;
                    }
            }
            if ((dirtyFlags & 0x49L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.passwordInputType
                        passwordInputType = viewModel.passwordInputType;
                    }
            }
            if ((dirtyFlags & 0x41L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.formWatcher
                        formWatcherViewModel = viewModel.formWatcher;
                    }
            }
            if ((dirtyFlags & 0x51L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.password
                        passwordViewModel = viewModel.password;
                    }
            }
        }
        // Enables the login button only while the model reports hasFilledFields, and restyles it
        // to match.
        if ((dirtyFlags & 0x61L) != 0) {

            this.loginButton.setEnabled(canSubmitViewModel);
            SignUpEmailViewModel.setButtonStyle(this.loginButton, canSubmitViewModel);
        }
        // Bit 0x40 is set only by invalidateAll, so the click listeners, the inverse text watchers
        // and the fonts are applied once per full invalidation, not on each model change.
        if ((dirtyFlags & 0x40L) != 0) {

            this.loginButton.setOnClickListener(loginListener);
            TextViewBindingAdapter.setTextWatcher(this.passwordField, null, null, null, passwordListener);
            TextViewBindingAdapter.setTextWatcher(this.emailField, null, null, null, emailListener);
            SignUpEmailViewModel.setFont(this.forgotText, "Aspira-Light.otf");
            this.facebookText.setOnClickListener(facebookListener);
            this.googleButton.setOnClickListener(googleListener);
            this.yahooButton.setOnClickListener(yahooListener);
            this.outlookButton.setOnClickListener(outlookListener);
            SignUpEmailViewModel.setFont(this.signupText, "Aspira-Light.otf");
            this.dataPrivacyText.setOnClickListener(sourceListener);
            this.helpText.setOnClickListener(supportListener);
            this.termsText.setOnClickListener(privacyListener);
        }
        // Attaches the model's formWatcher to both fields only on a model swap or a full
        // invalidation, since 0x41 includes no field bit.
        if ((dirtyFlags & 0x41L) != 0) {

            this.passwordField.addTextChangedListener(formWatcherViewModel);
            this.emailField.addTextChangedListener(formWatcherViewModel);
        }
        // Applies the model's passwordInputType only when getBuildSdkInt() reports 3 or higher.
        if ((dirtyFlags & 0x49L) != 0) {
                if (getBuildSdkInt() >= 3) {
                    this.passwordField.setInputType(passwordInputType);
                }
        }
        // The password and username text are rewritten only when their own bit, the model bit or
        // the setup bit is set.
        if ((dirtyFlags & 0x51L) != 0) {

            TextViewBindingAdapter.setText(this.passwordField, passwordViewModel);
        }
        if ((dirtyFlags & 0x45L) != 0) {

            TextViewBindingAdapter.setText(this.emailField, viewModelUsername);
        }
    }
    // callbacks
    @Override
    public final void onItemClick(int index, View view) {
        // Dispatches on the index set in each PositionClickListener. Every case reads mPresenter
        // at click time and does nothing while it is null, and an index outside 1 to 8 falls
        // through with no action.
        switch(index) {
            case 1: {
                // presenter != null
                boolean presenterJavaLangObjectNull = (mPresenter) != (null);
                // presenter
                SignUpLoginPresenter presenter = mPresenter;
        
        
                if (presenterJavaLangObjectNull) {
                    presenter.startGoogleLogin(false);
                }
                break;
            }
            case 2: {
                // presenter != null
                boolean presenterJavaLangObjectNull = (mPresenter) != (null);
                // presenter
                SignUpLoginPresenter presenter = mPresenter;
        
        
                if (presenterJavaLangObjectNull) {
                    // Cases 2 and 3 both pass the "ACTION_LOGIN" action with a null second
                    // argument to their presenter calls.
                    presenter.startYahooLogin("ACTION_LOGIN", (String)null);
                }
                break;
            }
            case 3: {
                // presenter != null
                boolean presenterJavaLangObjectNull = (mPresenter) != (null);
                // presenter
                SignUpLoginPresenter presenter = mPresenter;
        
        
                if (presenterJavaLangObjectNull) {
                    presenter.startOutlookLogin("ACTION_LOGIN", (String)null);
                }
                break;
            }
            case 4: {
                // presenter != null
                boolean presenterJavaLangObjectNull = (mPresenter) != (null);
                // viewModel
                LinkFormState viewModel = mViewModel;
                // presenter
                SignUpLoginPresenter presenter = mPresenter;
        
        
                // Login needs both a presenter and a model, because it reads the username and
                // password from the model rather than from the fields.
                if (presenterJavaLangObjectNull && viewModel != null) {
                    String username = viewModel.username;
                    String password = viewModel.password;

                    // Hides the keyboard using the clicked view's window token before the progress
                    // dialog opens.
                    UIHelper.hideKeyboard(presenter.view.getActivity(), view.getWindowToken());

                    // Shows a progress dialog with the login_wait string before the login call, so
                    // the dialog is already open while authController.login runs.
                    Bundle args = new Bundle();
                    args.putString("key_message", presenter.view.getActivity().getString(R.string.login_wait));
                    DialogFragmentManager.showDialogFragment(presenter.view.getActivity(), DialogFragmentManager.DialogType.PROGRESS, args);

                    LoggedInEventHandler loggedInHandler = presenter.loggedInHandler;
                    // Hands the credentials, together with the handler's authType, to its
                    // authController.
                    loggedInHandler.authController.login(username, password, loggedInHandler.authType);

                    // Records the login attempt in analytics with an account-type property, after
                    // the login call has been made.
                    AmplitudeHelper.EventProperties properties = new AmplitudeHelper.EventProperties();
                    properties.set("Account Type", "Parcelwise");

                    presenter.analytics.trackEventWithProperties("Log In Started", properties);
                }
                break;
            }
            case 5: {
                // presenter != null
                boolean presenterJavaLangObjectNull = (mPresenter) != (null);
                // viewModel
                LinkFormState viewModel = mViewModel;
                // presenter
                SignUpLoginPresenter presenter = mPresenter;
        
        
                if (presenterJavaLangObjectNull) {
                    // Opens the view model's API base URL in a browser.
                    UIHelper.startBrowserActivity(presenter.view.getActivity(), viewModel.apiBaseUrl);
                }
                break;
            }
            case 6: {
                // presenter != null
                boolean presenterJavaLangObjectNull = (mPresenter) != (null);
                // presenter
                SignUpLoginPresenter presenter = mPresenter;
        
        
                // This case only shows an alert with the no-longer-supported message and an OK
                // button, then records that the message was seen; no login starts.
                if (presenterJavaLangObjectNull) {
                    Bundle args = new Bundle();
                    args.putString("key_message", presenter.view.getActivity().getString(R.string.we_no_longer_support_facebook_login));
                    args.putString("key_button_message_positive", presenter.view.getActivity().getString(android.R.string.ok));
                    DialogFragmentManager.showDialogFragment(presenter.view.getActivity(), DialogFragmentManager.DialogType.ALERT, args);

                    presenter.analytics.trackEvent("Facebook_Login_Message_Viewed");
                }
                break;
            }
            case 7: {
                // presenter != null
                boolean presenterJavaLangObjectNull = (mPresenter) != (null);
                // presenter
                SignUpLoginPresenter presenter = mPresenter;
        
        
                // Index 7 comes from termsText and opens the privacy page; index 8 comes from
                // helpText and opens support.
                if (presenterJavaLangObjectNull) {
                    presenter.openPrivacyPage();
                }
                break;
            }
            case 8: {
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
    public long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): presenter
        flag 2 (0x4L): viewModel.username
        flag 3 (0x8L): viewModel.passwordInputType
        flag 4 (0x10L): viewModel.password
        flag 5 (0x20L): viewModel.hasFilledFields
        flag 6 (0x40L): null
    flag mapping end*/
}
