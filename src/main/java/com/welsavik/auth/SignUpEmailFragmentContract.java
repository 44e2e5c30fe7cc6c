package com.welsavik.auth;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Groups the View interface the email sign-up presenter calls, an empty Presenter marker, and the
 * four sign-up button choices.
 */
public interface SignUpEmailFragmentContract {

    interface View {

        Fragment getFragment();

        FragmentActivity getActivity();
    }


    interface Presenter {
    }


    enum SignUpButton {
        Google,
        Yahoo,
        Outlook,
        CreateAccount
    }

}
