/*
 * Queues jobs that create, delete, fetch and update linked mailboxes, one job per call through
 * JobManager.addJobInBackground, so every method returns before any network work happens. The
 * class supplies the abstract operations of AbstractMailboxController and hands the same
 * JobManager and EventBus to that superclass. It has no init block or @Subscribe method of its
 * own. Creation and password updates each come in credential variants: a Google access code, an
 * email password or an OAuth mailbox authorization token. The variants differ only in which
 * builder setter receives the credential.
 */
package com.welsavik.network.controller

import com.birbit.android.jobqueue.JobManager
import com.welsavik.common.model.Mailbox
import com.welsavik.common.model.Provider
import com.welsavik.network.job.mailbox.CreateMailboxJob
import com.welsavik.network.job.mailbox.DeleteMailboxJob
import com.welsavik.network.job.mailbox.FetchMailboxJob
import com.welsavik.network.job.mailbox.UpdateMailboxAmazonStatusJob
import com.welsavik.network.job.mailbox.UpdateMailboxPasswordJob
import org.greenrobot.eventbus.EventBus
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MailboxController
@Inject
constructor(val jobManager: JobManager, val eventBus: EventBus) : AbstractMailboxController(jobManager, eventBus) {
    // This modifier stands alone on its line and applies to createGoogleMailbox below. Kotlin
    // members are public by default, so it changes nothing.
    public

    override fun createGoogleMailbox(provider: Provider, accessCode : String) {
        // Google path: the job gets the access code and the provider, with no email or password.
        val job = CreateMailboxJob.Builder()
                .setPriority(10)
                .setGoogleAccessCode(accessCode)
                .setProvider(provider)
                .build()
        jobManager.addJobInBackground(job)
    }

    override fun createMailbox(provider: Provider, email: String, password: String) {
        // Plain-credential path, the only create variant that carries an email address alongside
        // the secret.
        val job = CreateMailboxJob.Builder()
                .setPriority(10)
                .setProvider(provider)
                .setEmail(email)
                .setPassword(password)
                .build()
        jobManager.addJobInBackground(job)
    }

    override fun createOauthMailbox(provider: Provider, mailboxAuthorizationToken: String) {
        // OAuth path: an authorization token stands in for the email and password.
        val job = CreateMailboxJob.Builder()
                .setPriority(10)
                .setProvider(provider)
                .setMailboxAuthorizationToken(mailboxAuthorizationToken)
                .build()
        jobManager.addJobInBackground(job)
    }

    override fun deleteMailbox(mailbox: Mailbox) {
        val job = DeleteMailboxJob.Builder()
                .setPriority(10)
                .setMailbox(mailbox)
                .build()
        jobManager.addJobInBackground(job)
    }

    override fun fetchMailboxes() {
        // Built straight from its constructor instead of a Builder. No provider, mailbox or since
        // value is passed in.
        val job = FetchMailboxJob(1)
        jobManager.addJobInBackground(job)
    }

    override fun updateGoogleMailboxPassword(mailbox: Mailbox, accessCode : String) {
        // Uses the same job type as the other two password updates, with only the Google access
        // code set as the credential.
        val job = UpdateMailboxPasswordJob.Builder()
                .setPriority(10)
                .setMailbox(mailbox)
                .setGoogleAccessCode(accessCode)
                .build()
        jobManager.addJobInBackground(job)
    }

    override fun updateMailboxAmazonStatus(mailbox: Mailbox) {
        // Only the mailbox is passed, so the job works from whatever state the mailbox object
        // already holds.
        val job = UpdateMailboxAmazonStatusJob.Builder()
                .setPriority(10)
                .setMailbox(mailbox)
                .build()
        jobManager.addJobInBackground(job)
    }

    override fun updateMailboxPassword(mailbox: Mailbox, emailPassword: String) {
        // Plain-password variant of UpdateMailboxPasswordJob.
        val job = UpdateMailboxPasswordJob.Builder()
                .setPriority(10)
                .setMailbox(mailbox)
                .setPassword(emailPassword)
                .build()
        jobManager.addJobInBackground(job)
    }

    override fun updateOauthMailboxPassword(mailbox: Mailbox, mailboxAuthorizationToken: String) {
        // OAuth variant: the new authorization token replaces the stored credential through the
        // same job type.
        val job = UpdateMailboxPasswordJob.Builder()
                .setPriority(10)
                .setMailbox(mailbox)
                .setMailboxAuthorizationToken(mailboxAuthorizationToken)
                .build()
        jobManager.addJobInBackground(job)
    }
}
