/*
 * Handles a tap in a mailbox chooser dialog by sending the chosen mailbox to a provider-specific
 * link flow. Gmail starts Google login through the presenter's link controller. Yahoo and AOL open
 * the link flow through IntentFactory. Any other provider posts an event that opens the
 * unsupported-inbox page. The dialog is dismissed after every choice.
 */
package app.auth.link;

import android.content.DialogInterface;
import android.os.Bundle;

import com.welsavik.auth.LinkInboxFragment;
import com.welsavik.auth.ViewAction;
import com.welsavik.common.model.Mailbox;
import com.welsavik.common.ui.event.ViewActionEvent;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.database.dao.ProviderDao;

import java.util.Objects;

public final class MailboxChooserListener implements DialogInterface.OnClickListener {
    public final LinkInboxFragment fragment;
    public final Mailbox[] mailboxes;

    /**
     * i is the tapped item's position, so mailboxes must list entries in the same order as the
     * dialog items. Otherwise the wrong mailbox is used or an ArrayIndexOutOfBoundsException is
     * thrown.
     */
    @Override public final void onClick(DialogInterface dialogInterface, int i) {
        LinkInboxFragment linkFragment = MailboxChooserListener.this.fragment;
        Mailbox[] mailboxes = MailboxChooserListener.this.mailboxes;
        Objects.requireNonNull(linkFragment);
        // Providers are matched by their href strings, not by object identity.
        if (ProviderDao.gmailProvider.getHref().equals(mailboxes[i].getProvider().getHref())) {
            linkFragment.presenter.linkController.startGoogleLogin();
        } else if (ProviderDao.yahooProvider.getHref().equals(mailboxes[i].getProvider().getHref())) {
            IntentFactory
                    .openLinkFlow(
                            ProviderDao.yahooProvider,
                            "ACTION_LINK",
                            null,
                            mailboxes[i].getEmail(),
                            linkFragment.dependencies.getEventBus());
        } else if (ProviderDao.aolProvider.getHref().equals(mailboxes[i].getProvider().getHref())) {
            IntentFactory
                    .openLinkFlow(ProviderDao.aolProvider, "ACTION_LINK", null, mailboxes[i].getEmail(), linkFragment.dependencies.getEventBus());
        } else {
            // The keyboard is hidden through the email field's window token before the event is
            // posted.
            UIHelper.hideKeyboard(linkFragment.getActivity(), linkFragment.binding.emailInput.getWindowToken());
            Bundle bundle = new Bundle();
            bundle.putString("key_url", linkFragment.dependencies.getAuthController().getNotSupportedInboxUrl());
            linkFragment.dependencies.getEventBus().post(new ViewActionEvent(ViewAction.OPEN_LINK_OTHER_INBOX
                    .name(), bundle));
        }
        dialogInterface.dismiss();
    }

    public MailboxChooserListener(LinkInboxFragment fragment, Mailbox[] mailboxes) {
        this.fragment = fragment;
        this.mailboxes = mailboxes;
    }
}
