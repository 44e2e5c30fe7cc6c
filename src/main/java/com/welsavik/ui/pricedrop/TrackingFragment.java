/*
 * Shows the user's tracked items in a pull-to-refresh list backed by the presenter's adapter. A
 * view animator switches between progress, error and content children. onCreate injects
 * dependencies, retains the instance and registers on the event bus. onCreateView inflates the
 * binding and attaches presenter.adapter, and onResume asks the presenter to load at most every
 * ten minutes unless a login-change event forced a reload. Event-bus handlers patch the list in
 * place, and a deletion is only sent to ItemController once its undo snackbar is dismissed without
 * undo.
 */
package com.welsavik.ui.pricedrop;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.pricedrop.TrackingPresenter;
import app.pricedrop.ItemListAdapter;
import app.auth.link.IntentFactory;

import com.google.android.material.snackbar.Snackbar;
import com.welsavik.R;
import com.welsavik.amazon.ui.ChangedAmazonLoginEvent;
import com.welsavik.common.model.PriceDrop;
import com.welsavik.common.ui.BaseView;
import com.welsavik.databinding.FragmentTrackingBinding;
import com.welsavik.network.controller.ItemController;
import com.welsavik.network.job.item.UpdateItemImageJob;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;
import com.welsavik.ui.event.ChangeType;
import com.welsavik.ui.event.UpdatedPriceDropUIEvent;
import com.welsavik.ui.purchase.CheckPriceFragment;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class TrackingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseView {

    /**
     * Replaced on every onCreateView, because the retained fragment outlives its views.
     */
    public FragmentTrackingBinding binding;

    @Inject
    public TrackingPresenter presenter;

    @Inject
    public ItemController itemController;

    /**
     * Shared by every pull so that only one pending "turn indicator off" callback exists at a
     * time.
     */
    public Handler refreshHandler = new Handler();
    /**
     * Time of the last load started from onResume; zero makes the first resume load.
     */
    public long lastResumeTime = 0;
    /**
     * Throttles pull-to-refresh to one presenter load per minute.
     */
    public long lastRefreshTime = 0;
    /**
     * Set by a login change and consumed by the next onResume.
     */
    public boolean forceRefresh = false;

    public static final int requestCode = 0;

    @Override
    public void onRefresh() {
        binding.swipeRefresh.setRefreshing(true);
        long now = System.currentTimeMillis();
        long delay = 3000;
        // For example, a pull at t=0 loads and keeps the spinner for 6 s, a pull at t=30 s skips
        // and clears it after 3 s, and a pull at t=61 s loads again.
        if (now - lastRefreshTime > 60L * 1000) {
            Timber.tag("TrackingFragment").v("call presenter to refresh");
            lastRefreshTime = now;
            delay = 6000;
            Bundle bundle = new Bundle();
            bundle.putBoolean("FORCE_REFRESH", true);
            presenter.onLoad(bundle);
        } else {
            Timber.tag("TrackingFragment").v("skip refreshing");
        }

        // Drops any earlier callback so a shorter, older delay cannot hide the spinner during a
        // newer refresh.
        refreshHandler.removeCallbacksAndMessages(null);
        // make sure the refresh indicator is turned off after the delay
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed callback may run after the fragment is detached.
                if (isAdded()) {
                    binding.swipeRefresh.setRefreshing(false);
                }
            }
        }, delay);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Timber.tag("TrackingFragment").v("onActivityCreated");
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Timber.tag("TrackingFragment").v("onCreate");
        ((BaseActivity) getActivity()).activityComponent.inject(this);

        // Fields such as presenter, the adapter and the timestamps survive configuration changes,
        // which lets onResume skip reloading.
        setRetainInstance(true);

        // Stays registered until onDestroy, not just while a view exists.
        eventBus.register(this);
        lastResumeTime = 0; // reset last resume time
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = FragmentTrackingBinding.inflate(inflater);
        View view = binding.getRoot();

        binding.swipeRefresh.setOnRefreshListener(this);
        binding.swipeRefresh.setColorSchemeResources(R.color.slice_red, R.color.slice_blue,
                R.color.slice_orange, R.color.slice_dark_grey);
        binding.contentBinding.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(IntentFactory.createAddItemIntent(getContext(), null));
            }
        });
        // Stays off until showContent enables it, so a pull cannot start before the first load
        // finishes.
        binding.swipeRefresh.setEnabled(false);

        // Needs presenter, which onCreate injected.
        setupRecyclerView();

        return view;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
        presenter.onDestroy();
        // Nulled so that showContent's null check turns late callbacks into no-ops.
        presenter = null;
        Timber.tag("TrackingFragment").v("onDestroy");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateItemImageJob.UpdatedItemImageEvent event) {
        Timber.tag("TrackingFragment").v("on PostItemImageJob.PostedItemImageEvent");
        if (event.isSuccess()) {
            // Reads a fresh row from the database by item key, then patches only that row if it is
            // listed.
            PriceDrop pd = database.itemPriceDropDao.getPriceDropByItemId(event.getItem().getKey(), database.merchantDao);
            // The recycler view's adapter is presenter.adapter (set in setupRecyclerView), so
            // positions found here are valid for presenter.adapter; -1 means the row is not
            // listed.
            int p = ((ItemListAdapter) binding.contentBinding.recyclerView.getAdapter()).getPosition(pd);
            Timber.tag("TrackingFragment").v("item position " + p);
            if (p > -1) {
                presenter.adapter.update(p, pd);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CheckPriceFragment.ConvertedPriceDropUIEvent event) {
        Timber.tag("TrackingFragment").v("remove converted price drop");
        int p = ((ItemListAdapter) binding.contentBinding.recyclerView.getAdapter()).getPosition(event.priceDrop);
        Timber.tag("TrackingFragment").v("item position " + p);
        if (p > -1) {
            presenter.adapter.remove(p);
        }

        // Shown even when the converted item was not in this list.
        Toast.makeText(getActivity(), R.string.we_move_tracking_item_to_price_drop, Toast.LENGTH_LONG).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangedAmazonLoginEvent event) {
        // No reload here; the reload is deferred to the next onResume.
        forceRefresh = true;
    }

    @Override public void onResume() {
        super.onResume();

        long now = System.currentTimeMillis();
        // Ten minutes is 600000 ms: resuming 5 minutes after the last load just redraws, while
        // resuming after 11 minutes reloads.
        if (now - lastResumeTime > 1000 * 60 * 10 || forceRefresh) {
            lastResumeTime = now;
            forceRefresh = false;
            // Passes an empty bundle, unlike onRefresh, which sets FORCE_REFRESH.
            presenter.takeView(this, new Bundle());
        } else {
            // The retained adapter still holds the rows, so a recreated view shows them.
            showContent();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.tag("TrackingFragment").v("onStop");

        binding.swipeRefresh.setRefreshing(false);
    }

    public void setupRecyclerView() {
        binding.contentBinding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.contentBinding.recyclerView.setAdapter(presenter.adapter);
        binding.contentBinding.recyclerView.setHasFixedSize(false);
    }

    @Override
    public void showContent() {
        if (presenter != null) {
            Timber.tag("TrackingFragment").v("showContent, item list size " + presenter.adapter.getItemCount());
            // An empty adapter shows the empty view, with its add button, instead of the list.
            if (presenter.adapter.getItemCount() > 0) {
                binding.contentBinding.recyclerView.setVisibility(View.VISIBLE);
                binding.contentBinding.emptyView.setVisibility(View.GONE);
            } else {
                binding.contentBinding.recyclerView.setVisibility(View.GONE);
                binding.contentBinding.emptyView.setVisibility(View.VISIBLE);
            }

            binding.viewAnimator.setDisplayedChildId(R.id.included);
            binding.swipeRefresh.setRefreshing(false);
            // Pull-to-refresh is only enabled once content is shown; showLoading turns it off
            // again.
            binding.swipeRefresh.setEnabled(true);
        }
    }

    @Override
    public void showError(Throwable e) {
        // The throwable is not shown, and the refresh state is left as it was.
        binding.viewAnimator.setDisplayedChildId(R.id.error);
    }

    @Override
    public void showLoading() {
        Timber.tag("TrackingFragment").v("showLoading");
        binding.viewAnimator.setDisplayedChildId(R.id.progress);
        binding.swipeRefresh.setEnabled(false);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatedPriceDropUIEvent event) {
        // Only deletions are handled; other change types are ignored.
        if (event.getType() == ChangeType.DELETE) {
            Timber.tag("TrackingFragment").v("on UpdatedPriceDropUIEvent DELETE");
            int position = ((ItemListAdapter) binding.contentBinding.recyclerView.getAdapter()).getPosition(event.getPriceDrop());
            Timber.tag("TrackingFragment").v("item position " + position);
            if (position > -1) {
                // The row disappears at once, but the real delete waits for the snackbar to close.
                presenter.adapter.remove(position);
            } else {
                // A drop not in this list is left to the price drops tab, whose snackbar this one
                // would replace with an undo that has no row to put back.
                return;
            }

            Snackbar.make(binding.getRoot(), getString(R.string.your_item_been_deleted), Snackbar.LENGTH_LONG)
                    .setCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int dismissEvent) {
                            super.onDismissed(snackbar, dismissEvent);
                            // the deletion is sent whenever the snackbar goes away without undo
                            if (dismissEvent != DISMISS_EVENT_ACTION) {
                                Timber.tag("TrackingFragment").v("dismissed");
                                itemController.deletePriceDrop(event.getPriceDrop());
                            }
                        }
                    })
                    .setAction(getString(R.string.undo), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Timber.tag("TrackingFragment").v("undo");
                            final PriceDrop deletedItem = event.getPriceDrop();
                            // Clearing the flag and saving keeps the database in step with the
                            // restored row.
                            deletedItem.setDeleted(false);

                            database.itemPriceDropDao.savePriceDrop(event.getPriceDrop());

                            // Reinserted at the position captured when the row was removed, then
                            // scrolled into view.
                            presenter.adapter.add(position, deletedItem);
                            binding.contentBinding.recyclerView.scrollToPosition(position);
                        }
                    })
                    .show();
        }
    }
}
