/*
 * Starts an OpenID login for Yahoo, Outlook or AOL. If no email is known, it offers the device's
 * matching accounts in a picker with an extra "others" entry. The chosen or given email is packed
 * with the action and the provider into a Bundle for the LoginCallback. As an EventBus subscriber,
 * it also turns a successful FinishedOpenIdEvent into a LoggedInEvent of type OPENID.
 */
package app.auth.link;

import timber.log.Timber;
import android.app.AlertDialog;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.welsavik.auth.OAuthPresenter;
import com.welsavik.auth.R;
import com.welsavik.common.model.MailProvider;
import com.welsavik.common.model.Provider;
import com.welsavik.common.utils.Utilities;
import com.welsavik.database.dao.ProviderDao;
import com.welsavik.network.controller.AbstractAuthController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OpenIdLoginController {
    public Fragment fragment;
    public LoginCallback callback;
    public EventBus eventBus;

    public OpenIdLoginController(Fragment fragment, LoginCallback callback, EventBus eventBus) {
        this.fragment = fragment;
        this.callback = callback;
        this.eventBus = eventBus;
    }

    public void chooseAccount(MailProvider provider, String action, String email) {
        if (email == null) {
            // Only the keys of the returned map are used, as the account emails.
            HashMap accountsMap = Utilities.getGoogleYahooEmailAccountList(fragment.getActivity(), provider, Collections.EMPTY_LIST);
            ArrayList<String> accountList = new ArrayList<String>(accountsMap.keySet());
            // With no matching accounts the picker is skipped and login starts with a null email.
            if (accountList.size() > 0) {
                // The accounts are sorted alphabetically before the "others" entry is appended, so
                // that entry is always last.
                Collections.sort(accountList);
                accountList.add(fragment.getString(R.string.signup_others));
                String[] accountOptions = accountList.toArray(new String[0]);
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                builder.setTitle(fragment.getString(R.string.signup_select_an_email));
                // MailProviderPickListener receives the same options array, so a tapped index maps
                // to these strings.
                builder.setItems(accountOptions, new MailProviderPickListener(this, provider, action, accountOptions));

                AlertDialog listDialog = builder.create();
                listDialog.show();
            } else {
                startOpenIdLogin(provider, action, null);
            }
        } else {
            startOpenIdLogin(provider, action, email);
        }
    }

    public void startOpenIdLogin(MailProvider mailProvider, String action, String selectedEmail) {
        Bundle arg = new Bundle();
        arg.putString("key_action", action);
        // key_email may be null, which means no account was chosen.
        arg.putString("key_email", selectedEmail);
        Provider provider = null;
        if (mailProvider == MailProvider.YAHOO) {
            provider = ProviderDao.yahooProvider;
        } else if (mailProvider == MailProvider.OUTLOOK) {
            provider = ProviderDao.outlookProvider;
        } else if (mailProvider == MailProvider.AOL) {
            provider = ProviderDao.aolProvider;
        }
        // Any MailProvider other than the three mapped ones leaves provider null. The attempt is
        // then only logged and the callback is never called.
        if (provider != null) {
            arg.putSerializable("key_provider", provider);
            callback.handleLoginBundle(arg);
        } else {
            Timber.tag("OpenIdController").e("null provider, mailProvider is " + mailProvider.getValue());
        }
    }

    /**
     * Delivered on the main thread, and only while this object is registered with an EventBus.
     * Error events are dropped without posting anything.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(OAuthPresenter.FinishedOpenIdEvent event) {
        if (!event.error) {
            eventBus.post(new AbstractAuthController.LoggedInEvent(AbstractAuthController.LoggedInEvent.Type.OPENID, true, null, event.newUser));
        }
    }

    public interface LoginCallback {
        void handleLoginBundle(Bundle loginBundle);
    }
}
