/*
 * Binds the link-inbox screen to an EmailInputState view model and a LinkInboxPresenter. Setters
 * and view-model property changes set bits in mDirtyFlags and request a rebind. executeBindings
 * then takes and clears those flags and updates only the views whose bits are set. Edits in the
 * e-mail field flow back to viewModel.email through an inverse listener. The two click callbacks
 * route by source id: 1 posts OPEN_PRIVACY, and 2 picks a linking flow from the domain of the
 * typed address.
 */
package com.welsavik.auth.databinding;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;

import app.auth.link.EmailInputState;
import app.auth.link.SignUpEmailViewModel;

import com.welsavik.auth.LinkInboxPresenter;
import com.welsavik.auth.ViewAction;
import com.welsavik.common.model.Mailbox;
import com.welsavik.common.model.Provider;
import com.welsavik.common.ui.event.ViewActionEvent;
import com.welsavik.database.dao.ProviderDao;
import com.welsavik.external.AmplitudeHelper;

import androidx.databinding.adapters.TextViewBindingAdapter;

import java.util.ArrayList;

/**
 * Implements the generated OnClickListener.Listener, so both click callbacks end up in
 * _internalCallbackOnClick.
 */
public class FragmentLinkInboxBindingImpl extends FragmentLinkInboxBinding implements app.auth.link.generated.callback.OnClickListener.Listener {

