/*
 * Abstract base for the skip-reason survey bindings. Subclasses supply the no-thanks and submit
 * text views, the radio group with its four radio buttons, and the free-text reason field;
 * ViewDataBinding receives component, root and field count.
 */
package app.amazon.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ReasonLayoutBinding extends ViewDataBinding {

  public ReasonLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView noThanks, RadioButton option1, RadioButton option2, RadioButton option3,
      RadioButton other, EditText otherReason, RadioGroup reason, TextView submit) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
