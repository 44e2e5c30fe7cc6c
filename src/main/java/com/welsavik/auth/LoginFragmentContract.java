/*
 * Declares empty Presenter and View interfaces nested under one login contract.
 */
package com.welsavik.auth;

public interface LoginFragmentContract {

    interface Presenter {
    }

    interface View {
    }
}
