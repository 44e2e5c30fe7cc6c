/*
 * Turns layout resource ids and view tags into data-binding objects for this module's eight
 * layouts. layoutIndexes maps each R.layout id to a local index from 1 to 8; getDataBinder uses
 * that index to pick a case, then checks that the root view's tag is the exact string expected for
 * that layout before constructing the binding. LayoutIds is the reverse lookup from tag string to
 * layout id for getLayoutId, BrNames turns binding property ids into their names, and
 * collectDependencies lists three other mappers to use alongside this one.
 */
package com.welsavik.amazon;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.amazon.databinding.CaptchaExampleDialogBinding;
import app.amazon.databinding.LinkAmazonDialogBinding;
import app.amazon.databinding.SkipAmazonSurveyDialogBinding;

import com.welsavik.amazon.databinding.FragmentAmazonLearnMoreBindingImpl;
import com.welsavik.amazon.databinding.FragmentAmazonLoginBaseBindingImpl;
import com.welsavik.amazon.databinding.FragmentAmazonLoginBindingImpl;
import com.welsavik.amazon.databinding.FragmentAmazonSkipConfirmationBindingImpl;
import com.welsavik.amazon.databinding.FragmentSignupAmazonLoginBindingImpl;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Indexes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means the
   * layout id is not one of these eight.
   */
  public static final SparseIntArray layoutIndexes;

  static {
    layoutIndexes = new SparseIntArray(8);
    layoutIndexes.put(R.layout.dialog_captcha_example, 1);
    layoutIndexes.put(R.layout.dialog_link_amazon, 2);
    layoutIndexes.put(R.layout.dialog_skip_amazon_survey, 3);
    layoutIndexes.put(R.layout.fragment_amazon_learn_more, 4);
    layoutIndexes.put(R.layout.fragment_amazon_login, 5);
    layoutIndexes.put(R.layout.fragment_amazon_login_base, 6);
    layoutIndexes.put(R.layout.fragment_amazon_skip_confirmation, 7);
    layoutIndexes.put(R.layout.fragment_signup_amazon_login, 8);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int _internalId) {
    // For example, R.layout.dialog_link_amazon yields 2 and selects the second case, while a
    // layout id not in the table yields 0 and drops to the final null.
    int localizedLayoutId = layoutIndexes.get(_internalId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // For a known layout, an untagged root view is an error rather than a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // cases are the indexes stored in layoutIndexes
      switch(localizedLayoutId) {
        case  1: {
          // The tag must equal the expected string exactly; any other tag, such as one belonging
          // to a different layout, throws IllegalArgumentException.
          if ("layout/dialog_captcha_example_0".equals(tag)) {
            return new CaptchaExampleDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_captcha_example is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/dialog_link_amazon_0".equals(tag)) {
            return new LinkAmazonDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_link_amazon is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/dialog_skip_amazon_survey_0".equals(tag)) {
            return new SkipAmazonSurveyDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_skip_amazon_survey is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/fragment_amazon_learn_more_0".equals(tag)) {
            return new FragmentAmazonLearnMoreBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_amazon_learn_more is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/fragment_amazon_login_0".equals(tag)) {
            return new FragmentAmazonLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_amazon_login is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/fragment_amazon_login_base_0".equals(tag)) {
            return new FragmentAmazonLoginBaseBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_amazon_login_base is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/fragment_amazon_skip_confirmation_0".equals(tag)) {
            return new FragmentAmazonSkipConfirmationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_amazon_skip_confirmation is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/fragment_signup_amazon_login_0".equals(tag)) {
            return new FragmentSignupAmazonLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_signup_amazon_login is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int _internalId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIndexes.get(_internalId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and only for presence; a missing tag throws.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Both a null tag and an unknown tag give 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIds.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id outside 0 to 16.
    return BrNames.brNames.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 3 matches the three mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.welsavik.common.DataBinderMapperImpl());
    result.add(new com.welsavik.network.DataBinderMapperImpl());
    return result;
  }

  public static class BrNames {
    /**
     * Index 0 holds "_all", and indexes 1 to 16 hold the property names in alphabetical order.
     */
    public static final SparseArray<String> brNames = new SparseArray<String>(17);

    static {
      brNames.put(0, "_all");
      brNames.put(1, "captcha");
      brNames.put(2, "captchaVisibility");
      brNames.put(3, "email");
      brNames.put(4, "hidePassword");
      brNames.put(5, "linkButtonEnabled");
      brNames.put(6, "password");
      brNames.put(7, "passwordInputType");
      brNames.put(8, "presenter");
      brNames.put(9, "skipVisibility");
      brNames.put(10, "twoStepCode");
      brNames.put(11, "twoStepHint");
      brNames.put(12, "twoStepVisibility");
      brNames.put(13, "verifyIdentityCode");
      brNames.put(14, "verifyIdentityHint");
      brNames.put(15, "verifyIdentityVisibility");
      brNames.put(16, "viewModel");
    }
  }

  public static class LayoutIds {
    /**
     * Keys are the same tag strings getDataBinder compares against, so a tag accepted there
     * resolves here to its layout id.
     */
    public static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(8);

    static {
      layoutIds.put("layout/dialog_captcha_example_0", R.layout.dialog_captcha_example);
      layoutIds.put("layout/dialog_link_amazon_0", R.layout.dialog_link_amazon);
      layoutIds.put("layout/dialog_skip_amazon_survey_0", R.layout.dialog_skip_amazon_survey);
      layoutIds.put("layout/fragment_amazon_learn_more_0", R.layout.fragment_amazon_learn_more);
      layoutIds.put("layout/fragment_amazon_login_0", R.layout.fragment_amazon_login);
      layoutIds.put("layout/fragment_amazon_login_base_0", R.layout.fragment_amazon_login_base);
      layoutIds.put("layout/fragment_amazon_skip_confirmation_0", R.layout.fragment_amazon_skip_confirmation);
      layoutIds.put("layout/fragment_signup_amazon_login_0", R.layout.fragment_signup_amazon_login);
    }
  }
}
