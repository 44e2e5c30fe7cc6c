/*
 * Hides the soft keyboard on the purchases search screen whenever its results list starts moving.
 */
package app.purchases;

import androidx.recyclerview.widget.RecyclerView;

import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.ui.purchase.PurchasesSearchFragment;

public class PurchasesSearchScrollListener extends RecyclerView.OnScrollListener {

    public final PurchasesSearchFragment fragment;

    public PurchasesSearchScrollListener(PurchasesSearchFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Dragging and settling both count, so the keyboard closes on the first touch-scroll;
        // onScrolled does nothing.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            UIHelper.hideKeyboard(fragment.getActivity(), fragment.binding.getRoot().getWindowToken());
        }
    }
}
