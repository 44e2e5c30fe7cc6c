package com.welsavik.ui.common;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.welsavik.R;
import com.welsavik.common.ui.ScrollViewCallback;
import com.welsavik.common.ui.utils.ActivityHelper;
import com.welsavik.ui.common.base.BaseActivity;

/**
 * Screen that shows one fragment, made by createFragment, in R.id.root_container of the layout
 * getLayoutResId. The fragment gets the intent's extras as its arguments. When isFloatingWindow
 * is true the window takes the floating size (R.dimen.floating_window_width/height) instead of
 * the full screen.
 */
public abstract class FloatingWindowActivity extends BaseActivity implements ScrollViewCallback {
  public static final String FRAGMENT_TAG = "floating_window_fragment";

  public Fragment fragment;

  public abstract Fragment createFragment();

  public int getLayoutResId() {
    return R.layout.activity_simplepane2;
  }

  /**
   * True shows the screen as a floating window.
   */
  public boolean isFloatingWindow() {
    return false;
  }

  /**
   * True when the screen shows a menu of its own.
   */
  public boolean hasOptionsMenu() {
    return false;
  }

  /**
   * True lets a touch outside the floating window close the screen.
   */
  public boolean isCancelable() {
    return false;
  }

  @Override
  public boolean showToolbar() {
    return true;
  }

  @Override
  public boolean displayHomeAsUp() {
    return true;
  }

  @Override
  public boolean shouldCheckLogin() {
    return true;
  }

  @Override
  public boolean shouldCheckPasscode() {
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (isFloatingWindow()) {
      WindowManager.LayoutParams params = getWindow().getAttributes();
      params.width = getResources().getDimensionPixelSize(R.dimen.floating_window_width);
      params.height = getResources().getDimensionPixelSize(R.dimen.floating_window_height);
      getWindow().setAttributes(params);
      setFinishOnTouchOutside(isCancelable());
    }
    setContentView(getLayoutResId());
  }

  /**
   * The fragment is made once the subclass's onCreate has run, so extras it writes back into the
   * intent (ShipmentDetailsActivity's deep-link id) reach the fragment's arguments.
   */
  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    if (savedInstanceState == null) {
      fragment = createFragment();
      fragment.setArguments(ActivityHelper.intentToFragmentArguments(getIntent()));
      getSupportFragmentManager().beginTransaction()
          .add(R.id.root_container, fragment, FRAGMENT_TAG)
          .commit();
    } else {
      fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    }
  }

  /**
   * The layout's R.id.scroll_view, or null.
   */
  @Override
  public ScrollView getScrollView() {
    return (ScrollView) findViewById(R.id.scroll_view);
  }
}
