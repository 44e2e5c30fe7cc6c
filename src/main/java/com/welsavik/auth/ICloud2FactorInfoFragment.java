/*
 * Shows an information screen of three numbered steps, styling its text with two fonts loaded from
 * assets. The continue button posts a ViewActionEvent on the default EventBus that asks for
 * OPEN_LINK_INBOX_PASSWORD, carrying the email and provider taken from the fragment arguments. The
 * other button pops the back stack. The arguments must hold key_provider and key_email.
 */
package com.welsavik.auth;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welsavik.common.model.Provider;
import com.welsavik.common.ui.event.ViewActionEvent;
import com.welsavik.common.ui.utils.UIHelper;

import org.greenrobot.eventbus.EventBus;

public class ICloud2FactorInfoFragment extends Fragment {
    public String email;
    public Button continueButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured as final by the continue listener, so every click sends the provider read here.
        final Provider provider = (Provider) getArguments().getSerializable("key_provider");
        View view = inflater.inflate(R.layout.fragment_link_icloud_2_factor, container, false);
        ((TextView) view.findViewById(R.id.text1)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Aspira-Light.otf"));
        // A single medium typeface is created here and shared by the six number and step labels.
        Typeface bT = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Aspira-Medium.otf");
        ((TextView) view.findViewById(R.id.number_1)).setTypeface(bT);
        ((TextView) view.findViewById(R.id.step_1)).setTypeface(bT);
        ((TextView) view.findViewById(R.id.number_2)).setTypeface(bT);
        ((TextView) view.findViewById(R.id.step_2)).setTypeface(bT);
        ((TextView) view.findViewById(R.id.number_3)).setTypeface(bT);
        ((TextView) view.findViewById(R.id.step_3)).setTypeface(bT);
        this.continueButton = (Button) view.findViewById(R.id.button);
        this.continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("key_action", "ACTION_LINK");
                // The field is read at click time, not when the listener is made, so it sees the
                // email assigned at the end of onCreateView.
                args.putString("key_email", ICloud2FactorInfoFragment.this.email);
                args.putBoolean("key_icloud_password_created", true);
                args.putSerializable("key_provider", provider);
                EventBus.getDefault().post(new ViewActionEvent(ViewAction.OPEN_LINK_INBOX_PASSWORD.name(), args));
            }
        });
        view.findViewById(R.id.no_2_factor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops only when there is an entry, so with an empty back stack the click does
                // nothing.
                if (ICloud2FactorInfoFragment.this.getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    ICloud2FactorInfoFragment.this.getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
        this.email = getArguments().getString("key_email");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // continueButton is set in onCreateView, which runs before onResume, so the field is not
        // null here.
        UIHelper.hideKeyboard(getActivity(), this.continueButton.getWindowToken());
    }
}
