/*
 * Displays the active shipments list and acts as the view that ActiveShipmentsPresenter drives.
 * onCreate builds the dependencies and the presenter by hand, and onCreateView inflates the layout
 * and attaches the retained adapter. onViewCreated either attaches this view to the presenter or,
 * within ten minutes of the last attach, just shows the rows already held. The presenter answers
 * through showLoading, replaceAll, add, showContent and showError, which switch the ViewAnimator
 * between progress, content and error panes. A swipe asks for a forced reload at most once a
 * minute and hides its spinner on a timer.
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
import app.shipments.ActiveShipmentsPresenter;
import app.shipments.ActiveShipmentsScrollListener;

import com.welsavik.R;
import com.welsavik.common.model.Shipment;
import com.welsavik.databinding.FragmentShipmentsBinding;
import com.welsavik.ui.common.base.BaseActivity;

import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import timber.log.Timber;

public class ActiveShipmentsFragment extends BaseShipmentsFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Replaced on each onCreateView, so after a configuration change it points at the newest
     * layout.
     */
    public FragmentShipmentsBinding binding;

    /**
     * Assigned by hand in onCreate and set to null in onDestroy; showContent returns early while
     * it is null.
     */
    @Inject
    public ActiveShipmentsPresenter presenter;

    public EndlessRecyclerOnScrollListener scrollListener;

    /**
     * Kept as a field so each refresh can cancel the spinner hide that an earlier refresh posted.
     */
    public Handler refreshHandler = new Handler();

    // Time of the last takeView call
    public long lastTakeViewMillis = 0;

    /**
     * Time of the last refresh passed to the presenter; onRefresh forwards a new one only when
     * more than 60 seconds have passed since then.
     */
    public long lastRefreshMillis = 0;

    /**
     * Runs after onCreate and onCreateView, so presenter and binding are set. The first call
     * always attaches, since now minus 0 is far above 600000 ms. Example: attached at T, a view
     * rebuilt at T+4 min gives 240000, which is not above 600000, so only showContent runs; at
     * T+11 min it gives 660000 and takeView runs again.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        long now = System.currentTimeMillis();

        if (now - lastTakeViewMillis > 10 * 60 * 1000) { // If it's been more than 10 min since we took view
            lastTakeViewMillis = now;
            presenter.takeView(this, new Bundle());
        } else {
            // The retained adapter still holds the rows, so the rebuilt view shows them.
            showContent();
        }
    }

    /**
     * Runs once per instance, since the retained fragment skips it on configuration changes. These
     * assignments follow super.onCreate, so they replace anything its injection placed in the same
     * fields.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.tag("ActiveShipmentsFragment").v("onCreate");

        // The host must be a BaseActivity, or this cast throws ClassCastException.
        ActivityComponentImpl component = ((BaseActivity) getActivity()).activityComponent;

        // Set the injected fields by hand
        Objects.requireNonNull(component.appComponent.getContext(), "Cannot return null from a non-@Nullable component method");
        eventBus = Objects.requireNonNull(component.appComponent.getEventBus(), "Cannot return null from a non-@Nullable component method");
        amplitudeHelper = Objects.requireNonNull(component.appComponent.getAmplitudeHelper(), "Cannot return null from a non-@Nullable component method");
        // A call whose result is not kept only checks that its getter returns non-null, and throws
        // NullPointerException with the message otherwise.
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

        presenter = new ActiveShipmentsPresenter(
                Objects.requireNonNull(component.appComponent.getDatabase(), "Cannot return null from a non-@Nullable component method"),
                Objects.requireNonNull(component.appComponent.getRefreshController(), "Cannot return null from a non-@Nullable component method"),
                Objects.requireNonNull(component.appComponent.getShipmentController(), "Cannot return null from a non-@Nullable component method"),
                Objects.requireNonNull(component.appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method"),
                Objects.requireNonNull(component.appComponent.getEventBus(), "Cannot return null from a non-@Nullable component method"));

        // Keeps presenter, adapter and both timestamps across configuration changes, which the
        // ten-minute check in onViewCreated depends on.
        setRetainInstance(true);

        lastTakeViewMillis = 0; // take the view again on the next onViewCreated
    }

    /**
     * Pull-to-refresh starts disabled until showContent enables it. setupRecyclerView and
     * setupTipView read binding, so it must be assigned first.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = FragmentShipmentsBinding.inflate(inflater);
        View view = binding.getRoot();

        binding.swipeRefresh.setOnRefreshListener(this);
        int[] colors = {R.color.slice_red, R.color.slice_blue, R.color.slice_orange, R.color.slice_dark_grey};
        binding.swipeRefresh.setColorSchemeResources(colors);
        binding.swipeRefresh.setEnabled(false);

        setupRecyclerView();
        setupTipView(binding.contentBinding.tipView);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Timber.tag("ActiveShipmentsFragment").v("onActivityCreated");
        setHasOptionsMenu(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.tag("ActiveShipmentsFragment").v("onStop");
        // Stops a spinner whose timed hide from onRefresh has not fired yet.
        binding.swipeRefresh.setRefreshing(false);
    }

    /**
     * The presenter is told to finish and drops this view before the reference is cleared; a
     * second call skips the block.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
            presenter.dropView(this);
            presenter = null;
        }
        Timber.tag("ActiveShipmentsFragment").v("onDestroy");
    }

    /**
     * Each new view gets a fresh LinearLayoutManager over the same retained adapter, and a new
     * scroll listener tied to that manager.
     */
    public void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        binding.contentBinding.recyclerView.setLayoutManager(layoutManager);
        binding.contentBinding.recyclerView.setAdapter(adapter);
        binding.contentBinding.recyclerView.setHasFixedSize(false);

        // Scroll listener for pagination
        scrollListener = new ActiveShipmentsScrollListener(this, layoutManager, 10);
        binding.contentBinding.recyclerView.setOnScrollListener(scrollListener);
    }

    /**
     * Example: a pull at T with the last refresh over a minute earlier calls presenter.onRefresh
     * with key_force_refresh true and hides the spinner after 6 s; a pull at T+30 s skips the
     * presenter and hides it after 3 s; a pull at T+61 s reloads again. showContent may hide it
     * sooner.
     */
    @Override
    public void onRefresh() {
        binding.swipeRefresh.setRefreshing(true);

        long delay;
        long now = System.currentTimeMillis();

        if (now - lastRefreshMillis > 60 * 1000) { // If it's been more than 60 sec since last refresh
            Timber.tag("ActiveShipmentsFragment").v("call presenter to refresh");
            lastRefreshMillis = now;
            Bundle args = new Bundle();
            args.putBoolean("key_force_refresh", true);
            presenter.onRefresh(args);
            delay = 6 * 1000;
        } else {
            Timber.tag("ActiveShipmentsFragment").v("skip refreshing");
            delay = 3 * 1000;
        }

        // Clears the earlier pending hide so only this pull's timer runs.
        refreshHandler.removeCallbacksAndMessages(null);
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The timer may fire after the fragment is removed; the view is left alone then.
                if (! ActiveShipmentsFragment.this.isAdded()){
                    return;
                }
                binding.swipeRefresh.setRefreshing(false);
            }
        }, delay);
    }

    /**
     * Unlike the base version, this also scrolls so the inserted row is visible.
     */
    @Override
    public void add(final int position, Shipment shipment) {
        adapter.add(position, shipment);
        binding.contentBinding.recyclerView.scrollToPosition(position);
    }

    /**
     * The scroll listener is reset first; the layout manager state, saved before the swap and
     * restored after it, keeps the scroll position across the new rows.
     */
    @Override
    public void replaceAll(List<Shipment> shipments) {
        scrollListener.reset();
        Parcelable savedState = binding.contentBinding.recyclerView.getLayoutManager().onSaveInstanceState();
        adapter.replaceAll(shipments);
        binding.contentBinding.recyclerView.getLayoutManager().onRestoreInstanceState(savedState);
    }

    /**
     * Also reached from onViewCreated without the presenter. Chooses the list or the empty view by
     * item count, posts the matching event, shows the content pane, stops the spinner and enables
     * pull-to-refresh.
     */
    @Override
    public void showContent() {
        if (presenter == null) {
            return;
        }

        Timber.tag("ActiveShipmentsFragment").v("showContent, item list size " + adapter.getItemCount());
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
     * Only the pane changes; error is not read and the swipe refresh state stays as it was.
     */
    @Override
    public void showError(Throwable error) {
        binding.viewAnimator.setDisplayedChildId(R.id.error);
    }

    /**
     * Pull-to-refresh stays off while loading; showContent turns it back on.
     */
    @Override
    public void showLoading() {
        Timber.tag("ActiveShipmentsFragment").v("showLoading");
        binding.viewAnimator.setDisplayedChildId(R.id.progress);
        binding.swipeRefresh.setEnabled(false);
    }
}
