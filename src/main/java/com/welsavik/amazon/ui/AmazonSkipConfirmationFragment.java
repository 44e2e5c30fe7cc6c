package com.welsavik.amazon.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.amazon.link.dialog.AmazonSurveyDialog;
import app.injection.ComponentHolder;

import com.welsavik.amazon.R;
import com.welsavik.amazon.databinding.FragmentAmazonSkipConfirmationBinding;
import com.welsavik.common.ui.event.ViewActionEvent;

import javax.inject.Inject;

/**
 * Asks once more before the retailer sign-in is skipped. Linking goes back to the sign-in form with
 * the arguments it was opened with (they hold SKIP_ONCE, so a second skip there is final).
 */
public class AmazonSkipConfirmationFragment extends Fragment {

    @Inject
    public ComponentHolder.DependencyProvider dpProvider;

    public FragmentAmazonSkipConfirmationBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComponentHolder.getComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_amazon_skip_confirmation, container, false);
        binding.linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
                dpProvider.getEventBus().post(new ViewActionEvent(ViewAction.OPEN_AMAZON_LOGIN.name(), data));
            }
        });
        binding.skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the skip survey asks why; once it is answered or declined the sign-in is skipped
                AmazonSurveyDialog survey = new AmazonSurveyDialog(requireActivity());
                survey.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dpProvider.getEventBus().post(new ViewActionEvent(ViewAction.SKIP_AMAZON_LOGIN.name()));
                    }
                });
                survey.show();
            }
        });
        return binding.getRoot();
    }
}
