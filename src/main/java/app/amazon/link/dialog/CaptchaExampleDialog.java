/*
 * Shows a help dialog without a title bar on how to type a captcha. It records an "Amazon Captcha
 * Example Viewed" event when its content is built and closes on the "Got it" button.
 */
package app.amazon.link.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.databinding.DataBindingUtil;

import app.amazon.databinding.CaptchaExampleDialogBinding;
import app.injection.ComponentHolder;

import com.welsavik.amazon.R;

import javax.inject.Inject;

/**
 * Explains how to type a captcha; "Got it" closes it.
 */
public class CaptchaExampleDialog extends Dialog {

    @Inject
    public ComponentHolder.DependencyProvider analyticsProvider;

    public CaptchaExampleDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before the tracking call below, which reads the injected
        // analyticsProvider.
        ComponentHolder.getComponent().inject(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CaptchaExampleDialogBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                R.layout.dialog_captcha_example, null, false);
        View root = binding.getRoot();
        setContentView(root);
        // Sent from onCreate, so once per dialog instance on its first show, not on every later
        // show.
        analyticsProvider.getAmplitudeHelper().trackEvent("Amazon Captcha Example Viewed");
        root.findViewById(R.id.gotIt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
