/*
 * Binds the return-with-shipment layout. A LinearLayout in slot 1, under the NestedScrollView
 * root, includes shipment_description, tracking_number and carrier in slots 2 to 4, and the item
 * list sits in slot 5. Each child is registered as a contained binding, and invalidateAll,
 * hasPendingBindings, setLifecycleOwner and executeBindings are passed on to the children in the
 * order description, tracking number, carrier. Local fields 0 to 2 observe the children, each with
 * its own dirty bit, and bit 0x8 marks a full rebind.
 */
package com.welsavik.databinding;

import android.view.View;

import com.welsavik.R;

public class FragmentReturnItemWithShipmentBindingImpl extends FragmentReturnItemWithShipmentBinding  {

    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Six slots. One setIncludes call on parent slot 1 lists the three layout names together
        // with their target slots 2, 3 and 4, and all three arrays must stay in the same order.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(1, new String[]{"shipment_description", "tracking_number", "carrier"},
            new int[]{2, 3, 4}, new int[]{com.welsavik.R.layout.shipment_description,
                com.welsavik.R.layout.tracking_number,
                com.welsavik.R.layout.carrier});
        sViewsWithIds = new android.util.SparseIntArray();
        // item_list is the only view found by ID, and the rest are reached through slots or
        // includes.
        sViewsWithIds.put(R.id.item_list, 5);
    }

    public FragmentReturnItemWithShipmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentReturnItemWithShipmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 3 matches the three cases that onFieldChange handles.
        super(bindingComponent, root, 3
            , (app.ui.binding.SpinnerBinding) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (androidx.core.widget.NestedScrollView) bindings[0]
            , (app.ui.binding.DescriptionInputBinding) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            , (app.ui.binding.TrackingInputBinding) bindings[3]
            );
        // Each contained binding sends its rebind requests to this parent.
        setContainedBinding(this.carrier);
        this.scrollView.setTag(null);
        setContainedBinding(this.shipmentDescription);
        this.rootLayout.setTag(null);
        setContainedBinding(this.trackingNumber);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the full-rebind bit, and bits 0x1, 0x2 and 0x4 are left free for the
                // three children.
                mDirtyFlags = 0x8L;
        }
        // Marks all three children dirty, so the next pass rebinds every one of them.
        shipmentDescription.invalidateAll();
        trackingNumber.invalidateAll();
        carrier.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Checks the children in turn and stops at the first one with pending work.
        if (shipmentDescription.hasPendingBindings()) {
            return true;
        }
        if (trackingNumber.hasPendingBindings()) {
            return true;
        }
        if (carrier.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
            return true;
    }

    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Gives all three included bindings the same lifecycle owner as this one.
        shipmentDescription.setLifecycleOwner(lifecycleOwner);
        trackingNumber.setLifecycleOwner(lifecycleOwner);
        carrier.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids do not follow slot order: 0 is trackingNumber, 1 is carrier and 2 is
        // shipmentDescription.
        switch (localFieldId) {
            case 0 : {
                app.ui.binding.TrackingInputBinding binding = (app.ui.binding.TrackingInputBinding) object;
                return onTrackingNumberChanged(fieldId);
            }
            case 1 : {
                app.ui.binding.SpinnerBinding binding = (app.ui.binding.SpinnerBinding) object;
                return onCarrierChanged(fieldId);
            }
            case 2 : {
                app.ui.binding.DescriptionInputBinding binding = (app.ui.binding.DescriptionInputBinding) object;
                return onShipmentDescriptionChanged(fieldId);
            }
        }
        return false;
    }
    public final boolean onTrackingNumberChanged(int fieldId) {
        switch (fieldId) {
            // field id 0 stands for a change of the whole included binding
            case 0: {
                synchronized(this) {
                        // Example: with 0x8 pending, a tracking number change makes the flags 0x9.
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    public final boolean onCarrierChanged(int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        // Carrier bit. Together with a pending tracking change, the flags read
                        // 0x3.
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    public final boolean onShipmentDescriptionChanged(int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        // Description bit. With all three children changed and no full rebind
                        // pending, the flags read 0x7.
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // All four bits are dropped at once, since this layout binds nothing itself and each
            // child tracks its own state.
            mDirtyFlags = 0;
        }
        // A child with nothing pending returns at once, and the order matches invalidateAll.
        executeBindingsOn(shipmentDescription);
        executeBindingsOn(trackingNumber);
        executeBindingsOn(carrier);
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): trackingNumber
        flag 1 (0x2L): carrier
        flag 2 (0x4L): shipmentDescription
        flag 3 (0x8L): null
    flag mapping end*/
}
