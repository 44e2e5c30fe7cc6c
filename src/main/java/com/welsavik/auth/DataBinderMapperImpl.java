/*
 * Resolves view bindings for six auth layouts. A layout resource id is first mapped through
 * layoutIdIndex to a local number from 1 to 6. The view's tag is then checked against that
 * layout's one accepted tag string before the matching binding implementation is built.
 * LayoutIdMap gives the reverse path from tag to resource id, and BrNameMap turns binding-variable
 * ids into names. Layouts not listed here make the lookups return null or 0.
 */
package com.welsavik.auth;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welsavik.auth.databinding.FragmentLinkInboxBindingImpl;
import com.welsavik.auth.databinding.FragmentLoginBindingImpl;
import com.welsavik.auth.databinding.FragmentOauthBindingImpl;
import com.welsavik.auth.databinding.FragmentSignupEmailBindingImpl;
import com.welsavik.auth.databinding.FragmentSignupPasswordBindingImpl;
import com.welsavik.auth.databinding.FragmentSignupSlicePasswordBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Keyed by R.layout id and valued 1 to 6, it is filled in the static block at the end of the
     * class. SparseIntArray.get returns 0 for a missing key, which is why callers test for a value
     * above 0.
     */
    public static final SparseIntArray layoutIdIndex = new SparseIntArray(6);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Returns the base-adapters mapper plus the mappers of the common and network modules, so
        // bindings declared in those modules can be found alongside these six.
        ArrayList<DataBinderMapper> result = new ArrayList<>(3);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.welsavik.common.DataBinderMapperImpl());
        result.add(new com.welsavik.network.DataBinderMapperImpl());
        return result;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Looks the id up in BrNameMap, so any id outside 0 to 8 gives null because
        // SparseArray.get returns null for a missing key.
        return BrNameMap.brIdToName.get(localId);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // An unknown layoutId yields 0 here, which skips the switch and returns null.
        int localizedLayoutId = layoutIdIndex.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            // A known layout whose root has no tag cannot be matched, so it fails with an
            // unchecked exception instead of returning null.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case 1:
                    // Each case accepts only the one tag ending in _0. For example,
                    // R.layout.fragment_login gives local number 2, and any tag other than
                    // "layout/fragment_login_0" throws IllegalArgumentException quoting the tag
                    // received.
                    if ("layout/fragment_link_inbox_0".equals(tag)) {
                        return new FragmentLinkInboxBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_link_inbox is invalid. Received: " + tag);
                case 2:
                    if ("layout/fragment_login_0".equals(tag)) {
                        return new FragmentLoginBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_login is invalid. Received: " + tag);
                case 3:
                    if ("layout/fragment_oauth_0".equals(tag)) {
                        return new FragmentOauthBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_oauth is invalid. Received: " + tag);
                case 4:
                    if ("layout/fragment_signup_email_0".equals(tag)) {
                        return new FragmentSignupEmailBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_signup_email is invalid. Received: " + tag);
                case 5:
                    if ("layout/fragment_signup_password_0".equals(tag)) {
                        return new FragmentSignupPasswordBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_signup_password is invalid. Received: " + tag);
                case 6:
                    if ("layout/fragment_signup_slice_password_0".equals(tag)) {
                        return new FragmentSignupSlicePasswordBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_signup_slice_password is invalid. Received: " + tag);
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        Integer tmpVal;
        // Returns 0 for a null tag or one not in LayoutIdMap, the same value layoutIdIndex gives
        // for an unknown layout. The assignment inside the condition saves a second map lookup.
        if (tag == null || (tmpVal = LayoutIdMap.layoutTagToId.get(tag)) == null) {
            return 0;
        }
        return tmpVal.intValue();
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Returns null for a null or empty array, an unknown layout, or a tagged first view. Only
        // a known layout whose first view lacks a tag reaches the throw.
        if (views == null || views.length == 0 || layoutIdIndex.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    public static class LayoutIdMap {
        /**
         * Reverse of layoutIdIndex, from tag string to R.layout id, read by getLayoutId.
         */
        public static final HashMap<String, Integer> layoutTagToId = new HashMap<>(6);

        static {
            layoutTagToId.put("layout/fragment_link_inbox_0", Integer.valueOf(R.layout.fragment_link_inbox));
            layoutTagToId.put("layout/fragment_login_0", Integer.valueOf(R.layout.fragment_login));
            layoutTagToId.put("layout/fragment_oauth_0", Integer.valueOf(R.layout.fragment_oauth));
            layoutTagToId.put("layout/fragment_signup_email_0", Integer.valueOf(R.layout.fragment_signup_email));
            layoutTagToId.put("layout/fragment_signup_password_0", Integer.valueOf(R.layout.fragment_signup_password));
            layoutTagToId.put("layout/fragment_signup_slice_password_0", Integer.valueOf(R.layout.fragment_signup_slice_password));
        }
    }

    public static class BrNameMap {
        /**
         * Id 0 is _all, and ids 1 to 8 name the binding variables in alphabetical order.
         */
        public static final SparseArray<String> brIdToName = new SparseArray<>(9);

        static {
            brIdToName.put(0, "_all");
            brIdToName.put(1, "dataPrivacyLinkVisibility");
            brIdToName.put(2, "email");
            brIdToName.put(3, "facebookLinkVisibility");
            brIdToName.put(4, "linkButtonEnabled");
            brIdToName.put(5, "password");
            brIdToName.put(6, "passwordInputType");
            brIdToName.put(7, "presenter");
            brIdToName.put(8, "viewModel");
        }
    }

    static {
        // These local numbers must match the case labels in getDataBinder. A layout added here
        // without a matching case falls out of the switch and returns null.
        layoutIdIndex.put(R.layout.fragment_link_inbox, 1);
        layoutIdIndex.put(R.layout.fragment_login, 2);
        layoutIdIndex.put(R.layout.fragment_oauth, 3);
        layoutIdIndex.put(R.layout.fragment_signup_email, 4);
        layoutIdIndex.put(R.layout.fragment_signup_password, 5);
        layoutIdIndex.put(R.layout.fragment_signup_slice_password, 6);
    }
}
