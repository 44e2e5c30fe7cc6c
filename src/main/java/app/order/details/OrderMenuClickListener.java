/*
 * Shows the order-details popup menu anchored to the clicked view; the fragment handles the chosen
 * item.
 */
package app.order.details;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.welsavik.R;
import com.welsavik.ui.details.OrderDetailsFragment;

public class OrderMenuClickListener implements View.OnClickListener {
    public final OrderDetailsFragment fragment;

    public OrderMenuClickListener(OrderDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(fragment.getActivity(), v);
        popup.inflate(R.menu.order_details);
        popup.setOnMenuItemClickListener(fragment);

        // Exactly one of Pin and Unpin is shown, chosen from the order's pinned flag each time the
        // menu opens.
        popup.getMenu().findItem(R.id.mnuUnpin).setVisible(fragment.order.isPinned());
        popup.getMenu().findItem(R.id.mnuPin).setVisible(!fragment.order.isPinned());

        popup.show();
    }
}
