/*
 * Holds the shared parts of the shipment list fragments: a ShipmentsAdapter and the BaseListView
 * operations, each of which passes straight to that adapter. onCreate asks the host activity's
 * component to inject this fragment. setupTipView builds the support tip and an email shortcut
 * carrying device details, and showDeletedSnackbar offers an undo after a delete. The two nested
 * classes are marker events posted when a list is shown empty or non-empty.
 */
package com.welsavik.ui.shipment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.di3.ActivityComponentImpl;
import app.shipments.ShipmentsAdapter;

import com.google.android.material.snackbar.Snackbar;
import com.welsavik.R;
import com.welsavik.SliceApplication;
import com.welsavik.common.model.Shipment;
import com.welsavik.common.ui.BaseListView;
import com.welsavik.common.ui.utils.BaseIntentFactory;
import com.welsavik.common.ui.widget.NoUnderlineURLSpan;
import com.welsavik.common.utils.Encryptor;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;

import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public abstract class BaseShipmentsFragment extends BaseFragment implements BaseListView<Shipment> {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Backs every list operation below; the subclasses assign it again in their own onCreate after
     * this class's onCreate has run.
     */
    @Inject
    public ShipmentsAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.tag("BaseShipmentsFragment").v("onCreate");
        ActivityComponentImpl component = ((BaseActivity) getActivity()).activityComponent;
        component.injectFragment(this);
    }


    @Override
    public void add(final int position, Shipment item) {
        adapter.add(position, item);
    }

    @Override
    public void addAll(List<Shipment> items) {
        adapter.addAll(items);
    }

    @Override
    public int getPosition(Shipment item) {
        return adapter.getPosition(item);
    }

    @Override
    public int getSize() {
        return adapter.getItemCount();
    }

    @Override
    public void remove(final int position) {
        adapter.remove(position);
    }

    @Override
    public void remove(Shipment item) {
        adapter.remove(item);
    }

    /**
     * Writes the tip text, a space, then the support label carrying a link span in the link
     * colour; SPAN_INCLUSIVE_EXCLUSIVE covers the whole label. The click listener sits on the
     * whole TextView, so a tap anywhere on it builds a support email.
     */
    public void setupTipView(TextView tipView) {
        SpannableString missingShipmentTip = new SpannableString(getString(R.string.missing_shipment_tip));
        tipView.setText(missingShipmentTip);
        tipView.append(" ");
        String supportEmail = getString(R.string.contact_support);
        SpannableString supportSpan = new SpannableString(supportEmail);
        supportSpan.setSpan(new NoUnderlineURLSpan("mailto:support@help.example", getResources().getColor(R.color.link)), 0, supportEmail.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tipView.append(supportSpan);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String encryptedUserId = "";
                String encryptedGcmId = "";

                // The getGcmToken value is encrypted first, so if the request token step throws,
                // encryptedGcmId keeps its result and encryptedUserId stays empty; both stay empty
                // if the first step throws.
                try {
                    encryptedGcmId = Encryptor.rsaEncrypt(appConfig.publicKey, preferences.getGcmToken(), Base64.NO_WRAP);
                    encryptedUserId = Encryptor.rsaEncrypt(appConfig.publicKey, preferences.getRequestToken(), Base64.NO_WRAP);
                } catch (Exception e) {
                    // keep the values that were set so far
                }

                // The leading blank lines leave room above the separator; the block then adds user
                // id, device model, SDK level, app version and the two encrypted values, with rt
                // holding the encrypted request token.
                String phoneInfo = "\n\n\n\n\n============================\ntechnical details";
                phoneInfo += "\nuser:" + preferences.getUserId();
                phoneInfo += "\nmodel:" + Build.MANUFACTURER + " " + Build.MODEL;
                phoneInfo += "\nsdk version:" + Build.VERSION.SDK_INT;
                phoneInfo += "\napk version:" + SliceApplication.instance.getAppVersionCodeOnDevice();
                phoneInfo += "\n\nrt:" + encryptedUserId + "\ngcmId:" + encryptedGcmId;

                Intent i = BaseIntentFactory.createEmailIntent(getString(R.string.support_email), null, phoneInfo, getString(R.string.send_email_chooser_title));
                startActivity(i);
            }
        });
    }

    /**
     * Shows a long snackbar on the given container; listener receives the snackbar callbacks and
     * onClickListener runs when the undo action is tapped.
     */
    public void showDeletedSnackbar(final View container, Snackbar.Callback listener, View.OnClickListener onClickListener) {
        // Create snackbar with message and undo button
        final Snackbar snackbar = Snackbar.make(container, getString(R.string.your_shipment_been_deleted), Snackbar.LENGTH_LONG);
        snackbar.setCallback(listener);
        snackbar.setAction(getString(R.string.undo), onClickListener);
        snackbar.show();
    }

    /**
     * Carries no data; showContent posts it when the adapter has no items.
     */
    public static class ShownEmptyShipmentsListEvent {
        public ShownEmptyShipmentsListEvent() {
        }
    }

    /**
     * Posted by showContent when the adapter holds at least one item.
     */
    public static class ShownNonEmptyShipmentsListEvent {
        public ShownNonEmptyShipmentsListEvent() {
        }
    }
}
