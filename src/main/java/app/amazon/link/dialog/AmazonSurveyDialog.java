/*
 * Shows the skip-sign-in survey as a dialog without a title bar. Submit sends one "Amazon Skip
 * Survey" analytics event with a Reason property and then closes the dialog. "No thanks" closes it
 * without sending anything.
 */
package app.amazon.link.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.databinding.DataBindingUtil;

import app.amazon.databinding.SkipAmazonSurveyDialogBinding;
import app.injection.ComponentHolder;

import com.welsavik.amazon.R;
import com.welsavik.external.AmplitudeHelper;

import javax.inject.Inject;

/**
 * Asks why the retailer sign-in was skipped and sends the picked reason (or the typed one for
 * "Other") to analytics.
 */
public class AmazonSurveyDialog extends Dialog {

    @Inject
    public ComponentHolder.DependencyProvider analyticsProvider;

    public AmazonSurveyDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection fills analyticsProvider, which the Submit listener reads, so it must run
        // before any click can arrive.
        ComponentHolder.getComponent().inject(this);
        // The window feature has to be requested before setContentView below, or Android rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no parent and not attached; setContentView then hands the root to the
        // dialog's window.
        SkipAmazonSurveyDialogBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                R.layout.dialog_skip_amazon_survey, null, false);
        final View root = binding.getRoot();
        setContentView(root);
        root.findViewById(R.id.noThanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioGroup reasons = root.findViewById(R.id.reason);
                // Returns -1 when no reason is picked, which leaves reason null.
                int checked = reasons.getCheckedRadioButtonId();
                String reason = null;
                // For Other the typed text is sent after trimming, so an empty box gives an empty
                // string rather than null.
                if (checked == R.id.other) {
                    reason = ((EditText) root.findViewById(R.id.otherRea)).getText().toString().trim();
                } else if (checked != -1) {
                    // Any other picked button sends its own label as the reason.
                    reason = ((RadioButton) root.findViewById(checked)).getText().toString();
                }
                AmplitudeHelper.EventProperties properties = new AmplitudeHelper.EventProperties();
                // The event is sent even when reason is null, so a submit with nothing picked is
                // still counted.
                properties.set("Reason", reason);
                analyticsProvider.getAmplitudeHelper().trackEventWithProperties("Amazon Skip Survey", properties);
                dismiss();
            }
        });
    }
}
