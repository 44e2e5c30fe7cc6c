/*
 * Builds the settings screen: the list of linked inboxes, the linked account returned by
 * getAmazonAccount, passcode and other preference rows, and the app-rating and account-deletion
 * flows. Work runs in three ways. Row clicks go through SettingsClickListener, which opens
 * screens, posts ViewActionEvent, or shows an alert dialog. Dialog answers return as
 * AlertDialogEvent and are dispatched by request code. Background job results arrive as EventBus
 * events and reload the inbox list from SliceDB. The Google re-login for an inbox is split into
 * steps: the OPEN_OPENID handler stores pendingMailbox and starts the login, and onActivityResult
 * passes the result back to loginHelper.
 */
package com.welsavik.ui.settings

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import app.amazon.login.CookieStore
import app.auth.link.GoogleAuthController
import app.auth.link.IntentFactory
import app.slice.order.AppConfig
import app.di3.ActivityComponentImpl
import app.refund.LinkedInboxAdapter
import com.amplitude.api.Identify
import com.birbit.android.jobqueue.JobManager
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsClient
import com.google.android.gms.common.api.ResolvableApiException
import com.welsavik.R
import com.welsavik.SliceApplication
import com.welsavik.amazon.ui.ChangedAmazonLoginEvent
import com.welsavik.auth.LinkInboxPasswordFragment
import com.welsavik.auth.OAuthPresenter
import com.welsavik.common.model.LinkedAccount
import com.welsavik.common.model.Mailbox
import com.welsavik.common.model.Provider
import com.welsavik.common.ui.event.ViewActionEvent
import com.welsavik.common.ui.utils.AlertDialogFragment
import com.welsavik.common.ui.utils.DialogFragmentManager
import com.welsavik.common.ui.utils.UIHelper
import com.welsavik.common.utils.SmartLockManager
import com.welsavik.common.utils.SmartLockPassword
import com.welsavik.database.SliceDB
import com.welsavik.database.dao.ProviderDao
import com.welsavik.databinding.FragmentSettingsBinding
import com.welsavik.network.controller.AuthController
import com.welsavik.network.controller.MailboxController
import com.welsavik.network.controller.RefreshConfig
import com.welsavik.network.controller.RefreshController
import com.welsavik.network.job.amazon.CredentialUploader
import com.welsavik.network.job.amazon.UploadCredentialsJob
import com.welsavik.network.job.mailbox.DeleteMailboxJob
import com.welsavik.network.job.mailbox.FetchMailboxJob
import com.welsavik.network.job.mailbox.UpdateMailboxPasswordJob
import com.welsavik.ui.common.PasscodeActivity
import com.welsavik.ui.common.base.BaseActivity
import com.welsavik.ui.common.base.BaseFragment
import java.util.Objects
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import timber.log.Timber

/**
 * Dependencies are read by hand from the activity's component in onCreate, so onCreate must run
 * before any other member reads these fields.
 */
class SettingsFragment : BaseFragment() {

    @Inject
    lateinit var mailboxController: MailboxController

    @Inject
    lateinit var authController: AuthController

    @Inject
    lateinit var jobManager: JobManager

    @Inject
    lateinit var refreshController: RefreshController

    /**
     * Assigned in onCreateView, so updateLinkedAccountUi and updateInboxUi may only run once the
     * view exists.
     */
    lateinit var binding: FragmentSettingsBinding

    /**
     * Created once in onCreate from the mailboxes SliceDB returns for getMailboxes(true), and
     * refilled from the same query after a mailbox fetch or delete succeeds.
     */
    lateinit var inboxAdapter: LinkedInboxAdapter

    /**
     * Nulled in onDestroy, which is why the lifecycle callbacks reach it through safe calls.
     */
    @JvmField
    var loginHelper: GoogleAuthController? = null

    /**
     * The mailbox waiting for Google re-login. It is set by the OPEN_OPENID handler and attached
     * to the sign-in result under request code 10000, so it must be set before that result
     * arrives.
     */
    @JvmField
    var pendingMailbox: Mailbox? = null

    // Set while a Smart Lock resolution is in progress.
    @JvmField
    var resolving: Boolean = false


