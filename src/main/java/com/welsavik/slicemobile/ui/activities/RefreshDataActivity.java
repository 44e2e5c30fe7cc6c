/*
 * Base for screens that refresh account data from the server and show progress. refreshData uses
 * the last refresh time to choose between a full fetch of orders or the user and a lighter stats
 * sync. refreshIfNeeded guards it by login state, a running orders request and connectivity.
 * updateProgressView and updateRefreshState mirror the shared refresh status from dataStore in a
 * BootstrapProgressView. progressBar and progressView are used without null checks, so they must
 * be set before these methods run.
 */
package com.welsavik.slicemobile.ui.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SessionManager;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.core.SyncManager;
import com.welsavik.slicemobile.ui.views.BootstrapProgressView;
import com.welsavik.slicemobile.utils.AccountUtils;
import com.welsavik.slicemobile.utils.Logger;
import com.welsavik.slicemobile.utils.NetworkUtils;
import com.welsavik.slicemobile.utils.RequestState;
import com.welsavik.slicemobile.utils.RequestType;
import com.welsavik.slicemobile.utils.TimeUtils;

public abstract class RefreshDataActivity extends FragmentActivityWithAnalytics {
    private static int pendingRefreshes;
    protected ProgressBar progressBar;
    BootstrapProgressView progressView;

    static {
        pendingRefreshes = 0;
    }

    protected static void requestOrders() {
        SyncManager.fetchOrders();
    }

    protected static void requestStats() {
        SyncManager.startStats();
    }

    /**
     * manualFlag forces a fetch even when isRefreshDue says no, and orderFlag picks orders over
     * the user. When the full refresh is not due, a second isRefreshDue check with true can still
     * start a stats sync. If neither is due, nothing happens.
     */
    protected final void refreshData(boolean manualFlag, boolean orderFlag) {
        Logger logger = SliceApplication.logger;
        logger.log("Slice Refresh", "refresh data, force:" + manualFlag);
        if (TimeUtils.isRefreshDue(SliceApplication.logoutHelper.getLastRefresh(), false) || manualFlag) {
            if (orderFlag) {
                Logger logger2 = SliceApplication.logger;
                logger2.log("Slice Refresh", "refresh data, get order");
                SyncManager.fetchOrders();
            } else {
                Logger logger3 = SliceApplication.logger;
                logger3.log("Slice Refresh", "refresh data, get user");
                SessionManager.fetchUser();
            }
            showLoading();
            // Only automatic refreshes call onRefreshStarted on the shared refresh status; a
            // manual refresh leaves that status as it was.
            if (!manualFlag) {
                SliceApplication.dataStore.getRefreshStatus().onRefreshStarted();
            }
        } else if (TimeUtils.isRefreshDue(SliceApplication.logoutHelper.getLastRefresh(), true)) {
            Logger logger4 = SliceApplication.logger;
            logger4.log("Slice Refresh", "refresh data, start stat");
            SyncManager.startStats();
            showBusy();
        }
    }

    protected void showLoading() {
        setLoadingVisible(true);
    }

    /**
     * true only shows the progress bar (0 is View.VISIBLE). false hides it (8 is View.GONE) and
     * also dismisses dialog 0, the loading dialog built in onCreateDialog.
     */
    protected void setLoadingVisible(boolean visible) {
        if (visible) {
            this.progressBar.setVisibility(0);
            return;
        }
        this.progressBar.setVisibility(8);
        // dismissDialog throws when dialog 0 was never shown, so the exception is swallowed and
        // hiding works either way.
        try {
            dismissDialog(0);
        } catch (Exception e) {
        }
    }

    /**
     * showLoading and showBusy are overridable hooks that both show the progress bar here.
     */
    protected void showBusy() {
        setLoadingVisible(true);
    }

