package com.welsavik.auth;

import androidx.fragment.app.Fragment;

import app.auth.link.GoogleAuthController;

import com.welsavik.common.model.Href;
import com.welsavik.common.model.Mailbox;
import com.welsavik.common.model.Provider;
import com.welsavik.database.DaoFactory;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.controller.AbstractAuthController;
import com.welsavik.network.controller.AbstractMailboxController;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the collaborators for the link-inbox view and builds a GoogleAuthController bound to the
 * view's fragment.
 */
public class LinkInboxPresenter {

    public GoogleAuthController linkController;
    public LinkInboxFragmentContract view;

    public EventBus eventBus;
    public DaoFactory daoFactory;
    public AmplitudeHelper amplitudeHelper;
    public byte actionType;

    /**
     * Creates a new instance of {@link LinkInboxPresenter}.
     *  @param view The LinkInbox view instance.
     * @param daoFactory The DaoFactory instance.
     * @param amplitudeHelper The AmplitudeHelper instance.
     * @param eventBus The EventBus instance.
     * @param serverClientId The string passed on to the link controller.
     * @param actionType The integer action type
     * @param authController The auth controller instance.
     * @param mailboxController The mailbox controller instance.
     */
    public LinkInboxPresenter(LinkInboxFragmentContract view,
            DaoFactory daoFactory, AmplitudeHelper amplitudeHelper, EventBus eventBus,
            String serverClientId, int actionType, AbstractAuthController authController,
            AbstractMailboxController mailboxController) {
        this.view = view;
        this.daoFactory = daoFactory;
        this.eventBus = eventBus;
        this.amplitudeHelper = amplitudeHelper;
        // Narrowed to a byte, so values outside -128..127 wrap; 200 is stored as -56. The
        // controller below still receives the full int.
        this.actionType = (byte) actionType;
        Timber.tag("LinkInboxPresenter").v("authController " + authController);
        // getFragment() is called during construction, so the view must already be able to return
        // its fragment.
        this.linkController = new GoogleAuthController(this.view.getFragment(),
                serverClientId, actionType, authController, mailboxController, this.eventBus);
    }

    /**
     * Sets only the email and the provider href; the mailbox is returned without being stored.
     */
    public static Mailbox buildMailbox(String email, Provider provider) {
        final Mailbox mailbox = new Mailbox();
        mailbox.setEmail(email);
        final Href href = new Href();
        href.setHref(provider.getHref());
        mailbox.setProvider(href);
        return mailbox;
    }

    /**
     * Contract interface between {@link LinkInboxPresenter} and its view.
     */
    public interface LinkInboxFragmentContract {
        Fragment getFragment();
        void showMailboxes(String error, Mailbox[] mailboxes);
        void linkInbox(Provider provider, String email);
    }
}
