/*
 * Abstract base for the captcha layout's bindings; subclasses pass it the captcha field and got-it
 * button, and it forwards component, root and observed-field count to ViewDataBinding.
 */
package app.amazon.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.databinding.ViewDataBinding;

public abstract class CaptchaLayoutBinding extends ViewDataBinding {

  public CaptchaLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText captchaField, Button gotIt) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
