package com.welsavik.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.welsavik.R;

public class FragmentSettingsBindingImpl extends FragmentSettingsBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root scroll view; every other slot is found by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.linked_inbox, 1);
        sViewsWithIds.put(R.id.empty_linked_inbox_message, 2);
        sViewsWithIds.put(R.id.inbox_list, 3);
        sViewsWithIds.put(R.id.link_inbox, 4);
        sViewsWithIds.put(R.id.link_amazon_section, 5);
        sViewsWithIds.put(R.id.linked_amazon_account_circle, 6);
        sViewsWithIds.put(R.id.linked_amazon_account, 7);
        sViewsWithIds.put(R.id.fix_amazon_account, 8);
        sViewsWithIds.put(R.id.delete_amazon_account, 9);
        sViewsWithIds.put(R.id.link_amazon, 10);
        sViewsWithIds.put(R.id.passcode, 11);
        sViewsWithIds.put(R.id.notification_preferences, 12);
        sViewsWithIds.put(R.id.price_drops, 13);
        sViewsWithIds.put(R.id.hide_free, 14);
        sViewsWithIds.put(R.id.hide_merchants, 15);
        sViewsWithIds.put(R.id.manage_my_data, 16);
        sViewsWithIds.put(R.id.about, 17);
        sViewsWithIds.put(R.id.rate_app, 18);
        sViewsWithIds.put(R.id.delete_account, 19);
    }
    // views
    @NonNull
    public final ScrollView mboundView0;

    public FragmentSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, null, sViewsWithIds));
    }
    private FragmentSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            , (ListView) bindings[3]
            , (TextView) bindings[4]
            , (LinearLayout) bindings[5]
            , (View) bindings[6]
            , (TextView) bindings[7]
            , (TextView) bindings[8]
            , (TextView) bindings[9]
            , (TextView) bindings[10]
            , (CheckBox) bindings[11]
            , (TextView) bindings[12]
            , (TextView) bindings[13]
            , (TextView) bindings[14]
            , (TextView) bindings[15]
            , (TextView) bindings[16]
            , (TextView) bindings[17]
            , (TextView) bindings[18]
            , (TextView) bindings[19]
            );
        this.mboundView0 = (ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
