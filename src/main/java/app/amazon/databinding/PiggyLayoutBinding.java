/*
 * Abstract base for the piggy layout's bindings; subclasses pass the link and no-thanks text views
 * and the piggy image, and it forwards component, root and observed-field count upward.
 */
package app.amazon.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class PiggyLayoutBinding extends ViewDataBinding {

  public PiggyLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView link, TextView noThanks, ImageView piggy) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
