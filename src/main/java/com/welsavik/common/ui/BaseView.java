package com.welsavik.common.ui;

/**
 * Base Interface for view implemented by all MVP views.
 */

public interface BaseView {

    /**
     * These are the three display states a presenter switches its view between.
     */
    void showLoading();

    void showContent();

    void showError(Throwable error);

}
