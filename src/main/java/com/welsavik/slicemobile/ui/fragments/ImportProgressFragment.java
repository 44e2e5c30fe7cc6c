/*
 * Shows the progress of an import for a provider named in the activity's intent, and closes the
 * activity once it succeeds. With pendingAction set to NEWDATA, the base class calls either
 * startAction, which switches to the wait bar and calls SyncManager.requestNewData, or onDone,
 * which reads the first import entry from AccountDao and updates the bar, title and purchase
 * count. Success, an empty import list or a null entry calls scheduleFinish, which posts one
 * shared FinishRunnable two seconds later; f detaches its activity.
 */
package com.welsavik.slicemobile.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.core.SyncManager;
import com.welsavik.slicemobile.core.dao.AccountDao;
import com.welsavik.slicemobile.core.dao.AccountDao.ImportEntry;
import com.welsavik.slicemobile.core.dao.AccountDao.ImportEntry.ImportStatus;
import com.welsavik.slicemobile.core.dao.ImportProviders.ImportProvider;
import com.welsavik.slicemobile.ui.activities.IntentFactory;
import com.welsavik.slicemobile.utils.RequestState;
import com.welsavik.slicemobile.utils.RequestType;
import com.welsavik.slicemobile.utils.StateListener;

public class ImportProgressFragment extends BaseProgressFragment implements StateListener {
    private static final int RETRY_COUNT  = 2;

    private View rootView;
    private TextView titleView;
    private TextView descriptionView;
    private TextView emailView;
    private TextView purchasesView;
    private ImageView providerLogo;
    private ProgressBar statisticsBar;
    private ProgressBar waitBar;
    private String provider;
    private ImportProvider providerInfo;
    /**
     * Shown through R.string.import_purchases; it stays 0 until onDone reads the purchase count.
     */
    private int purchaseCount = 0;
    private int importProgress = 0;

    private  Handler handler = new  Handler();

    /**
     * Static, so all instances share one pending finisher; it is null when none is waiting, and
     * run sets it back to null.
     */
    private static FinishRunnable pendingFinisher = null;

    /**
     * Finishes the activity it was last given, if any, then calls finishImport on the fragment
     * that created it.
     */
    final class FinishRunnable implements Runnable {
        Activity activity;

        private ImportProgressFragment owner = ImportProgressFragment.this;

        public final void clearActivity() {
            this.activity = null;
        }

        public final void setActivity(Activity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            // Cleared first so that a later scheduleFinish can post a new finisher.
            ImportProgressFragment.pendingFinisher = null;
            if (this.activity != null) {
                this.activity.finish();
            }
            this.owner.finishImport();
        }
    }

    /**
     * Hides the statistics bar, shows the wait bar and asks SyncManager for new data; onDone later
     * swaps the bars back.
     */
    final class ShowWaitRunnable implements Runnable {

        private ImportProgressFragment owner = ImportProgressFragment.this;

        @Override
        public final void run() {
            this.owner.statisticsBar.setVisibility(View.GONE);
            this.owner.waitBar.setVisibility(View.VISIBLE);
            SyncManager.requestNewData();
        }
    }

    public ImportProgressFragment() {
        super();
        // NEWDATA makes the base class follow that request type in a_ and onStateChanged.
        this.pendingAction = RequestType.NEWDATA;
    }

    private void scheduleFinish() {
        // Posts at most one finisher at a time, 2000 ms later, while every call still points it at
        // this fragment's current activity. For example, two successful updates 1 s apart finish
        // once, about 2 s after the first.
        if (ImportProgressFragment.pendingFinisher == null) {
            ImportProgressFragment.pendingFinisher = new FinishRunnable();
            handler.postDelayed(ImportProgressFragment.pendingFinisher, 2000);
        }
        ImportProgressFragment.pendingFinisher.setActivity(this.j());
    }

