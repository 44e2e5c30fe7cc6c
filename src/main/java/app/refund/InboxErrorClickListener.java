/*
 * On a click, asks the adapter to show its unlink confirmation dialog for the mailbox captured
 * when this listener was built.
 */
package app.refund;

import android.view.View;

import com.welsavik.common.model.Mailbox;

public final class InboxErrorClickListener implements View.OnClickListener {
	public final LinkedInboxAdapter adapter;
	public final Mailbox mailbox;

	public InboxErrorClickListener(LinkedInboxAdapter adapter, Mailbox mailbox) {
		this.adapter = adapter;
		this.mailbox = mailbox;
	}

	@Override
	public final void onClick(View view) {
		adapter.showUnlinkDialog(mailbox);
	}
}
