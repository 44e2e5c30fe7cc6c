/*
 * Reads and writes a user's linked accounts through the DAO factory, keyed by the user id from
 * Preferences. copyToDatabase copies accounts from a SmartLockPassword into the database only for
 * a known user who has no linked accounts yet. loadLinkedAccounts builds a fresh list from one DAO
 * lookup. The CredentialsClient is created once from the activity at construction.
 */
package app.shipments;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.welsavik.SliceAppConfig;
import com.welsavik.common.model.LinkedAccount;
import com.welsavik.common.utils.SmartLockPassword;
import com.welsavik.database.DaoFactory;
import com.welsavik.utils.Preferences;

import app.dao.LinkedAccountDao;

import java.util.ArrayList;
import java.util.List;

public class SmartLockLoader {

    public AppCompatActivity activity;
    public DaoFactory daoFactory;
    public Preferences preferences;
    public SliceAppConfig appConfig;
    public boolean smartLockCopied = false;

    public final CredentialsClient credentialsClient;

    public SmartLockLoader(AppCompatActivity activity,
                           DaoFactory daoFactory,
                           Preferences preferences,
                           SliceAppConfig appConfig) {
        this.activity = activity;
        this.daoFactory = daoFactory;
        this.preferences = preferences;
        this.appConfig = appConfig;
        credentialsClient = Credentials.getClient(activity);
    }

    public final void copyToDatabase(SmartLockPassword password, List<LinkedAccount> currentAccounts) {

        timber.log.Timber.tag("SmartLockLoader").v("copyFromSmartLockToDB ");

        String sliceUserId = preferences.getUserId();

        // Copying happens only when a user id is stored, the caller's current list is empty and
        // the password has accounts, so existing accounts are never merged with or overwritten
        // from the password.
        if (sliceUserId != null
                && currentAccounts.isEmpty()
                && !password.getLinkedAccounts().isEmpty()) {
            for (LinkedAccount linkedAccount : password.getLinkedAccounts()) {
                // Each account is saved under the current user id in the password's list order.
                daoFactory.getLinkedAccountDao().saveAccount(sliceUserId, linkedAccount);
            }
        }

    }

    /**
     * Returns a new list with at most one entry: the account LinkedAccountDao returns for the
     * current user, or nothing when no user id is stored or the lookup yields null.
     */
    public final List<LinkedAccount> loadLinkedAccounts() {

        ArrayList<LinkedAccount> linkedAccounts = new ArrayList<>();

        LinkedAccountDao accountDao = daoFactory.getLinkedAccountDao();

        LinkedAccount amazonAccount;

        String userId = preferences.getUserId();
        if (userId != null) {

            amazonAccount = accountDao.getAmazonAccount(userId);
            if (amazonAccount != null) {
                linkedAccounts.add(amazonAccount);
            }

        }

        return linkedAccounts;
    }

}
