/*
 * Shows a prompt without a title bar that asks the user to link the retailer account, and tracks
 * its view, accept and dismiss as analytics events. Each button closes the dialog first and then
 * calls one method of the listener given to the constructor, so the caller decides what agreeing
 * or declining leads to.
 */
package app.amazon.link.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.databinding.DataBindingUtil;

import app.amazon.databinding.LinkAmazonDialogBinding;
import app.injection.ComponentHolder;

import com.welsavik.amazon.R;

import javax.inject.Inject;

/**
 * Invites the user to link a retailer account. The listener hears whether the user agreed or
 * closed the invitation.
 */
public class LinkAmazonDialog extends Dialog {

    @Inject
    public ComponentHolder.DependencyProvider analyticsProvider;

    /**
     * Both buttons call this listener, so it must be non-null.
     */
    public final RefundDecisionListener listener;

    public LinkAmazonDialog(Context context, RefundDecisionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before the view event and the button listeners, which all use
        // analyticsProvider.
        ComponentHolder.getComponent().inject(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinkAmazonDialogBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                R.layout.dialog_link_amazon, null, false);
        View root = binding.getRoot();
        setContentView(root);
        analyticsProvider.getAmplitudeHelper().trackEvent("Link Amazon Prompt Viewed");
        root.findViewById(R.id.link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsProvider.getAmplitudeHelper().trackEvent("Link Amazon Prompt Accepted");
                // The dialog is closed before the listener runs, so whatever the listener shows
                // next appears with this prompt already gone.
                dismiss();
                listener.onLinkConfirmed();
            }
        });
        root.findViewById(R.id.noThanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsProvider.getAmplitudeHelper().trackEvent("Link Amazon Prompt Dismissed");
                dismiss();
                // Only the No thanks button reaches onDismissed; closing the dialog by back or by
                // touching outside calls neither listener method.
                listener.onDismissed();
            }
        });
    }

    /**
     * Its methods run on the UI thread from the button listeners, after the dialog has been
     * dismissed.
     */
    public interface RefundDecisionListener {
        void onLinkConfirmed();

        void onDismissed();
    }
}
