/*
 * Starts the repair of one mailbox. It is set only on the fix button of rows whose mailbox reports
 * an auth error. The click hands the mailbox, the static SliceDB.providerDao and the adapter's
 * event bus to IntentFactory.fixMailbox.
 */
package app.refund;

import android.view.View;

import app.auth.link.IntentFactory;

import com.welsavik.common.model.Mailbox;
import com.welsavik.database.SliceDB;

import java.util.Objects;

public final class InboxFixClickListener implements View.OnClickListener {
	public final LinkedInboxAdapter adapter;
	public final Mailbox mailbox;

	public InboxFixClickListener(LinkedInboxAdapter adapter, Mailbox mailbox) {
		this.adapter = adapter;
		this.mailbox = mailbox;
	}

	@Override
	public final void onClick(View view) {
		// The adapter's database is only null-checked. The update goes through the static
		// SliceDB.mailboxDao.
		Objects.requireNonNull(adapter.database);
		IntentFactory.fixMailbox(mailbox, SliceDB.providerDao, adapter.eventBus);
	}
}
