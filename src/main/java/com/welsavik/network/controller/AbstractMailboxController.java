/*
 * Abstract base for mailbox controllers. It stores a job queue manager and an event bus, and
 * declares the mailbox operations that each concrete subclass must supply: fetching, creation with
 * a password, creation with Google or OAuth credentials, deletion, credential updates and an
 * Amazon status update. The constructor only keeps the two collaborators and starts no work.
 */
package com.welsavik.network.controller;

import com.birbit.android.jobqueue.JobManager;
import com.welsavik.common.model.Mailbox;
import com.welsavik.common.model.Provider;

import org.greenrobot.eventbus.EventBus;

/**
 * Base for mailbox controllers. Provider here is the model class from com.welsavik.common.model, not
 * javax.inject.Provider.
 */
public abstract class AbstractMailboxController {

    /**
     * Public and not final, so code outside the class can read or reassign it.
     */
    public JobManager mJobManager;
    public EventBus mEventBus;

    public AbstractMailboxController(JobManager jobManager, EventBus eventBus) {
        mJobManager = jobManager;
        mEventBus = eventBus;
    }

    /**
     * Fetch Mailboxes
     */
    public abstract void fetchMailboxes();

    /**
     * Create
     */
    public abstract void createMailbox(Provider provider, String email, String password);

    /**
     * Create
     */
    public abstract void createGoogleMailbox(Provider provider, String email);

    /**
     * Create
     */
    public abstract void createOauthMailbox(Provider provider, String email);

    /**
     * Delete
     */
    public abstract void deleteMailbox(Mailbox mailbox);

    /**
     * Update Password
     */
    public abstract void updateMailboxPassword(Mailbox mailbox, String password);

    /**
     * Receives an auth code instead of a password, unlike the plain and OAuth update methods.
     */
    public abstract void updateGoogleMailboxPassword(Mailbox mailbox, String authCode);

    public abstract void updateOauthMailboxPassword(Mailbox mailbox, String password);

    /**
     * Update Amazon Mailbox
     */
    public abstract void updateMailboxAmazonStatus(Mailbox mailbox);
}
