/*
 * A settings Preference that shows an optional icon in the child view with id icon. It is visible
 * when a drawable is set and INVISIBLE otherwise. Below API level 14 it uses its own
 * inbox_settings layout.
 */
package com.welsavik.slicemobile.ui.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.welsavik.R;

public class IconPreference extends Preference
{
  /**
   * Sentinel for no icon.
   */
  private static int  DEFAULT_ICON_RES = -1;
  private Drawable    icon;

  private IconPreference(Context context)
  {
    super(context);
  }

  /**
   * This public constructor always passes the sentinel, so icon stays null and onBindView hides
   * the image.
   */
  public IconPreference(Context context, AttributeSet attrs, int defStyle)
  {
    // defStyle is passed on as the style only; no icon is set.
    this(context, attrs, defStyle, DEFAULT_ICON_RES);
  }

  private IconPreference(Context context, AttributeSet attrs, int defStyle,
      int iconResId)
  {
    super(context, attrs, defStyle);

    if (Build.VERSION.SDK_INT < 14)
    {
      setLayoutResource(R.layout.inbox_settings);
    }

    if (iconResId != DEFAULT_ICON_RES)
    {
      icon = context.getResources().getDrawable(iconResId);
    }
    else
    {
      icon = null;
    }
  }

  /**
   * INVISIBLE rather than GONE keeps the image's space, so rows line up whether or not they have
   * an icon. A layout without an icon view is left untouched.
   */
  @Override
  public void onBindView(View view)
  {
    super.onBindView(view);
    final ImageView image = ((ImageView) view
        .findViewById(R.id.icon));
    if (image != null && icon != null)
    {
      image.setVisibility(View.VISIBLE);
      image.setImageDrawable(icon);
    }
    else if (image != null)
    {
      image.setVisibility(View.INVISIBLE);
    }
  }
}