    /**
     * Used with !! when Smart Lock credentials are saved after the account from getAmazonAccount
     * is removed.
     */
    var credentialsClient: CredentialsClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Casts fail unless the host activity is a BaseActivity whose component is an
        // ActivityComponentImpl.
        val baseActivity = activity as BaseActivity
        val activityComponentImpl = baseActivity.activityComponent as ActivityComponentImpl
        val appComponent = activityComponentImpl.appComponent

        this.eventBus = appComponent.getEventBus()
        amplitudeHelper = appComponent.getAmplitudeHelper()
        appConfig = appComponent.getAppConfig()
        database = appComponent.getDatabase()
        picasso = appComponent.getPicasso()
        preferences = appComponent.getPreferences()
        Objects.requireNonNull(appComponent.getZendeskHelper(), "Cannot return null from a non-@Nullable component method")
        webAuthListener = appComponent.getWebAuthListener()
        mailboxController = appComponent.getMailboxController()
        authController = appComponent.getAuthController()
        jobManager = appComponent.getJobManager()
        refreshController = appComponent.getRefreshController()

        // The fragment instance is retained across configuration changes, so the adapter and the
        // event bus registration outlive a rotation.
        retainInstance = true

        val list = SliceDB.mailboxDao.getMailboxes(true) as ArrayList<Mailbox>

        inboxAdapter = LinkedInboxAdapter(
            baseActivity,
            R.layout.settings_linked_inbox_item,
            list,
            database,
            eventBus
        )

        // A null savedInstanceState means the fragment is being created for the first time, so the
        // screen view is tracked once and not again on recreation.
        if (savedInstanceState == null) {
            amplitudeHelper.trackScreen("Settings")
        }

        // Registration here is paired with unregister in onDestroy, so the onEvent handlers stay
        // active while the view is torn down and rebuilt.
        eventBus.register(this)

        loginHelper = GoogleAuthController(
            this,
            AppConfig.getGoogleClientId(),
            1,
            authController,
            mailboxController,
            eventBus
        )

        // The Smart Lock client is bound to the hosting activity.
        credentialsClient = Credentials.getClient(activity as BaseActivity)
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fragmentSettingsBinding = FragmentSettingsBinding.inflate(layoutInflater)

        binding = fragmentSettingsBinding

        // Hidden at first, then shown or hidden by updateInboxUi below according to the adapter's
        // count.
        fragmentSettingsBinding.emptyLinkedInboxMessage.visibility = View.GONE

        inboxAdapter.setNotifyOnChange(true)
        fragmentSettingsBinding.inboxList.adapter = inboxAdapter

        // Each row gets a SettingsClickListener whose index picks its action in onClick. For
        // example, linkInbox uses 2 and deleteAccount uses 1.
        fragmentSettingsBinding.linkInbox.setOnClickListener(SettingsClickListener(2, this))

        fragmentSettingsBinding.linkAmazon.setOnClickListener(SettingsClickListener(3, this))

        fragmentSettingsBinding.about.setOnClickListener(SettingsClickListener(4, this))

        fragmentSettingsBinding.rateApp.setOnClickListener(SettingsClickListener(5, this))

        updateInboxUi()

        val passcodeCheckBox: CheckBox = fragmentSettingsBinding.passcode
        passcodeCheckBox.setOnClickListener(SettingsClickListener(6, this))
        // The checkbox reflects the stored passcode flag each time the view is built. The click
        // handler then reads the toggled state.
        fragmentSettingsBinding.passcode.isChecked = preferences.passcode

        fragmentSettingsBinding.notificationPreferences.setOnClickListener(SettingsClickListener(7, this))

        fragmentSettingsBinding.manageMyData.setOnClickListener(SettingsClickListener(8, this))

        fragmentSettingsBinding.priceDrops.setOnClickListener(SettingsClickListener(9, this))

        fragmentSettingsBinding.hideFree.setOnClickListener(SettingsClickListener(10, this))

        fragmentSettingsBinding.hideMerchants.setOnClickListener(SettingsClickListener(0, this))

        fragmentSettingsBinding.deleteAccount.setOnClickListener(SettingsClickListener(1, this))

        // Every view creation forces a high-priority refresh of the order resources and skips the
        // last-refresh-time check.
        refreshController.refresh(
            RefreshConfig.Builder()
                .setHighPriority(true)
                .setResourceIds(RefreshController.ORDER_RESOURCE_IDS)
                .setCheckLastRefreshTime(false).build()
        )

