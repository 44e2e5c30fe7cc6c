/*
 * Opens the Zendesk support screen for an optional user. It first sets an anonymous identity,
 * built from the user's derived name and email, on the shared Zendesk config. It then shows a
 * SupportActivity whose contact form supplies device details and the subject held in
 * requestSubject. Errors from either step are caught, so the caller never sees an exception.
 */
package app.crashreport;

import timber.log.Timber;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.zendesk.sdk.feedback.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.support.SupportActivity;

public class ZendeskHelper
{
    /**
     * Immutable user details read by resolveName and by the contact form's additional info.
     */
    public static class ZendeskUser
    {
        public final int appVersion;
        public final String email;
        public final String gcmId;
        public final String name;

        public ZendeskUser(String name, String phone, String email, String gcmId, String accessToken, int appVersion) {
            this.name = name;
            this.email = email;
            this.gcmId = gcmId;
            this.appVersion = appVersion;
        }
    }

    public static ZendeskHelper instance;

    /**
     * Subject handed to the contact form; it is null unless a caller assigns it.
     */
    public String requestSubject;

    public final String resolveName(ZendeskUser user) {
        String result = "";
        Timber.tag("ZendeskHelper").v("email " + user.email);
        if (!TextUtils.isEmpty(user.email)) {
            int indexOfAt = user.email.indexOf('@');
            if (indexOfAt > 0) {
                result = user.email.substring(0, indexOfAt);
            }
        }
        if (TextUtils.isEmpty(result)) {
            result = user.name;
        }
        Timber.tag("ZendeskHelper").v("name " + result);
        return result;
    }

    /**
     * When user is null, no identity is set, but the support screen still opens and its additional
     * info is empty.
     */
    public void showSupportActivity(Activity context, final ZendeskUser user) {
        if (user != null) {
            // Identity errors are printed and swallowed, so showing the screen is still attempted.
            try {
                Identity identity = new AnonymousIdentity.Builder()
                        .withNameIdentifier(resolveName(user))
                        .withEmailIdentifier(user.email)
                        .build();
                ZendeskConfig.INSTANCE.setIdentity(identity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            new SupportActivity.Builder().withContactConfiguration(new BaseZendeskFeedbackConfiguration() {
                @Override
                public String getAdditionalInfo() {
                    String additionalInfo = "";
                    if (user != null) {
                        // Example: appVersion 42 yields lines for manufacturer and model, the SDK
                        // level, "apk version:42", then a blank line and the gcmId.
                        additionalInfo = "technical details" + "\nmodel:" + Build.MANUFACTURER + " " + Build.MODEL + "\nsdk version:" + Build.VERSION.SDK_INT + "\napk version:" + user.appVersion + "\n\ngcmId:" + user.gcmId;
                    }
                    return additionalInfo;
                }

                @Override
                public String getRequestSubject() {
                    // Reads the outer helper's field each time it is called, instead of copying
                    // the value when the builder is made.
                    return ZendeskHelper.this.requestSubject;
                }
            }).show(context);
        } catch (Exception e) {
            // Any failure while building or showing the screen is logged rather than thrown.
            Timber.tag("ZendeskHelper").e(e, "could not show support activity");
        }
    }
}