    /**
     * Marks NEWDATA as STATE_REMOVE, passes IntentFactory.getErrorMessage to showError, which does
     * nothing here, and finishes this fragment's activity if it still has one.
     */
    private void finishImport() {
    	SliceApplication.lifecycleTracker.setState(RequestType.NEWDATA, RequestState.ActionState.STATE_REMOVE);
        showError(IntentFactory.getErrorMessage());
        Activity activity = this.j();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        this.rootView = inflater.inflate(R.layout.import_progress_fragment, container, false);
        this.titleView = (TextView) this.rootView.findViewById(R.id.textTitle);
        this.descriptionView = (TextView) this.rootView.findViewById(R.id.textDescription);
        this.emailView = (TextView) this.rootView.findViewById(R.id.textEmail);
        this.purchasesView = (TextView) this.rootView.findViewById(R.id.textPurchases);
        this.providerLogo = (ImageView) this.rootView.findViewById(R.id.imageProvider);
        this.statisticsBar = (ProgressBar) this.rootView.findViewById(R.id.statisticsProgressBar);
        this.waitBar = (ProgressBar) this.rootView.findViewById(R.id.waitProgressBar);

        // key_provider decides the email shown and the logo; without it both views are left
        // untouched.
        Intent intent = this.j().getIntent();
        this.provider = intent.getStringExtra("key_provider");
        if (this.provider != null) {
            this.providerInfo = SliceApplication.logoutHelper.getProviders().find(this.provider);
            if (this.providerInfo != null) {
                this.emailView.setText(this.providerInfo.getEmail());
            }

            // Any provider other than "gmail", ignoring case, gets the yahoo logo.
            if (this.provider.equalsIgnoreCase("gmail")) {
                this.providerLogo.setImageResource(R.drawable.google_button);
            } else {
                this.providerLogo.setImageResource(R.drawable.yahoo_button);
            }
        }

        this.statisticsBar.setProgress(0);
        this.purchasesView.setText(String.format(this.c(R.string.import_purchases), this.purchaseCount));

        return this.rootView;
    }

    @Override
    protected final void startAction() {
        // Posted with zero delay rather than run directly.
        this.handler.postDelayed(new ShowWaitRunnable(), 0);
    }

    @Override
    protected final void showError(String error) {
        // swallow error
    }

    @Override
    protected final void onDone() {
        SliceApplication.logger.debug("Handle DONE");
        // Only NEWDATA is handled, and only the entry at index 0 of getImports is read.
        if (this.pendingAction == RequestType.NEWDATA) {
            AccountDao accountDao = SliceApplication.dataStore.getAccountDao();
            SliceApplication.logger.debug("Handle DONE");
            if(accountDao.getImports().size() > 0) {


	            ImportEntry lastImport = (ImportEntry) accountDao.getImports().get(0);

	            if(lastImport != null) {
	            	SliceApplication.logger.debug("Handle DONE");
	            	this.statisticsBar.setVisibility(View.VISIBLE);
	            	this.waitBar.setVisibility(View.GONE);

	            	int total = lastImport.getTotal();
	                int done = lastImport.getDone();
	                ImportStatus status = lastImport.getStatus();
	                // A status other than IN_PROCESS, FAILED or SUCCEEDED leaves the bar values as
	                // they were, though the bars are still swapped.
	                if (status == ImportStatus.IN_PROCESS || status == ImportStatus.FAILED) {
	                    this.statisticsBar.setMax(total);

	                    // Progress is done. For example, total 50 and done 20 gives 20
	                    // on a bar whose max is 50.
	                    this.importProgress = done;
	                    this.statisticsBar.setProgress(importProgress);
	                    SliceApplication.logger.info("Status In process or failed progress: " + importProgress);
	                } else if (status == ImportStatus.SUCCEEDED) {
	                    // Max is not reset here, so progress is set to the current max, which
	                    // fills the bar whatever max an earlier update set.
	                    this.statisticsBar.setProgress(this.statisticsBar.getMax());
	                    this.titleView.setText(R.string.import_found);
	                    this.descriptionView.setText(R.string.import_continue);
	                    SliceApplication.logger.info("Status succeed ");
	                    scheduleFinish();
	                }

	                // The purchase count is refreshed for any non-null entry, whatever its status.
	                this.purchaseCount = SliceApplication.dataStore.getPurchases().getCount();
	                this.purchasesView.setText(String.format(c(R.string.import_purchases), this.purchaseCount));
	            } else {
	            	// A null entry and an empty list both lead to scheduleFinish, just as success
	            	// does.
	            	SliceApplication.logger.info("NULLLLLLLL");
	            	scheduleFinish();
	            }

            }else{
            	SliceApplication.logger.info("SIZE 0");
            	scheduleFinish();
            }
        }
    }

    @Override
    public final void f() {
        super.f();
        // Only the activity reference is dropped; the finisher stays posted, and its run still
        // calls finishImport on this fragment.
        if (ImportProgressFragment.pendingFinisher != null) {
            ImportProgressFragment.pendingFinisher.clearActivity();
        }
    }
    
}
