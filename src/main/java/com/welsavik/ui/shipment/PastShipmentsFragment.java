/*
 * Displays past shipments in a pull-to-refresh list and acts as the view for
 * PastShipmentsPresenter. Setup runs in order: onCreate creates the presenter and assigns
 * inherited dependencies, onCreateView inflates the layout and connects the retained adapter, and
 * onViewCreated attaches this view to the presenter unless that happened within the last ten
 * minutes. The presenter's callbacks swap the ViewAnimator pane and edit the adapter, and a pull
 * forwards a forced reload at most once per minute with a timed spinner.
 */
package com.welsavik.ui.shipment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.di3.ActivityComponentImpl;
import app.gdpr.EndlessRecyclerOnScrollListener;
import app.shipments.PastShipmentsLoadMoreListener;
import app.shipments.PastShipmentsPresenter;

import com.welsavik.R;
import com.welsavik.common.model.Shipment;
import com.welsavik.databinding.FragmentShipmentsBinding;
import com.welsavik.ui.common.base.BaseActivity;

import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import timber.log.Timber;

public class PastShipmentsFragment extends BaseShipmentsFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds the views of the current layout; onCreateView assigns a new one for each view.
     */
    public FragmentShipmentsBinding binding;

    /**
     * Set directly in onCreate rather than through injection, and cleared in onDestroy.
     */
    @Inject
    public PastShipmentsPresenter presenter;

    /**
     * A new listener replaces this one each time setupRecyclerView runs.
     */
    public EndlessRecyclerOnScrollListener scrollListener;

    public Handler refreshHandler = new Handler();

    /**
     * When the presenter last took this view; onViewCreated uses it to skip takeView for ten
     * minutes after an attach.
     */
    public long lastTakeViewMillis = 0;

    /**
     * Start of the last forwarded refresh, compared with the current time in onRefresh.
     */
    public long lastRefreshMillis = 0;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        long now = System.currentTimeMillis();

        // 600000 ms is ten minutes. Example: attached at T, a rebuilt view at T+9 min gives
        // 540000, so only showContent runs; at T+12 min it gives 720000, so takeView runs and the
        // timestamp moves. With the field at 0, the first view always attaches.
        if (now - lastTakeViewMillis > 10 * 60 * 1000) {
            lastTakeViewMillis = now;
            presenter.takeView(this, new Bundle());
        } else {
            // The retained adapter still holds the rows, so the rebuilt view shows them.
            showContent();
        }
    }

    /**
     * The retained fragment runs this once per instance. Fields set below override what
     * super.onCreate's injection assigned, and presenter is ready before onViewCreated calls
     * takeView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Timber.tag("PastShipmentsFragment").v("onCreate");

        // The host must be a BaseActivity, or this cast throws ClassCastException.
        ActivityComponentImpl component = ((BaseActivity) getActivity()).activityComponent;

        // Set the injected fields by hand
        Objects.requireNonNull(component.appComponent.getContext(), "Cannot return null from a non-@Nullable component method");
        eventBus = Objects.requireNonNull(component.appComponent.getEventBus(), "Cannot return null from a non-@Nullable component method");
        amplitudeHelper = Objects.requireNonNull(component.appComponent.getAmplitudeHelper(), "Cannot return null from a non-@Nullable component method");
        // Unassigned requireNonNull calls only confirm that their getter gives non-null, or throw
        // NullPointerException with the message.
        Objects.requireNonNull(component.appComponent.getBranchHelper(), "Cannot return null from a non-@Nullable component method");
        Objects.requireNonNull(component.appComponent.getApplication(), "Cannot return null from a non-@Nullable component method");
        appConfig = Objects.requireNonNull(component.appComponent.getAppConfig(), "Cannot return null from a non-@Nullable component method");
        database = Objects.requireNonNull(component.appComponent.getDatabase(), "Cannot return null from a non-@Nullable component method");
        picasso = Objects.requireNonNull(component.appComponent.getPicasso(), "Cannot return null from a non-@Nullable component method");
        preferences = Objects.requireNonNull(component.appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method");
        Objects.requireNonNull(component.appComponent.getUserController(), "Cannot return null from a non-@Nullable component method");
        webAuthListener = Objects.requireNonNull(component.appComponent.getWebAuthListener(), "Cannot return null from a non-@Nullable component method");
        adapter = component.provideShipmentsAdapter();
        Objects.requireNonNull(component.appComponent.getShipmentController(), "Cannot return null from a non-@Nullable component method");

        presenter = new PastShipmentsPresenter(
                Objects.requireNonNull(component.appComponent.getDatabase(), "Cannot return null from a non-@Nullable component method"),
                Objects.requireNonNull(component.appComponent.getRefreshController(), "Cannot return null from a non-@Nullable component method"),
                Objects.requireNonNull(component.appComponent.getShipmentController(), "Cannot return null from a non-@Nullable component method"),
                Objects.requireNonNull(component.appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method"),
                Objects.requireNonNull(component.appComponent.getEventBus(), "Cannot return null from a non-@Nullable component method"));

        // Retention preserves the timestamps, the presenter and the adapter rows between views, so
        // a rebuilt view can show content without a new takeView.
        setRetainInstance(true);

        lastTakeViewMillis = 0; // take the view again on the next onViewCreated
    }

    /**
     * Pull-to-refresh is disabled here and enabled again by showContent; binding is assigned
     * before setupRecyclerView and setupTipView, which depend on it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = FragmentShipmentsBinding.inflate(inflater);
        View view = binding.getRoot();

        binding.swipeRefresh.setOnRefreshListener(this);
        binding.swipeRefresh.setColorSchemeResources(R.color.slice_red, R.color.slice_blue, R.color.slice_orange, R.color.slice_dark_grey);
        binding.swipeRefresh.setEnabled(false);

        setupRecyclerView();
        setupTipView(binding.contentBinding.tipView);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Timber.tag("PastShipmentsFragment").v("onActivityCreated");
        setHasOptionsMenu(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.tag("PastShipmentsFragment").v("onStop");
        // Ends a spinner still running from onRefresh while the fragment is stopped.
        binding.swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        // The presenter is finished and detached before being nulled, so later showContent calls
        // do nothing and a repeat call skips the block.
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
            presenter.dropView(this);
            presenter = null;
        }
        Timber.tag("PastShipmentsFragment").v("onDestroy");
    }

    /**
     * Reattaches the same adapter to a new LinearLayoutManager and installs a fresh load-more
     * listener bound to that manager.
     */
    public void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        binding.contentBinding.recyclerView.setLayoutManager(layoutManager);
        binding.contentBinding.recyclerView.setAdapter(adapter);
        binding.contentBinding.recyclerView.setHasFixedSize(false);

        // Scroll listener for pagination
        scrollListener = new PastShipmentsLoadMoreListener(this, layoutManager, 10);
        binding.contentBinding.recyclerView.setOnScrollListener(scrollListener);
    }

    /**
     * Resets the load-more listener, then saves the layout manager state, swaps the rows and
     * restores that state, so the list stays where the user scrolled.
     */
    @Override
    public void replaceAll(List<Shipment> shipments) {
        scrollListener.reset();
        Parcelable savedState = binding.contentBinding.recyclerView.getLayoutManager().onSaveInstanceState();
        adapter.replaceAll(shipments);
        binding.contentBinding.recyclerView.getLayoutManager().onRestoreInstanceState(savedState);
    }

    /**
     * Returns before touching views once onDestroy has cleared presenter. Shows the list or the
     * empty view depending on item count, posts the matching event, displays the content pane and
     * allows pulling to refresh.
     */
    @Override
    public void showContent() {
        if (presenter == null) {
            return;
        }

        Timber.tag("PastShipmentsFragment").v("showContent, item list size " + adapter.getItemCount());
        if (adapter.getItemCount() > 0) {
            binding.contentBinding.recyclerView.setVisibility(View.VISIBLE);
            binding.contentBinding.emptyView.setVisibility(View.GONE);

            // send event
            eventBus.post(new ShownNonEmptyShipmentsListEvent());
        } else {
            binding.contentBinding.recyclerView.setVisibility(View.GONE);
            binding.contentBinding.emptyView.setVisibility(View.VISIBLE);

            // send event
            eventBus.post(new ShownEmptyShipmentsListEvent());
        }

        binding.viewAnimator.setDisplayedChildId(R.id.included);
        binding.swipeRefresh.setRefreshing(false);
        binding.swipeRefresh.setEnabled(true);
    }

    /**
     * Example: a pull 90 s after the last forwarded refresh calls presenter.onRefresh with
     * key_force_refresh true and keeps the spinner 6 s; a pull 20 s after it skips the presenter
     * and keeps the spinner 3 s. showContent can stop it earlier.
     */
    @Override
    public void onRefresh() {
        binding.swipeRefresh.setRefreshing(true);

        long delay;
        long now = System.currentTimeMillis();

        if (now - lastRefreshMillis > 60 * 1000) {
            Timber.tag("PastShipmentsFragment").v("call presenter to refresh");
            lastRefreshMillis = now;
            Bundle b = new Bundle();
            b.putBoolean("key_force_refresh", true);
            presenter.onRefresh(b);
            delay = 6 * 1000;
        } else {
            Timber.tag("PastShipmentsFragment").v("skip refreshing");
            delay = 3 * 1000;
        }

        // Drops any earlier hide still waiting, so only the latest pull's delay applies.
        refreshHandler.removeCallbacksAndMessages(null);
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the view when the timer fires after the fragment has left its activity.
                if (! PastShipmentsFragment.this.isAdded()) {
                    return;
                }
                binding.swipeRefresh.setRefreshing(false);
            }
        }, delay);
    }

    /**
     * Shows only the error pane; the Throwable is not read here and swipe refresh keeps its state.
     */
    @Override
    public void showError(Throwable error) {
        binding.viewAnimator.setDisplayedChildId(R.id.error);
    }

    /**
     * Disables pull-to-refresh while progress is shown, until showContent runs.
     */
    @Override
    public void showLoading() {
        Timber.tag("PastShipmentsFragment").v("showLoading");
        binding.viewAnimator.setDisplayedChildId(R.id.progress);
        binding.swipeRefresh.setEnabled(false);
    }

    /**
     * Inserts through the adapter and scrolls to the new position so the row comes into view.
     */
    @Override
    public void add(final int position, Shipment shipment) {
        adapter.add(position, shipment);
        binding.contentBinding.recyclerView.scrollToPosition(position);
    }
}