    /**
     * Runs only for a logged-in user and hides loading first. If no orders request is in progress
     * and the network is connected, it refreshes when refresh is true or isFlagSetFour() is false,
     * always through refreshData(refresh, false), the user fetch. While an orders request is in
     * progress, loading is shown again.
     */
    protected final void refreshIfNeeded(boolean refresh) {
        if (SliceApplication.logoutHelper.getImportProviders().isLoggedIn()) {
            RequestState.ActionState orders = SliceApplication.lifecycleTracker.getState(RequestType.ORDERS);
            RequestState.ActionState newData = SliceApplication.lifecycleTracker.getState(RequestType.NEWDATA);
            SliceApplication.logger.debug("ORDERS: -------------" + orders);
            SliceApplication.logger.debug("NewData: -------------" + newData);
            setLoadingVisible(false);
            if (RequestState.ActionState.STATE_INPROGRESS != orders) {
                if (NetworkUtils.isConnected() && (refresh || !SliceApplication.isFlagSetFour())) {
                    refreshData(refresh, false);
                }
            } else if (RequestState.ActionState.STATE_INPROGRESS != orders && RequestState.ActionState.STATE_INPROGRESS != newData) {
                setLoadingVisible(false);
            } else {
                setLoadingVisible(true);
            }
        }
    }

    /**
     * isRefreshCancel resets the view first. A restricted account hides the view and stops. An
     * account without an import provider hides it, but the checks below still run, so a positive
     * pending count or a completed started refresh can update it afterwards.
     */
    protected final void updateProgressView(boolean isRefreshCancel) {
        if (isRefreshCancel) {
            this.progressView.reset();
        }
        if (SliceApplication.logoutHelper.getImportProviders().isRestricted()) {
            this.progressView.hide();
            return;
        }
        if (!SliceApplication.logoutHelper.getImportProviders().hasImportProvider()) {
            this.progressView.hide();
        }
        // A pending count of 0 or less leaves the shown progress unchanged.
        int pendingRefresh = SliceApplication.dataStore.getRefreshStatus().getPendingCount();
        if (pendingRefresh > 0) {
            this.progressView.setProgress(pendingRefresh);
        }
        if (SliceApplication.dataStore.getRefreshStatus().hasStarted() && SliceApplication.dataStore.getRefreshStatus().isComplete()) {
            this.progressView.showComplete();
        }
    }

    /**
     * When a started refresh has completed or failed, the view shows completion and the started
     * flag is cleared, so the next call takes the not-started branch. A running refresh stops any
     * animation and shows the view. With no refresh started, loading is hidden and the view is
     * shown only if the account has an import provider.
     */
    protected final void updateRefreshState() {
        if (SliceApplication.dataStore.getRefreshStatus().hasStarted()) {
            if (SliceApplication.dataStore.getRefreshStatus().isComplete() || SliceApplication.dataStore.getRefreshStatus().hasError()) {
                this.progressView.showComplete();
                this.progressView.setAnimating(true);
                SliceApplication.dataStore.getRefreshStatus().setStarted(Boolean.valueOf(false));
            } else {
                if (this.progressView.isAnimating()) {
                    this.progressView.stopAnimation();
                    this.progressView.setAnimating(false);
                }
                this.progressView.show();
            }
        } else {
            setLoadingVisible(false);
            if (!SliceApplication.logoutHelper.getImportProviders().hasImportProvider()) {
                this.progressView.hide();
                return;
            } else {
                this.progressView.show();
                return;
            }
        }
    }

    /**
     * Sets both stored refresh times of the current account to 0, then runs refreshData as manual
     * with orderFlag false, so the user is fetched whatever the due checks say.
     */
    public final void forceRefresh() {
        String id = AccountUtils.getAccountId();
        AccountUtils.setOrderRefreshTime(id, 0);
        AccountUtils.setStatRefreshTime(id, 0);
        refreshData(true, false);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Only id 0 yields a dialog: a cancellable progress dialog with the loading text. Other
        // ids get null, and the dialog built for them is dropped.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(true);
        switch (id) {
            case 0:
                dialog.setMessage(getString(R.string.dialog_loading));
                return dialog;
            default:
                return null;
        }
    }
}