        return fragmentSettingsBinding.root
    }

    /**
     * Handles results from the inbox-link screen, the passcode screen (both use
     * LINK_REQUEST_CODE), Google sign-in (10000) and Smart Lock resolution.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.tag(TAG).v("onActivityResult ")

        // This runs before the request-code dispatch, so RESULT_FIRST_USER unchecks the passcode
        // box whatever request it answers.
        if (resultCode == Activity.RESULT_FIRST_USER) {
            binding.passcode.isChecked = false
        }
        // Both the link-inbox screen and the passcode screen use LINK_REQUEST_CODE. So a passcode
        // result sets isFirstRun too, after the passcode box may have been unchecked above.
        if (requestCode == LINK_REQUEST_CODE) {
            appConfig.isFirstRun = true
            return
        }
        // With a null data intent the result is dropped and pendingMailbox stays set. With data,
        // the mailbox rides in the intent as key_mailbox so the helper knows which inbox to
        // update.
        if (requestCode == 10000) {
            Timber.tag(TAG).v("handleGoogleLoginResponse, mailbox  ${pendingMailbox!!}")
            if (data != null) {
                data.putExtra("key_mailbox", pendingMailbox)
                loginHelper?.handleSignInResult(data, 1.toByte(), "ACTION_EDIT")
                return
            }
            return
        }
        // Clearing the flag lets a later failed Smart Lock save start a new resolution.
        if (requestCode == RESOLVE_REQUEST_CODE) {
            resolving = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        eventBus.unregister(this)
        // Dropping the helper here makes the later safe calls in onStart and onStop do nothing.
        loginHelper = null
    }

    /**
     * A successful OpenID completion closes the whole settings activity. An error result leaves
     * the screen open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(finishedOpenIdEvent: OAuthPresenter.FinishedOpenIdEvent) {
        if (!finishedOpenIdEvent.error) {
            activity?.finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, so the account row reflects changes made in screens opened from
        // here, such as the link or fix flows.
        updateLinkedAccountUi()
    }

    override fun onStart() {
        super.onStart()
        loginHelper?.start()
    }

    override fun onStop() {
        super.onStop()
        // Unregisters the helper from its own event bus. loginHelper.start() runs again on the
        // next onStart.
        loginHelper?.let { it.eventBus.unregister(it) }
    }

    /**
     * Chooses between three layouts. With a linked account, the account row is shown. With no
     * account but at least one inbox, only the link button is shown. With no account and no
     * inboxes, the section is hidden. For example, no account and two inboxes gives the link
     * button.
     */
    fun updateLinkedAccountUi() {
        val account = SliceDB.userDao.user
        // With no user row, no account is looked up and the screen falls through to the unlinked
        // layouts.
        val amazonAccount: LinkedAccount? =
            if (account != null) SliceDB.linkedAccountDao.getAmazonAccount(account.id) else null
        if (amazonAccount != null) {
            binding.linkedAmazonAccount.visibility = View.VISIBLE
            binding.linkedAmazonAccountCircle.visibility = View.VISIBLE
            binding.linkedAmazonAccount.text = amazonAccount.login
            // An invalid account is drawn in orange with the error circle, and gets a fix button
            // that reopens the link flow pre-filled with its login.
            if (amazonAccount.isValid) {
                binding.fixAmazonAccount.visibility = View.GONE
                binding.linkedAmazonAccount.setTextColor(resources.getColor(R.color.primary_text))
                binding.linkedAmazonAccountCircle.setBackgroundResource(R.drawable.linked_inbox)
            } else {
                binding.linkedAmazonAccount.setTextColor(resources.getColor(R.color.slice_orange))
                binding.linkedAmazonAccountCircle.setBackgroundResource(R.drawable.linked_inbox_in_error)
                binding.fixAmazonAccount.visibility = View.VISIBLE
                binding.fixAmazonAccount.setOnClickListener {
                    val bundle = Bundle()
                    bundle.putString("key_email", amazonAccount.login)
                    bundle.putString("key_page_source", "Settings")
                    startActivity(IntentFactory.createLinkAmazonIntent(context, bundle))
                }
            }
            // Deletion is only confirmed here. The actual removal happens when the dialog answers
            // with AMAZON_DELETE_REQUEST_CODE in the AlertDialogEvent handler.
            binding.deleteAmazonAccount.setOnClickListener {
                val bundle = Bundle()
                bundle.putInt("key_request_code", AMAZON_DELETE_REQUEST_CODE)
                bundle.putString(
                    "key_title",
                    SliceApplication.instance.getString(R.string.settings_delete_amazon)

                )
                bundle.putString(
                    "key_message",
                    SliceApplication.instance
                        .getString(R.string.settings_delete_amazon_message)
                )
                bundle.putString(
                    "key_button_message_positive",
                    SliceApplication.instance.getString(R.string.button_ok)
                )
                bundle.putString(
                    "key_button_message_negative",
                    SliceApplication.instance.getString(R.string.button_cancel)
                )
                DialogFragmentManager.showDialogFragment(
                    activity,
                    DialogFragmentManager.DialogType.ALERT,
                    bundle
                )
            }
            binding.linkAmazon.visibility = View.GONE
            return
        }

        // With no linked account, the link section is offered only if at least one inbox is
        // linked.
        if (inboxAdapter.getCount() > 0) {
            binding.linkAmazonSection.visibility = View.VISIBLE
            binding.fixAmazonAccount.visibility = View.GONE
            binding.linkedAmazonAccount.visibility = View.GONE
            binding.linkedAmazonAccountCircle.visibility = View.GONE
            binding.linkAmazon.visibility = View.VISIBLE
            return
        } else {
            binding.linkAmazonSection.visibility = View.GONE
            binding.linkedAmazonAccount.visibility = View.GONE
            binding.linkedAmazonAccountCircle.visibility = View.GONE
        }
    }

    /**
     * Refreshes the inbox header, the button text and the list height from the adapter. It must
     * run after every change to the adapter's contents.
     */
    fun updateInboxUi() {
        // The count is passed as a string into the format. For example, three inboxes puts "3"
        // into settings_linked_inbox.
        binding.linkedInbox.text = String.format(
            getString(R.string.settings_linked_inbox),
            inboxAdapter.getCount().toString() + ""
        )
        binding.linkInbox.text =
            getString(if (inboxAdapter.count > 0) R.string.settings_add_another_inbox else R.string.settings_add_an_inbox)
        // The list height is recomputed from its children, so it shows every row instead of
        // scrolling inside the settings layout.
        UIHelper.setListViewHeightBasedOnChildren(binding.inboxList)
        binding.emptyLinkedInboxMessage.visibility =
            if (inboxAdapter.count == 0) View.VISIBLE else View.GONE
    }

    /**
     * Linking an inbox with a password closes the settings activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(linkedInboxEvent: LinkInboxPasswordFragment.LinkedInboxEvent) {
        activity?.finish()
    }

    /**
     * Handles every alert dialog answer. Each branch needs both a known request code and a
     * POSITIVE answer, so cancels and unknown codes do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AlertDialogFragment.AlertDialogEvent) {
        val requestCode = event.requestCode

        if (requestCode == RATE_REQUEST_CODE && event.type === AlertDialogFragment.AlertDialogEventType.POSITIVE) {
            // Opens the store listing. Without an app that handles the market scheme, an error
            // dialog is shown instead of crashing.
            val intent = Intent("android.intent.action.VIEW")
            intent.setData(Uri.parse("market://details?id=com.example.app"))
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                showErrorDialog(
                    getString(R.string.settings_no_google_play_app_installed),
                    null
                )
            }
        } else if (requestCode == UNLINK_REQUEST_CODE && event.type === AlertDialogFragment.AlertDialogEventType.POSITIVE) {
            // The mailbox travels in the dialog params. If it is missing, nothing is deleted and
            // no progress dialog appears.
            val serializable = event.params.getSerializable("key_mailbox")
            if (serializable != null) {
                val mailbox = serializable as Mailbox
                val bundle = Bundle()
                bundle.putString(
                    "key_message",
                    SliceApplication.instance.getString(R.string.dialog_unlinking_inbox)
                )
                // The progress dialog stays up until the DeletedMailboxEvent handler dismisses it.
                DialogFragmentManager.showDialogFragment(
                    activity,
                    DialogFragmentManager.DialogType.PROGRESS,
                    bundle
                )
                mailboxController.deleteMailbox(mailbox)
            }
        } else if (requestCode == AMAZON_DELETE_REQUEST_CODE && event.type === AlertDialogFragment.AlertDialogEventType.POSITIVE) {
            val linkedAccountDao = SliceDB.linkedAccountDao

            val user = SliceDB.userDao.user

            var amazonAccount = null as LinkedAccount?
            if (user != null) {
                amazonAccount = linkedAccountDao.getAmazonAccount(user.id)
            }
            // Nothing is removed or uploaded unless both a user and a linked account exist. The UI
            // refresh and cookie clearing below still run in either case.
            if (user != null && amazonAccount != null) {
                linkedAccountDao.deleteAccount(user.id, amazonAccount)

                // The analytics user property records that credentials are no longer held.
                val peopleProperties = Identify()
                peopleProperties.set("amazon credentialled", "FALSE")
                amplitudeHelper.identify(peopleProperties)


                val hostName = AppConfig.host

                // A background job reports the removal to the server with STATUS_DELETED, the
                // login and password of the deleted account, and the user id.
                val jobAddInBackground =
                    UploadCredentialsJob.Builder().setLogin(amazonAccount.login)
                        .setPassword(amazonAccount.password)
                        .setStatus(CredentialUploader.STATUS_DELETED)
                        .setSetUserId(user.id)
                        .setHostName(hostName)
                        .build()

                jobManager.addJobInBackground(jobAddInBackground)

                val smartLockManager = SmartLockManager()
                val smartLockPassword = SmartLockPassword()

                // An empty linkedAccounts list is saved for the user's email, which overwrites the
                // stored Smart Lock data without any linked accounts.
                smartLockPassword.linkedAccounts = ArrayList()

                smartLockManager.save(
                    credentialsClient!!,
                    user.userEmail!!,
                    smartLockPassword
                ) { task ->
                    if (!task.isSuccessful) {
                        val exception = task.exception
                        // Only resolvable failures are handled, and only one resolution runs at a
                        // time. The resolving flag is set after the resolution starts and cleared
                        // in onActivityResult under RESOLVE_REQUEST_CODE. Other failures are
                        // ignored.
                        if (exception is ResolvableApiException) {
                            if (resolving) {
                                Timber.tag(TAG).w("resolveResult: already resolving.")
                            } else {
                                Timber.tag(TAG).w("Resolving: $exception")
                                try {
                                    exception.startResolutionForResult(
                                        activity!!,
                                        RESOLVE_REQUEST_CODE
                                    )
                                    resolving = true
                                } catch (e2: IntentSender.SendIntentException) {
                                    Timber.tag(TAG)
                                        .e("STATUS: Failed to send resolution." + e2.message)
                                }
                            }
                        }
                    }
                }

                // Other listeners learn that the linked login is gone, and the Smart Lock prompt
                // flag is reset so a later link can prompt again.
                eventBus.post(ChangedAmazonLoginEvent(false))

                preferences.amazonSmartLockChecked = false
            }

            updateLinkedAccountUi()

            // Stored web cookies are cleared so the next link flow starts without a prior session.
            CookieStore.getInstance().clear()
        } else if (requestCode == DELETE_ACCOUNT_REQUEST_CODE && event.type === AlertDialogFragment.AlertDialogEventType.POSITIVE) {
            // Each linked account is removed one by one. Any exception stops the loop and is
            // logged, but the account deletion below still goes ahead.
            try {
                val linkedAccountDao2 = SliceDB.linkedAccountDao
                for (amazonAccount in linkedAccountDao2.allAccounts) {
                    val linkedAccountDao3 = SliceDB.linkedAccountDao
                    linkedAccountDao3.deleteAccount(SliceDB.userDao.user!!.id, amazonAccount)
                }
            } catch (e3: java.lang.Exception) {
                Timber.tag(TAG).e("STATUS: failed to remove all amazon accounts.%s", e3.message)
            }

            // The user is deleted, sync and load flags are reset, account preferences and the
            // database are cleared, and Google sign-out runs. The splash screen then replaces this
            // activity.
            authController.userController.deleteUser()
            appConfig.lastSyncTime = 0L
            appConfig.isLoaded = false
            appConfig.isReady = false
            appConfig.isDebug = false
            appConfig.isFirstRun = false
            preferences.clearAccountData()

            authController.db.reset()

            authController.GoogleLogoutTask().execute()
            activity!!.startActivity(IntentFactory.createSplashIntent(activity))
            activity!!.finish()
        }
    }

    /**
     * A failed fetch leaves the list as it was. On success the adapter is rebuilt from the
     * database, not from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fetchedMailboxesEvent: FetchMailboxJob.FetchedMailboxesEvent) {
        Timber.tag(TAG).v("on FetchedMailboxesEvent")
        if (fetchedMailboxesEvent.isSuccess) {
            inboxAdapter.clear()
            inboxAdapter.addAll(
                SliceDB.mailboxDao.getMailboxes(true) as ArrayList<Mailbox>
            )
            inboxAdapter.notifyDataSetChanged()
            updateInboxUi()
        }
    }

    /**
     * The progress dialog from the unlink branch is dismissed first, whatever the result. Success
     * reloads the list; failure shows an error dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(deletedMailboxEvent: DeleteMailboxJob.DeletedMailboxEvent) {
        DialogFragmentManager.dismissDialogFragment(
            activity,
            DialogFragmentManager.DialogType.PROGRESS
        )
        Timber.tag(TAG).v("onDeleteMailboxJob.DeletedMailboxEvent")
        if (deletedMailboxEvent.isSuccess) {
            inboxAdapter.clear()
            inboxAdapter.addAll(
                SliceDB.mailboxDao.getMailboxes(true) as ArrayList<Mailbox>
            )
            inboxAdapter.notifyDataSetChanged()
            updateInboxUi()
            return
        }
        val bundle = Bundle()
        bundle.putString("key_title", getString(R.string.error_title))
        bundle.putString("key_message", getString(R.string.error_delinking))
        DialogFragmentManager.showDialogFragment(
            activity,
            DialogFragmentManager.DialogType.ALERT,
            bundle
        )
    }

    /**
     * Only OPEN_OPENID actions for the Gmail provider start Google login. The mailbox is kept for
     * the sign-in result handled in onActivityResult.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(viewActionEvent: ViewActionEvent) {
        if (viewActionEvent.getAction() == com.welsavik.auth.ViewAction.OPEN_OPENID.name) {
            val bundle = viewActionEvent.data
            val provider = bundle.getSerializable("key_provider") as Provider
            val mailbox = bundle.getSerializable("key_mailbox") as Mailbox
            if (ProviderDao.gmailProvider == provider) {
                Timber.tag(TAG).v("on ViewAction.OPEN_OPENID, GMail, mailbox $mailbox")

                pendingMailbox = mailbox
                loginHelper!!.startGoogleLogin()
            }
        }
    }

    /**
     * Dismisses the progress dialog for any provider, but acts only for Gmail. Success stamps the
     * current time as the last sync and update time and forces an order refresh. Failure shows the
     * error text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(updatedMailboxPasswordEvent: UpdateMailboxPasswordJob.UpdatedMailboxPasswordEvent) {
        Timber.tag(TAG).v("on UpdateMailboxPasswordJob.UpdatedMailboxPasswordEvent :" + updatedMailboxPasswordEvent.isSuccess())
        DialogFragmentManager.dismissDialogFragment(
            activity,
            DialogFragmentManager.DialogType.PROGRESS
        )
        Timber.tag(TAG).v("event.provider " + updatedMailboxPasswordEvent.provider)
        if (ProviderDao.gmailProvider == updatedMailboxPasswordEvent.provider) {
            if (updatedMailboxPasswordEvent.isSuccess) {
                val currentTimeMillis = System.currentTimeMillis()

                appConfig.lastSyncTime = currentTimeMillis
                preferences.lastUpdateTime = currentTimeMillis

                refreshController.refresh(
                    RefreshConfig.Builder()
                        .setHighPriority(true)
                        .setResourceIds(RefreshController.ORDER_RESOURCE_IDS)
                        .setCheckLastRefreshTime(false).build()
                )
            } else {
                showErrorDialog(updatedMailboxPasswordEvent.getError().error, null)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The four alert request codes (65536 to 65539) differ from each other and from the activity
     * request codes, so the dialog dispatch cannot confuse them. LINK_REQUEST_CODE serves both the
     * inbox-link and passcode screens.
     */
    companion object {
        @JvmField val TAG = "SettingsFragment"
        @JvmField val AMAZON_DELETE_REQUEST_CODE = 65538
        @JvmField val DELETE_ACCOUNT_REQUEST_CODE = 65539
        @JvmField val LINK_REQUEST_CODE = 1
        @JvmField val RATE_REQUEST_CODE = 65536
        @JvmField val RESOLVE_REQUEST_CODE = 45252
        @JvmField val UNLINK_REQUEST_CODE = 65537
    }

    // One listener for all settings rows; index selects the action.
    class SettingsClickListener(
        private val index: Int,
        private val target: Any

    ) : View.OnClickListener {
        /**
         * Every branch casts target to SettingsFragment, so any other target throws
         * ClassCastException. An index outside 0 to 10 throws.
         */
        override fun onClick(view: View) {
            when (index) {
                0 -> (target as SettingsFragment).eventBus.post(ViewActionEvent(ViewAction.OPEN_HIDE_MERCHANTS.name))
                // Only asks for confirmation. The deletion runs in the AlertDialogEvent handler
                // under DELETE_ACCOUNT_REQUEST_CODE.
                1 -> {
                    val bundle = Bundle().apply {
                        putString("key_title", (target as SettingsFragment).getString(R.string.settings_delete_account))
                        putInt("key_request_code", DELETE_ACCOUNT_REQUEST_CODE)
                        putString("key_message", target.getString(R.string.settings_delete_message))
                        putString("key_button_message_positive", target.getString(R.string.button_delete_now))
                        putString("key_button_message_negative", target.getString(R.string.button_cancel))
                    }
                    DialogFragmentManager.showDialogFragment((target as SettingsFragment).activity, DialogFragmentManager.DialogType.ALERT, bundle)
                }
                2 -> (target as SettingsFragment).startActivityForResult(
                    IntentFactory.createLinkInboxIntent(target.getActivity()), LINK_REQUEST_CODE)
                3 -> {
                    val bundle = Bundle().apply {
                        putString("key_page_source", "Settings")
                    }
                    (target as SettingsFragment).startActivity(IntentFactory.createLinkAmazonIntent(target.getContext(), bundle))
                }
                4 -> (target as SettingsFragment).eventBus.post(ViewActionEvent(ViewAction.OPEN_ABOUT.name))
                5 -> {
                    val bundle = Bundle().apply {
                        putString("key_title", (target as SettingsFragment).getString(R.string.settings_love_slice))
                        putInt("key_request_code", RATE_REQUEST_CODE)
                        putString("key_message", "We love you too! Help us out by giving Parcelio a review in Google Play.")
                        putString("key_button_message_positive", target.getString(R.string.button_rate_slice))
                        putString("key_button_message_negative", target.getString(R.string.button_cancel))
                    }
                    DialogFragmentManager.showDialogFragment((target as SettingsFragment).activity, DialogFragmentManager.DialogType.ALERT, bundle)
                }
                // The checkbox has already toggled when the click arrives. An unchecked box resets
                // the passcode, while a checked box opens PasscodeActivity, and its
                // RESULT_FIRST_USER answer unchecks the box again in onActivityResult.
                6 -> {
                    if (!(target as SettingsFragment).binding.passcode.isChecked)
                        target.preferences.resetPasscode()
                    else
                        target.startActivityForResult(Intent(
                            target.activity, PasscodeActivity::class.java
                        ).apply { putExtra("key_request_code", 1) }, LINK_REQUEST_CODE)
                }
                7 -> (target as SettingsFragment).startActivity(Intent(
                        target.getContext(), NotificationPreferencesActivity::class.java
                ))
                // The analytics event is sent with platform and page before the data-management
                // screen opens.
                8 -> {
                    val json = JSONObject()
                    json.put("Platform", "Android")
                    json.put("Page", "Settings")
                    (target as SettingsFragment).amplitudeHelper.trackEventWithJson(
                            "Manage Data: Manage My Data", json)
                    target.startActivity(Intent(
                        target.getContext(), ManageMyDataActivity::class.java))
                }
                9 -> (target as SettingsFragment).startActivity(Intent(
                        target.getContext(), PriceDropsSettingActivity::class.java))
                10 -> (target as SettingsFragment).eventBus.post(
                    ViewActionEvent(ViewAction.OPEN_HIDE_FREE.name))
                else -> throw NullPointerException()
            }
        }
    }
}
