/*
 * Copies the inbox string tapped in an adapter list into the link fragment's view model email,
 * then notifies data binding of the change.
 */
package app.auth.link;

import android.view.View;
import android.widget.AdapterView;

import com.welsavik.BR;
import com.welsavik.auth.LinkInboxFragment;

import java.util.Objects;

public final class InboxItemClickListener implements AdapterView.OnItemClickListener {
    public final LinkInboxFragment fragment;

    @Override public final void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        LinkInboxFragment f = InboxItemClickListener.this.fragment;
        Objects.requireNonNull(f);
        // The adapter's items must be Strings; any other type throws a ClassCastException here.
        String inbox = (String) parent.getItemAtPosition(position);
        f.viewModel.email = inbox;
        // data-binding property id of the selected email
        f.viewModel.notifyPropertyChanged(BR.email);
    }

    public InboxItemClickListener(LinkInboxFragment fragment) {
        this.fragment = fragment;
    }
}
