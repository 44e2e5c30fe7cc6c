/*
 * Binds the OAuth layout, which has no variables or observed fields, so its binding cycle only
 * sets and clears a single setup flag.
 */
package com.welsavik.auth.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welsavik.auth.R;
import com.welsavik.common.ui.widget.WebView;

public class FragmentOauthBindingImpl extends FragmentOauthBinding  {

    /**
     * Maps the three views found by id to slots 1 to 3; slot 0 of the four-slot array holds the
     * root LinearLayout.
     */
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.progressBar, 1);
        VIEW_IDS.put(R.id.top_padding, 2);
        VIEW_IDS.put(R.id.webView, 3);
    }

    public final LinearLayout rootLayout;

    public FragmentOauthBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, VIEW_IDS));
    }
    /**
     * Passes 0 local fields because nothing is observed. invalidateAll still sets flag 0x1, so a
     * first pass runs and clears it.
     */
    private FragmentOauthBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ProgressBar) bindings[1]
            , (View) bindings[2]
            , (WebView) bindings[3]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports every id as set while storing nothing, since this binding keeps no variable fields.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only resets the flags, which turns hasPendingBindings false; no view changes here.
     */
    @Override
    public void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
    // dirty flag
    public long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
