/*
 * Binds the login form in both directions to its view model and turns clicks into presenter
 * actions. View-model property notifications arrive through onFieldChange, set bits in mDirtyFlags
 * and schedule a rebind; executeBindings then takes a snapshot of the bits, clears them and
 * updates only the views whose masks match. Text typed into the form flows back through the
 * inverse listeners, which write the view-model field and notify its id, closing the loop. Clicks
 * on the learn-more link, password toggle and sign-in button reach onPositionClick, which posts an
 * event, flips password visibility, or validates the credentials and starts a login or
 * code-verification job.
 */
package com.welsavik.amazon.databinding;

import timber.log.Timber;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.InverseBindingListener;

import app.amazon.link.dialog.AmazonLoginPresenter;
import app.amazon.link.dialog.AmazonLoginViewModel;
import app.amazon.link.dialog.AmazonFormLoginJob;
import app.amazon.link.dialog.AmazonLoginJob;
import app.amazon.link.dialog.CredentialErrorConsumer;
import app.amazon.link.dialog.SessionHelper;
import app.amazon.link.dialog.LoginErrorConsumer;
import app.amazon.link.dialog.LoginResultConsumer;
import app.amazon.link.dialog.LoginSuccessConsumer;
import app.listeners.PositionClickListener;

import com.welsavik.amazon.R;
import com.welsavik.amazon.ui.ViewAction;
import com.welsavik.common.rx.RxUtils;
import com.welsavik.common.ui.event.ViewActionEvent;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.common.ui.widget.WebView;
import com.welsavik.common.utils.Utilities;
import com.welsavik.external.AmplitudeHelper;

import androidx.databinding.adapters.TextViewBindingAdapter;

import io.reactivex.Observable;

import org.jsoup.nodes.Document;

/**
 * Acts as the callback for its three PositionClickListeners, each created with its own position so
 * that one method can tell the clicked views apart.
 */
public class FragmentAmazonLoginBaseBindingImpl extends FragmentAmazonLoginBaseBinding implements PositionClickListener.Callback {

