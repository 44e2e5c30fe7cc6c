/*
 * Resolves bindings for this module's two data binding layouts. getDataBinder turns a resource
 * layout id into a small local constant, checks the root view's tag against the exact string for
 * that layout and builds the matching binding class. getLayoutId maps such a tag string back to
 * the resource id. collectDependencies adds the base adapters mapper, and convertBrIdToString
 * knows only id 0.
 */
package com.welsavik.common;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welsavik.common.databinding.ActivitySimplepane1BindingImpl;
import com.welsavik.common.databinding.ActivityWebBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for an absent key, and
   * getDataBinder treats 0 as a layout outside this module.
   */
  private static final int LAYOUT_ACTIVITYSIMPLEPANE1 = 1;
  
  private static final int LAYOUT_ACTIVITYWEB = 2;
  
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP;
  
  static {
    INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_simplepane1, LAYOUT_ACTIVITYSIMPLEPANE1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_web, LAYOUT_ACTIVITYWEB);
  }
  
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
  
  @Override
  public String convertBrIdToString(int id) {
    // Ids other than 0 are absent from the table, so SparseArray.get returns null for them.
    return DataBinderMapperImpl.InnerBrLookup.sKeys.get(id);
  }
  
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For example, R.layout.activity_web becomes 2 and goes to the second case, while an unlisted
    // layout id gives 0 and falls through to null.
    if (localizedLayoutId > 0) {
      Object tag = view.getTag();
      if (tag == null)
        throw new RuntimeException("view must have a tag"); 
      switch (localizedLayoutId) {
        case LAYOUT_ACTIVITYSIMPLEPANE1:
          // Any tag other than this exact string throws instead of returning null.
          if ("layout/activity_simplepane1_0".equals(tag))
            return new ActivitySimplepane1BindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for activity_simplepane1 is invalid. Received: " + tag);
        case LAYOUT_ACTIVITYWEB:
          if ("layout/activity_web_0".equals(tag))
            return new ActivityWebBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for activity_web is invalid. Received: " + tag);
      } 
    } 
    return null;
  }
  
  @Override
  public int getLayoutId(String tag) {
    if (tag == null)
      return 0; 
    Integer tmpVal = DataBinderMapperImpl.InnerLayoutIdLookup.sKeys.get(tag);
    // Null and unknown tags both give 0.
    return (tmpVal == null) ? 0 : tmpVal.intValue();
  }
  
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if (views == null || views.length == 0)
      return null; 
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For these layouts only the tag check runs here; every path returns null.
    if (localizedLayoutId > 0) {
      Object tag = views[0].getTag();
      if (tag == null)
        throw new RuntimeException("view must have a tag"); 
    } 
    return null;
  }
  
  public static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(1);
    
    static {
      sKeys.put(0, "_all");
    }
    
    private InnerBrLookup() {}
  }
  
  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);
    
    static {
      // Keys must match the tag strings getDataBinder accepts.
      sKeys.put("layout/activity_simplepane1_0", Integer.valueOf(R.layout.activity_simplepane1));
      sKeys.put("layout/activity_web_0", Integer.valueOf(R.layout.activity_web));
    }
    
    private InnerLayoutIdLookup() {}
  }
}
