/*
 * Data-binding mapper for a module with no binding layouts of its own: its layout tables are empty
 * and its property table holds only _all. collectDependencies points data binding at the base
 * adapters mapper and the common module's mapper.
 */
package com.welsavik.network;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Never filled, so get returns 0 for every layout id and both getDataBinder methods return
     * null for every call.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

    public static class InnerLayoutIdLookup {
        public static final HashMap<String, Integer> sKeys;
        static {
            HashMap<String, Integer> hashMap = new HashMap<>(0);
            sKeys = hashMap;
        }
        private InnerLayoutIdLookup() {
        }
    }

    public static class InnerBrLookup {
        public static final SparseArray<String> sKeys;
        static {
            SparseArray<String> sparseArray = new SparseArray<>(1);
            sKeys = sparseArray;
            sparseArray.put(0, "_all");
        }
        private InnerBrLookup() {
        }
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // A new list of new mapper instances is built on each call.
        ArrayList<DataBinderMapper> arrayList = new ArrayList<>(2);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new com.welsavik.common.DataBinderMapperImpl());
        return arrayList;
    }

    @Override
    public String convertBrIdToString(int i) {
        // Returns _all for 0 and null for any other id, since SparseArray.get yields null for
        // absent keys.
        return InnerBrLookup.sKeys.get(i);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View view, int i) {
        if (INTERNAL_LAYOUT_ID_LOOKUP.get(i) <= 0 || view.getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public int getLayoutId(String str) {
        Integer num;
        // Returns 0 for a null name or a name not in the map; with the map empty, every name maps
        // to 0.
        if (str == null || (num = InnerLayoutIdLookup.sKeys.get(str)) == null) {
            return 0;
        }
        return num.intValue();
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View[] viewArr, int i) {
        if (viewArr == null || viewArr.length == 0 || INTERNAL_LAYOUT_ID_LOOKUP.get(i) <= 0 || viewArr[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }
}