  /**
   * Maps view ids to binding slots 13 to 16 for views that carry no binding expression; the bound
   * views fill slots 0 to 12.
   */
  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.captchaInstruction, 13);
    sViewsWithIds.put(R.id.captcha, 14);
    sViewsWithIds.put(R.id.twoStepSection, 15);
    sViewsWithIds.put(R.id.secure, 16);
  }
  public final LinearLayout rootLayout;
  /**
   * Kept here because its visibility follows the view model's twoStepVisibility, which is tracked
   * under its own dirty bit, 0x20000.
   */
  public final LinearLayout twoStepSection;
  /**
   * Click listeners created once in the constructor and attached only during a full rebind (bit
   * 0x4000).
   */
  public final View.OnClickListener mCallback1;
  public final View.OnClickListener mCallback2;
  public final View.OnClickListener mCallback3;
    /**
     * Inverse half of the captcha two-way binding: copies the typed text into the view model and
     * notifies id 1, which onChangeViewModel turns into bit 0x80, so the next pass sets the field
     * from the view model again under mask 0x4081. With no view model, the text stays only in the
     * view.
     */
    public InverseBindingListener captchaInverseListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String captchaText = TextViewBindingAdapter.getTextString(captchaEditText);
            AmazonLoginViewModel viewModel = FragmentAmazonLoginBaseBindingImpl.this.viewModel;
            if (viewModel != null) {
                viewModel.captcha = captchaText;
                viewModel.notifyPropertyChanged(1);
            }
        }
    };
    /**
     * Same round trip for the email field: id 4 marks the bit that mask 0x4005 tests in
     * executeBindings.
     */
    public InverseBindingListener emailInverseListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String email = TextViewBindingAdapter.getTextString(emailEditText);
            AmazonLoginViewModel viewModel = FragmentAmazonLoginBaseBindingImpl.this.viewModel;
            if (viewModel != null) {
                viewModel.accountName = email;
                viewModel.notifyPropertyChanged(4);
            }
        }
    };
    /**
     * Password field: id 8 leads to the write guarded by mask 0x4011.
     */
    public InverseBindingListener passwordInverseListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String password = TextViewBindingAdapter.getTextString(passwordEditText);
            AmazonLoginViewModel viewModel = FragmentAmazonLoginBaseBindingImpl.this.viewModel;
            if (viewModel != null) {
                viewModel.accountPassword = password;
                viewModel.notifyPropertyChanged(8);
            }
        }
    };
    /**
     * Two-step field: id 12 leads to the write guarded by mask 0x4201.
     */
    public InverseBindingListener twoStepInverseListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String twoStepText = TextViewBindingAdapter.getTextString(twoStepEditText);
            AmazonLoginViewModel viewModel = FragmentAmazonLoginBaseBindingImpl.this.viewModel;
            if (viewModel != null) {
                viewModel.twoStepCode = twoStepText;
                viewModel.notifyPropertyChanged(12);
            }
        }
    };
    /**
     * Verification-code field: id 15 leads to the write guarded by mask 0x5001.
     */
    public InverseBindingListener verificationInverseListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String verificationCodeText = TextViewBindingAdapter.getTextString(verificationCodeEditText);
            AmazonLoginViewModel viewModel = FragmentAmazonLoginBaseBindingImpl.this.viewModel;
            if (viewModel != null) {
                viewModel.verifyIdentityCode = verificationCodeText;
                viewModel.notifyPropertyChanged(15);
            }
        }
    };

  public FragmentAmazonLoginBaseBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Maps 17 view slots from the inflated root, using sViewsWithIds for the views found by id,
    // then hands the array to the private constructor.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 17, null, sViewsWithIds));
  }
  private FragmentAmazonLoginBaseBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Passes 1 as the local field count, because the only object observed is the view model,
    // registered as field 0 in setViewModel. The arguments follow the base constructor's order, so
    // each slot index must match the type it is cast to.
    super(bindingComponent, root, 1
        , (WebView) bindings[14]
        , (EditText) bindings[6]
        , (TextView) bindings[13]
        , (LinearLayout) bindings[5]
        , (EditText) bindings[2]
        , (TextView) bindings[1]
        , (Button) bindings[12]
        , (EditText) bindings[3]
        , (TextView) bindings[16]
        , (ImageView) bindings[4]
        , (EditText) bindings[8]
        , (TextView) bindings[7]
        , (LinearLayout) bindings[15]
        , (EditText) bindings[11]
        , (TextView) bindings[10]
        , (LinearLayout) bindings[9]
        );
    // Clears the tags used to find bound views during mapping; the views found by id keep their
    // tags.
    this.captchaEditText.setTag(null);
    this.captchaLayout.setTag(null);
    this.emailEditText.setTag(null);
    this.learnMoreLink.setTag(null);
    this.signInButton.setTag(null);
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.twoStepSection = (LinearLayout) bindings[15];
    this.passwordEditText.setTag(null);
    this.passwordToggle.setTag(null);
    this.twoStepEditText.setTag(null);
    this.twoStepHint.setTag(null);
    this.verificationCodeEditText.setTag(null);
    this.errorText.setTag(null);
    this.loadingSection.setTag(null);
    setRootTag(root);
    // The positions must match the branches of onPositionClick: 2 is the password toggle, 3 the
    // sign-in button and 1 the learn-more link.
    mCallback1 = new PositionClickListener(this, 2);
    mCallback2 = new PositionClickListener(this, 3);
    mCallback3 = new PositionClickListener(this, 1);
    // Sets the full-rebind bit, so the first pass attaches every listener and fills every view.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0x4000 appears in every guard mask in executeBindings, so on its own it refreshes
        // every view, and it is the only bit that attaches the click and inverse listeners.
        mDirtyFlags = 0x4000L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any set bit counts as pending, including the all-ones starting value of mDirtyFlags.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    // Variable id 10 is the presenter and 18 is the view model; any other id returns false and
    // changes nothing.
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
    // Registers the new view model as observed field 0, so its notifications reach onFieldChange
    // with localFieldId 0.
    updateRegistration(0, ViewModel);
    this.viewModel = ViewModel;
    synchronized(this) {
        // Bit 0x1 is in every guard mask, so a new view model refreshes every view, but the click
        // and inverse listeners are not attached again, because their block tests 0x4000 alone.
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(18);
    super.requestRebind();
  }
  @Override
  public void setPresenter(AmazonLoginPresenter Presenter) {
    this.presenter = Presenter;
    synchronized(this) {
        // Bit 0x2 lies outside every guard mask: the presenter is read only at click time, so this
        // rebind changes no view.
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(10);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only the view model is observed, so notifications for any other local field are ignored.
    if (localFieldId != 0) {
      return false;
    }
    return onChangeViewModel(fieldId);
  }
  /**
   * Maps each view-model property id to its own dirty bit. Id 0 means the whole object changed and
   * sets 0x1, which refreshes everything. The mapping is 4 to 0x4, 9 to 0x8, 8 to 0x10, 6 to 0x20,
   * 2 to 0x40, 1 to 0x80, 13 to 0x100, 12 to 0x200, 17 to 0x400, 16 to 0x800, 15 to 0x1000 and 7
   * to 0x2000; 14 (the two-step section's visibility) to 0x20000. Unknown ids return false, so no
   * rebind follows.
   */
  public final boolean onChangeViewModel(int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    if (fieldId == 4) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    if (fieldId == 9) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    if (fieldId == 8) {
      synchronized(this) {
          mDirtyFlags |= 0x10L;
      }
      return true;
    }
    if (fieldId == 6) {
      synchronized(this) {
          mDirtyFlags |= 0x20L;
      }
      return true;
    }
    if (fieldId == 2) {
      synchronized(this) {
          mDirtyFlags |= 0x40L;
      }
      return true;
    }
    if (fieldId == 1) {
      synchronized(this) {
          mDirtyFlags |= 0x80L;
      }
      return true;
    }
    if (fieldId == 13) {
      synchronized(this) {
          mDirtyFlags |= 0x100L;
      }
      return true;
    }
    if (fieldId == 12) {
      synchronized(this) {
          mDirtyFlags |= 0x200L;
      }
      return true;
    }
    // Bit 0x20000 lies outside the 0x7ffd block and is tested only by the two-step section's guard
    // at the end of executeBindings.
    if (fieldId == 14) {
      synchronized(this) {
          mDirtyFlags |= 0x20000L;
      }
      return true;
    }
    if (fieldId == 17) {
      synchronized(this) {
          mDirtyFlags |= 0x400L;
      }
      return true;
    }
    if (fieldId == 16) {
      synchronized(this) {
          mDirtyFlags |= 0x800L;
      }
      return true;
    }
    if (fieldId == 15) {
      synchronized(this) {
          mDirtyFlags |= 0x1000L;
      }
      return true;
    }
    if (fieldId == 7) {
      synchronized(this) {
          mDirtyFlags |= 0x2000L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags;
    // Takes the snapshot and clears the bits under the lock, so notifications that arrive during
    // the pass set fresh bits for the next pass instead of being lost.
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    // Placeholders used when a bit is set but the view model is null: null text, visibility 0
    // (View.VISIBLE), input type 0 and sign-in disabled.
    String viewModelTwoStepText = null;
    int viewModelCaptchaVisibility = 0;
    String viewModelCaptchaText = null;
    String viewModelVerificationCodeText = null;
    TextWatcher viewModelTextWatcher = null;
    String viewModelEmail = null;
    boolean viewModelSignInEnabled = false;
    int viewModelVerifyIdentityVisibility = 0;
    int viewModelPasswordInputType = 0;
    String viewModelPassword = null;
    AmazonLoginViewModel viewModel = this.viewModel;
    String viewModelErrorMessage = null;
    Drawable viewModelPasswordToggleDrawable = null;

    // Mask 0x7ffd covers bits 0x1 to 0x4000 except the presenter bit 0x2, so a change to the
    // presenter alone skips all the reads.
    if ((dirtyFlags & 0x7ffdL) != 0) {
            // Each read below uses the same mask as its matching write further down, so a
            // placeholder is written only when the view model is null.
            if ((dirtyFlags & 0x4201L) != 0 && viewModel != null) {
                viewModelTwoStepText = viewModel.twoStepCode;
            }
            if ((dirtyFlags & 0x4081L) != 0 && viewModel != null) {
                viewModelCaptchaText = viewModel.captcha;
            }
            if ((dirtyFlags & 0x5001L) != 0 && viewModel != null) {
                viewModelVerificationCodeText = viewModel.verifyIdentityCode;
            }
            // The view model's text watcher is fetched only for a new view model or a full rebind.
            if ((dirtyFlags & 0x4001L) != 0 && viewModel != null) {
                viewModelTextWatcher = viewModel.textWatcher;
            }
            if ((dirtyFlags & 0x4005L) != 0 && viewModel != null) {
                viewModelEmail = viewModel.accountName;
            }
        // The toggle icon depends on passwordVisible (bit 0x20): a visible password shows
        // eye_closed and a hidden one shows eye_opened; with no view model the flag stays false
        // and eye_opened is used.
        if ((dirtyFlags & 0x4021L) != 0) {
            boolean viewModelPasswordVisible = false;
            if (viewModel != null) {
                viewModelPasswordVisible = viewModel.passwordVisible;
            }
            if ((dirtyFlags & 0x4021L) != 0) {
                if (viewModelPasswordVisible) {
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x8000L;
                }
            }
            viewModelPasswordToggleDrawable = AppCompatResources.getDrawable(this.passwordToggle.getContext(),
                    viewModelPasswordVisible ? R.drawable.eye_closed : R.drawable.eye_opened);
        }
            // The input type follows bit 0x8, which is set when the toggle click notifies id 9.
            if ((dirtyFlags & 0x4009L) != 0 && viewModel != null) {
                viewModelPasswordInputType = viewModel.passwordInputType;
            }
            if ((dirtyFlags & 0x6001L) != 0 && viewModel != null) {
                viewModelSignInEnabled = viewModel.isValid;
            }
            if ((dirtyFlags & 0x4401L) != 0 && viewModel != null) {
                viewModelVerifyIdentityVisibility = viewModel.verifyIdentityVisibility;
            }
            // Example: a password edit leaves only 0x10 set, and of the masks only 0x4011 contains
            // it, so accountPassword is read and passwordEditText alone is updated.
            if ((dirtyFlags & 0x4011L) != 0 && viewModel != null) {
                viewModelPassword = viewModel.accountPassword;
            }
            if ((dirtyFlags & 0x4801L) != 0 && viewModel != null) {
                viewModelErrorMessage = viewModel.errorMessage;
            }
            if ((dirtyFlags & 0x4041L) != 0 && viewModel != null) {
                viewModelCaptchaVisibility = viewModel.captchaVisibility;
            }
    }
    // Adds the view model's text watcher to all five input fields, but only for a new view model
    // or a full rebind.
    if ((dirtyFlags & 0x4001L) != 0) {
        this.captchaEditText.addTextChangedListener(viewModelTextWatcher);
        this.emailEditText.addTextChangedListener(viewModelTextWatcher);
        this.passwordEditText.addTextChangedListener(viewModelTextWatcher);
        this.twoStepEditText.addTextChangedListener(viewModelTextWatcher);
        this.verificationCodeEditText.addTextChangedListener(viewModelTextWatcher);
    }
    if ((dirtyFlags & 0x4081L) != 0) {
        TextViewBindingAdapter.setText(this.captchaEditText, viewModelCaptchaText);
    }
    // The inverse listeners and click listeners never change after construction, so they are
    // attached only on a full rebind.
    if ((dirtyFlags & 0x4000L) != 0) {
        TextViewBindingAdapter.setTextWatcher(this.captchaEditText, null, null, null, captchaInverseListener);
        TextViewBindingAdapter.setTextWatcher(this.emailEditText, null, null, null, emailInverseListener);
        this.learnMoreLink.setOnClickListener(mCallback3);
        this.signInButton.setOnClickListener(mCallback2);
        TextViewBindingAdapter.setTextWatcher(this.passwordEditText, null, null, null, passwordInverseListener);
        this.passwordToggle.setOnClickListener(mCallback1);
        TextViewBindingAdapter.setTextWatcher(this.twoStepEditText, null, null, null, twoStepInverseListener);
        TextViewBindingAdapter.setTextWatcher(this.verificationCodeEditText, null, null, null, verificationInverseListener);
    }
    if ((dirtyFlags & 0x4041L) != 0) {
        this.captchaLayout.setVisibility(viewModelCaptchaVisibility);
    }
    if ((dirtyFlags & 0x4005L) != 0) {
        TextViewBindingAdapter.setText(this.emailEditText, viewModelEmail);
    }
    // With isValid true, the button is enabled and given btn_blue_selector; with false, it is
    // disabled and given btn_grey999_selector.
    if ((dirtyFlags & 0x6001L) != 0) {
        this.signInButton.setEnabled(viewModelSignInEnabled);
        if (viewModelSignInEnabled) {
            this.signInButton.setBackgroundResource(R.drawable.btn_blue_selector);
        }
        else {
            this.signInButton.setBackgroundResource(R.drawable.btn_grey999_selector);
        }
    }
    if ((dirtyFlags & 0x4009L) != 0 && getBuildSdkInt() >= 3) {
        this.passwordEditText.setInputType(viewModelPasswordInputType);
    }
    if ((dirtyFlags & 0x4011L) != 0) {
        TextViewBindingAdapter.setText(this.passwordEditText, viewModelPassword);
    }
    if ((dirtyFlags & 0x4021L) != 0) {
        this.passwordToggle.setImageDrawable(viewModelPasswordToggleDrawable);
    }
    if ((dirtyFlags & 0x4201L) != 0) {
        TextViewBindingAdapter.setText(this.twoStepEditText, viewModelTwoStepText);
    }
    if ((dirtyFlags & 0x4101L) != 0) {
        this.twoStepHint.setHint(null);
    }
    if ((dirtyFlags & 0x5001L) != 0) {
        TextViewBindingAdapter.setText(this.verificationCodeEditText, viewModelVerificationCodeText);
    }
    if ((dirtyFlags & 0x4801L) != 0) {
        TextViewBindingAdapter.setText(this.errorText, viewModelErrorMessage);
    }
    // Shown or hidden with verifyIdentityVisibility, the same value that selects the
    // code-verification path in the sign-in click.
    if ((dirtyFlags & 0x4401L) != 0) {
        this.loadingSection.setVisibility(viewModelVerifyIdentityVisibility);
    }
    // Unlike the other guards, this one reads twoStepVisibility directly, so with no view model
    // the update is skipped entirely rather than written as a placeholder.
    if ((dirtyFlags & 0x24001L) != 0 && viewModel != null) {
        this.twoStepSection.setVisibility(viewModel.twoStepVisibility);
    }
  }

  /**
   * Each branch does nothing while the presenter is null.
   */
  @Override
  public final void onPositionClick(int position, View view) {
    // Hides the keyboard for the clicked view's window, then posts the open-learn-more action's
    // name as a ViewActionEvent on the event bus.
    if (position == 1) {
        AmazonLoginPresenter presenter = this.presenter;
        if (presenter != null) {
            UIHelper.hideKeyboard(presenter.view.getFragment().getActivity(), view.getWindowToken());
            presenter.appComponent.getEventBus().post(new ViewActionEvent(ViewAction.OPEN_AMAZON_LEARN_MORE.name()));
        }
    }
    else if (position == 2) {
        AmazonLoginPresenter presenter = this.presenter;
        AmazonLoginViewModel viewModel = this.viewModel;
        if (presenter != null) {
            // Flips passwordVisible and the input type together; ids 6 and 9 mark bits 0x20 and
            // 0x8, so the next pass swaps the toggle icon and the field's input type.
            if (viewModel.passwordVisible) {
                viewModel.passwordVisible = false;
                viewModel.notifyPropertyChanged(6);
                // text with hidden password
                viewModel.passwordInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                viewModel.notifyPropertyChanged(9);
            }
            else {
                viewModel.passwordVisible = true;
                viewModel.notifyPropertyChanged(6);
                // text with visible password, no suggestions
                viewModel.passwordInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                viewModel.notifyPropertyChanged(9);
            }
        }
    }
    else if (position == 3) {
        AmazonLoginPresenter presenter = this.presenter;
        AmazonLoginViewModel viewModel = this.viewModel;
        if (presenter != null) {
            // Validation stops at the first failure: the email is checked first and the password
            // only if the email passed, so at most one message is shown.
            String email = viewModel.accountName.trim();
            String password = viewModel.accountPassword.trim();
            String errorMessage = null;
            boolean hasError = false;
            if (!Utilities.isValidEmail(email)) {
                errorMessage = presenter.view.getFragment().requireContext().getString(R.string.error_email_not_valid);
                hasError = true;
            }
            if (!hasError && TextUtils.isEmpty(password)) {
                errorMessage = presenter.view.getFragment().requireContext().getString(R.string.error_pass_not_valid);
                hasError = true;
            }
            if (hasError) {
                presenter.showError2(errorMessage, null);
            }
            else {
                presenter.appComponent.getAmplitudeHelper().trackEvent("Amazon Credentials v2 Credentials Entered");
                // A verifyIdentityVisibility of 0 (View.VISIBLE) sends the entered code to a
                // VerifyCodeJob. Any other value runs a LoginJob instead.
                if (viewModel.verifyIdentityVisibility == 0) {
                    String loginEmail = viewModel.accountName.trim();
                    String loginPassword = viewModel.accountPassword.trim();
                    String verificationCode = viewModel.verifyIdentityCode.trim();
                    Timber.tag("AmazonLoginPresenter").d("verifyIdentityCode");
                    UIHelper.hideKeyboard(presenter.view.getFragment().getActivity(), view.getWindowToken());
                    presenter.showProgress();
                    SessionHelper sessionHelper = presenter.sessionHelper;
                    Document document = presenter.pageDocument;
                    String source = presenter.source;
                    Timber.tag("AmazonLoginJob").v("verifyCode");
                    // The code-verification job gets the presenter's session helper, page document
                    // and source along with the trimmed credentials and code; results go to
                    // LoginResultConsumer and errors to CredentialErrorConsumer.
                    AmazonFormLoginJob verifyCodeJob = new AmazonFormLoginJob(sessionHelper, document, loginEmail, loginPassword,
                            verificationCode, source);
                    // Observable.create defers the job until subscription, so the subscribe call
                    // here is what starts it.
                    Observable.create(verifyCodeJob).compose(RxUtils.<app.amazon.link.dialog.AmazonAuthResult>applySchedulers())
                            .subscribe(new LoginResultConsumer(presenter, loginEmail),
                                    new CredentialErrorConsumer(presenter, loginEmail));
                    presenter.appComponent.getAmplitudeHelper().trackEvent("Amazon Credentials v2 Verification Started");
                }
                else {
                    String loginEmail = viewModel.accountName.trim();
                    String loginPassword = viewModel.accountPassword.trim();
                    UIHelper.hideKeyboard(presenter.view.getFragment().getActivity(), view.getWindowToken());
                    presenter.showProgress();
                    // A captcha is sent only while the captcha row is visible (0); otherwise null
                    // is passed.
                    String captcha = viewModel.captchaVisibility == 0 ? viewModel.captcha.trim() : null;
                    // Clears the captcha and notifies id 1, so the field is emptied on the next
                    // pass.
                    viewModel.captcha = "";
                    viewModel.notifyPropertyChanged(1);
                    // Likewise, the two-step code is sent only while its section is visible.
                    String twoStepCode = viewModel.twoStepVisibility == 0 ? viewModel.twoStepCode.trim() : null;
                    SessionHelper sessionHelper = presenter.sessionHelper;
                    Document document = presenter.pageDocument;
                    String source = presenter.source;
                    Timber.tag("AmazonLoginJob").v("login");
                    AmazonLoginJob loginJob = new AmazonLoginJob(sessionHelper, loginEmail, loginPassword, captcha, twoStepCode,
                            document, source);
                    // Success goes to LoginSuccessConsumer and failure to LoginErrorConsumer; both
                    // are given the trimmed email.
                    Observable.create(loginJob).compose(RxUtils.<app.amazon.link.dialog.AmazonAuthResult>applySchedulers())
                            .subscribe(new LoginSuccessConsumer(presenter, loginEmail),
                                    new LoginErrorConsumer(presenter, loginEmail));
                    // Records the start of the login with the presenter's source as an event
                    // property.
                    AmplitudeHelper.EventProperties properties = new AmplitudeHelper.EventProperties();
                    properties.set("Source", presenter.source);
                    presenter.appComponent.getAmplitudeHelper().trackEventWithProperties("Amazon Credentials Started", properties);
                    presenter.appComponent.getAmplitudeHelper().trackEvent("Amazon Credentials v2 Verification Started");
                }
            }
        }
    }
  }
  // dirty flag
  public long mDirtyFlags = 0xffffffffffffffffL;
}
