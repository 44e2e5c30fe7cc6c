/*
 * Attached to whole rows whose mailbox has no auth error; a click asks the adapter for the unlink
 * confirmation dialog.
 */
package app.refund;

import android.view.View;

import com.welsavik.common.model.Mailbox;

public final class InboxUnlinkClickListener implements View.OnClickListener {
	public final LinkedInboxAdapter adapter;
	public final Mailbox mailbox;

	public InboxUnlinkClickListener(LinkedInboxAdapter adapter, Mailbox mailbox) {
		this.adapter = adapter;
		this.mailbox = mailbox;
	}

	@Override
	public final void onClick(View view) {
		adapter.showUnlinkDialog(mailbox);
	}
}