    // views
    @NonNull
    public final TextView mboundView2;
    // variables
    @Nullable
    public final View.OnClickListener mCallback2;
    /**
     * mCallback1 is attached to mboundView2 and mCallback2 to linkButton. Each one tags its clicks
     * with its source id.
     */
    @Nullable
    public final View.OnClickListener mCallback1;
    // listeners
    public InverseBindingListener emailInputandroidTextAttrChanged = new InverseBindingListener() {
        // Runs on each text change in emailInput, and drops the text when there is no view model.
        // notifyPropertyChanged(4) comes back through onChangeViewModel as field 4 and sets bit
        // 0x4, so the next rebind rewrites the field from viewModel.email.
        @Override
        public void onChange() {
            // Copies the typed text back into viewModel.email
            String callbackArg_0 = TextViewBindingAdapter.getTextString(emailInput);
            // viewModel
            EmailInputState viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.email = callbackArg_0;
                viewModel.notifyPropertyChanged(4);
            }
        }
    };
    /**
     * -1 has every bit set, but the constructor's invalidateAll replaces it with 0x10 before any
     * rebind runs.
     */
    public long mDirtyFlags = -1;
    // Watcher currently attached to emailInput from the viewModel
    @Nullable
    private TextWatcher mAttachedEmailWatcher;

    public FragmentLinkInboxBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the layout's 4 tagged views. The private constructor reads them by
        // index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, null));
    }
    private FragmentLinkInboxBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 means one observed field, the view model at slot 0. Index 3 is the button, 1 the
        // e-mail field, 0 the scroll view and 2 the text view that opens the privacy screen.
        super(bindingComponent, root, 1
            , (Button) bindings[3]
            , (AutoCompleteTextView) bindings[1]
            , (ScrollView) bindings[0]
            );
        this.linkButton.setTag(null);
        this.emailInput.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.scrollView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new app.auth.link.generated.callback.OnClickListener(this, 2);
        mCallback1 = new app.auth.link.generated.callback.OnClickListener(this, 1);
        // Schedules the first full bind. Bit 0x10 makes executeBindings attach the listeners as
        // well as set the data.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, because 0x10 alone is enough: every mask in
                // executeBindings includes it.
                mDirtyFlags = 0x10L;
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 10 and 18 are the same ids that the setters pass to notifyPropertyChanged. Any other id
        // leaves everything unchanged and returns false.
        if (10 == variableId) {
            setPresenter((LinkInboxPresenter) variable);
        }
        else if (18 == variableId) {
            setViewModel((EmailInputState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPresenter(@Nullable LinkInboxPresenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            // Bit 0x2 is in none of executeBindings' masks. The presenter is read only when a
            // click arrives, so setting it updates no view.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable EmailInputState ViewModel) {
        // Moves the observer at slot 0 to the new view model, so its property changes arrive in
        // onFieldChange with localFieldId 0.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered field. Changes reported for any other slot return false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel(fieldId);
        }
        return false;
    }
    public final boolean onChangeViewModel(int fieldId) {
        // Field 0 sets bit 0x1, which every data mask includes, so the whole view model is
        // re-read. Field 4 sets 0x4, found only in masks 0x15 and 0x1d, so only the e-mail text is
        // refreshed. Field 7 sets 0x8, found in 0x19 and 0x1d, so only valid and the button are
        // refreshed. Any other id returns false.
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

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and cleared under the lock. A change that arrives during this
            // pass therefore sets fresh bits and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply when viewModel is null: the button is disabled, the text is set to
        // null and the old watcher is removed.
        boolean validViewModelValid = false;
        String viewModelEmail = null;
        TextWatcher viewModelEmailWatcher = null;
        EmailInputState viewModel = mViewModel;

        // 0x1d is the union of the three read masks below. A presenter-only change (0x2) skips
        // every read.
        if ((dirtyFlags & 0x1dL) != 0) {


            // Example: after the user types, field 4 sets only 0x4. Here 0x4 & 0x15 is non-zero
            // while 0x11 and 0x19 give zero, so the pass only copies viewModel.email back into the
            // field.
            if (((dirtyFlags & 0x15L) != 0)) {

                    if (viewModel != null) {
                        // read viewModel.email
                        viewModelEmail = viewModel.email;
                    }
            }
            if (((dirtyFlags & 0x11L) != 0)) {

                    if (viewModel != null) {
                        // read viewModel.emailWatcher
                        viewModelEmailWatcher = viewModel.emailWatcher;
                    }
            }
            if (((dirtyFlags & 0x19L) != 0)) {

                    if (viewModel != null) {
                        // read viewModel.valid
                        validViewModelValid = viewModel.valid;
                    }
            }
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // setEnabled and setButtonStyle get the same flag, so the button's look and whether it
            // can be pressed stay together.
            this.linkButton.setEnabled(validViewModelValid);
            SignUpEmailViewModel.setButtonStyle(this.linkButton, validViewModelValid);
        }
        // Runs only when 0x10 is set by invalidateAll. The click callbacks and the inverse text
        // listener are attached here and then kept.
        if ((dirtyFlags & 0x10L) != 0) {

            this.linkButton.setOnClickListener(mCallback2);
            TextViewBindingAdapter.setTextWatcher(this.emailInput, null, null, null, emailInputandroidTextAttrChanged);
            this.mboundView2.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x11L) != 0) {

            // The previous watcher is removed before the new one is added, so at most one
            // view-model watcher sits on the field. Without the removal, each new view model would
            // add another watcher.
            if (mAttachedEmailWatcher != null) {
                this.emailInput.removeTextChangedListener(mAttachedEmailWatcher);
            }
            if (viewModelEmailWatcher != null) {
                this.emailInput.addTextChangedListener(viewModelEmailWatcher);
            }
            mAttachedEmailWatcher = viewModelEmailWatcher;
        }
        if ((dirtyFlags & 0x15L) != 0) {

            // Runs after the watcher swap, so the watcher attached just above also sees this text
            // being set.
            TextViewBindingAdapter.setText(this.emailInput, viewModelEmail);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // presenter
        LinkInboxPresenter presenter = mPresenter;
        // viewModel
        EmailInputState viewModel = mViewModel;



        // The ids match the callbacks built in the constructor: 1 for mboundView2 and 2 for
        // linkButton. Neither does anything when no presenter is set.
        if ((sourceId == 1)) {
            // privacy link: open the privacy screen
            if (presenter != null) {
                presenter.eventBus.post(new ViewActionEvent(ViewAction.OPEN_PRIVACY.name()));
            }
        }
        else if ((sourceId == 2)) {
            // link button: pick the linking flow from the e-mail's domain
            if (presenter != null) {
                String email = viewModel.email;
                // The domain is everything after the first '@'. With no '@', indexOf gives -1 and
                // the whole string is used; for example, "ann" looks up the domain "ann".
                String domain = email.substring(email.indexOf('@') + 1);
                // A null provider means the domain is unknown. Each equals below is called on a
                // constant, so null fails every check and reaches the chooser branch.
                Provider provider = presenter.daoFactory.getProviderDao().findByDomain(domain);
                AmplitudeHelper.EventProperties properties = new AmplitudeHelper.EventProperties();
                if (provider != null) {
                    properties.set("Mail Provider", provider.getName());
                }
                // These three providers start their own flows right away. Each first logs "Link
                // Inbox Started" with its matching main-domain label.
                if (ProviderDao.gmailProvider.equals(provider)) {
                    properties.set("Main Domain", "Gmail");
                    presenter.amplitudeHelper.trackEventWithProperties("Link Inbox Started", properties);
                    presenter.linkController.startGoogleLogin();
                } else if (ProviderDao.yahooProvider.equals(provider)) {
                    properties.set("Main Domain", "Yahoo");
                    presenter.amplitudeHelper.trackEventWithProperties("Link Inbox Started", properties);
                    presenter.view.linkInbox(ProviderDao.yahooProvider, email);
                } else if (ProviderDao.outlookProvider.equals(provider)) {
                    properties.set("Main Domain", "Outlook");
                    presenter.amplitudeHelper.trackEventWithProperties("Link Inbox Started", properties);
                    presenter.view.linkInbox(ProviderDao.outlookProvider, email);
                } else if (!ProviderDao.aolProvider.equals(provider)
                        && !ProviderDao.icloudProvider.equals(provider)
                        && !ProviderDao.comcastProvider.equals(provider)
                        && !ProviderDao.coxProvider.equals(provider)
                        && !ProviderDao.verizonProvider.equals(provider)) {
                    // unknown domain: let the user choose the provider
                    ArrayList<Mailbox> choices = new ArrayList<>();
                    // A provider that is none of the eight named constants, null included, gets a
                    // chooser of four mailboxes built from the same address. No start event is
                    // logged on this path.
                    choices.add(presenter.buildMailbox(email, ProviderDao.gmailProvider));
                    choices.add(presenter.buildMailbox(email, ProviderDao.yahooProvider));
                    choices.add(presenter.buildMailbox(email, ProviderDao.aolProvider));
                    choices.add(presenter.buildMailbox(email, ProviderDao.otherProvider));
                    Mailbox[] mailboxes = choices.toArray(new Mailbox[choices.size()]);
                    presenter.view.showMailboxes(email, mailboxes);
                } else {
                    // The five remaining named providers go to the password screen. The bundle
                    // carries the action, the address and the provider object, and the raw domain
                    // is logged as the main domain.
                    properties.set("Main Domain", domain);
                    presenter.amplitudeHelper.trackEventWithProperties("Link Inbox Started", properties);
                    Bundle bundle = new Bundle();
                    bundle.putString("key_action", "ACTION_LINK");
                    bundle.putString("key_email", email);
                    bundle.putSerializable("key_provider", provider);
                    presenter.eventBus.post(new ViewActionEvent(ViewAction.OPEN_LINK_INBOX_PASSWORD.name(), bundle));
                }
            }
        }
    }
}
