/*
 * Displays the user's purchases in a RecyclerView inside a pull-to-refresh layout, and serves as
 * the list view that PurchasesPresenter drives through the BaseListView methods. Those methods
 * either forward to the PurchasesAdapter or switch the view animator between progress, content and
 * error children. onCreate builds the presenter and adapter from the activity's component, retains
 * the instance and registers on the event bus, and onCreateView wires the views. onViewCreated
 * hands the view to the presenter at most once per ten minutes and otherwise redisplays the
 * retained adapter. Refreshes are throttled to one per minute, and an Amazon login change resets
 * the list and loads it again.
 */
package com.welsavik.ui.purchase;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.di3.ActivityComponentImpl;
import app.auth.link.IntentFactory;
import app.purchases.PurchasesAdapter;
import app.purchases.PurchasesLoadMoreListener;
import app.purchases.PurchasesPresenter;
import app.gdpr.EndlessRecyclerOnScrollListener;

import com.welsavik.R;
import com.welsavik.amazon.ui.ChangedAmazonLoginEvent;
import com.welsavik.common.ui.BaseListView;
import com.welsavik.databinding.FragmentPurchasesBinding;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;

import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import timber.log.Timber;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the list of purchases with pull-to-refresh.
 */
public class PurchasesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseListView<Object> {
    /**
     * Assigned directly in onCreate and set to null in onDestroy; showContent checks for null so
     * that presenter callbacks arriving after destruction do nothing.
     */
    @Inject
    public PurchasesPresenter presenter;
    @Inject
    public PurchasesAdapter adapter;
    /**
     * Created in setupRecyclerView; replaceAll resets it so paging starts again from the replaced
     * list.
     */
    public EndlessRecyclerOnScrollListener scrollListener;
    public FragmentPurchasesBinding binding;
    /**
     * Bound to the looper of the thread that constructs the fragment, so the runnables that
     * onRefresh posts run on that thread.
     */
    public Handler handler = new Handler();

    /**
     * Time in milliseconds of the last takeView in onViewCreated. The value 0 lets the first check
     * pass, and the retained instance keeps the value across view recreation.
     */
    public long lastTakeViewTime = 0;
    /**
     * Time in milliseconds of the last refresh forwarded to the presenter; starting at 0 lets the
     * first pull pass the 60-second check.
     */
    public long lastRefreshTime = 0;

    @Override
    public void add(int index, Object item) {
        adapter.add(index, item);
    }

    @Override
    public void addAll(List<Object> list) {
        adapter.addAll(list);
    }

    @Override
    public int getPosition(Object item) {
        return adapter.getPosition(item);
    }

    @Override
    public int getSize() {
        return adapter.getItemCount();
    }

    /**
     * Shows the spinner at once and forwards the refresh only if more than 60,000 ms have passed
     * since the last forwarded one. It then hides the spinner after 6,000 ms for a real refresh or
     * 3,000 ms for a skipped one. For example, a pull 30 s after a forwarded refresh is skipped,
     * while a pull 70 s after it goes through and becomes the new reference time.
     */
    @Override
    public void onRefresh() {
        binding.refreshLayout.setRefreshing(true);
        long delay;
        long nowTime = System.currentTimeMillis();
        // only refresh once every 60 seconds
        if (nowTime - lastRefreshTime > 60_000) {
            Timber.tag("PurchasesFragment").v("call presenter to refresh");
            lastRefreshTime = nowTime;
            presenter.onRefresh(new Bundle());
            delay = 2 * 3000;
        }
        else {
            Timber.tag("PurchasesFragment").v("skip refreshing");
            delay = 3000;
        }
        // Passing null removes every pending callback, so only the delay from the latest pull
        // decides when the spinner stops.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable may fire after the fragment is detached; checking isAdded avoids
                // touching the layout then.
                if (PurchasesFragment.this.isAdded()) {
                    binding.refreshLayout.setRefreshing(false);
                }
            }
        }, delay);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Timber.tag("PurchasesFragment").v("onActivityCreated");
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.tag("PurchasesFragment").v("onCreate");

        // Assumes the host is a BaseActivity; any other host makes this cast throw
        // ClassCastException.
        ActivityComponentImpl activityComponentImpl = ((BaseActivity) getActivity()).activityComponent;

        // Each dependency is taken from the app component and passed through requireNonNull, so a
        // null fails here with this message rather than later. The context and session manager are
        // only checked, not stored.
        Objects.requireNonNull(activityComponentImpl.appComponent.getContext(), "Cannot return null from a non-@Nullable component method");
        eventBus = Objects.requireNonNull(activityComponentImpl.appComponent.getEventBus(), "Cannot return null from a non-@Nullable component method");
        amplitudeHelper = Objects.requireNonNull(activityComponentImpl.appComponent.getAmplitudeHelper(), "Cannot return null from a non-@Nullable component method");
        appConfig = Objects.requireNonNull(activityComponentImpl.appComponent.getAppConfig(), "Cannot return null from a non-@Nullable component method");
        database = Objects.requireNonNull(activityComponentImpl.appComponent.getDatabase(), "Cannot return null from a non-@Nullable component method");
        picasso = Objects.requireNonNull(activityComponentImpl.appComponent.getPicasso(), "Cannot return null from a non-@Nullable component method");
        preferences = Objects.requireNonNull(activityComponentImpl.appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method");
        Objects.requireNonNull(activityComponentImpl.appComponent.getSessionManager(), "Cannot return null from a non-@Nullable component method");
        webAuthListener = Objects.requireNonNull(activityComponentImpl.appComponent.getWebAuthListener(), "Cannot return null from a non-@Nullable component method");

        // The presenter is built fresh on each onCreate from the same component's database,
        // refresh controller, item controller, preferences and event bus.
        presenter = new PurchasesPresenter(
                Objects.requireNonNull(activityComponentImpl.appComponent.getDatabase(), "Cannot return null from a non-@Nullable component method"),
                Objects.requireNonNull(activityComponentImpl.appComponent.getRefreshController(), "Cannot return null from a non-@Nullable component method"),
                Objects.requireNonNull(activityComponentImpl.appComponent.getItemController(), "Cannot return null from a non-@Nullable component method"),
                Objects.requireNonNull(activityComponentImpl.appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method"),
                Objects.requireNonNull(activityComponentImpl.appComponent.getEventBus(), "Cannot return null from a non-@Nullable component method"));
        adapter = activityComponentImpl.providePurchasesAdapter();

        // Retaining the instance keeps the presenter, the adapter and both timestamps across
        // configuration changes, and the ten-minute check in onViewCreated relies on this.
        setRetainInstance(true);
        lastTakeViewTime = 0;

        // Screen tracking is sent only on a fresh create, not when the fragment is restored from
        // saved state.
        if (savedInstanceState == null) {
            amplitudeHelper.trackScreen("Purchases");
        }
        // Needed for onEvent to receive login changes; it is paired with unregister in onDestroy.
        eventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentPurchasesBinding.inflate(inflater);
        View rootView = binding.getRoot();

        binding.refreshLayout.setOnRefreshListener(this);
        binding.refreshLayout.setColorSchemeResources(R.color.slice_red,
                R.color.slice_blue,
                R.color.slice_orange,
                R.color.slice_dark_grey);
        // The refresh gesture stays off until showContent enables it, and showLoading turns it off
        // again, so a pull cannot start during a load.
        binding.refreshLayout.setEnabled(false);

        setupRecyclerView();

        binding.content.button.setOnClickListener(v -> startActivity(IntentFactory.createLinkInboxIntent(getContext())));
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After a first onDestroy the presenter is null, so this guard keeps a second call from
        // reaching it; dropView detaches this fragment before the reference is cleared.
        if (presenter != null) {
            presenter.onDestroy();
            presenter.dropView(this);
            presenter = null;
        }
        eventBus.unregister(this);
    }

    /**
     * Runs on the main thread because it changes adapter state. It copies event.loggedIn into
     * adapter.amazonHidden and has the presenter reset and load from scratch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangedAmazonLoginEvent event) {
        adapter.amazonHidden = event.loggedIn;
        presenter.resetAndLoad();
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.tag("PurchasesFragment").v("onStop");
        // Clears the spinner so that a pending refresh indicator is not still shown when the
        // fragment returns.
        binding.refreshLayout.setRefreshing(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        long nowTime = System.currentTimeMillis();
        // only call takeView if more than 10 mins since last call.
        if (nowTime - lastTakeViewTime > 10 * 60_000) {
            lastTakeViewTime = nowTime;

            Bundle bundle = getArguments();
            // The presenter receives the fragment arguments when they carry the
            // slice_n_dice_purchases flag, and an empty bundle otherwise; getArguments must not be
            // null here.
            if (bundle.getBoolean("slice_n_dice_purchases", false)) {
                presenter.takeView(this, bundle);
            }
            else {
                bundle = new Bundle();
                presenter.takeView(this, bundle);
            }
        }
        else {
            // The retained adapter already holds the data; show it in the recreated view.
            showContent();
        }
    }

    /**
     * Handles initial setup of RecyclerView
     */
    public void setupRecyclerView() {
        binding.content.list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is the retained one, so a rebuilt view shows items that were already loaded.
        binding.content.list.setAdapter(adapter);
        binding.content.list.setHasFixedSize(false);

        // Retain an instance so that reset() can be called when the list is replaced
        scrollListener = new PurchasesLoadMoreListener(this, (LinearLayoutManager) binding.content.list.getLayoutManager(), 10);

        // Adds the scroll listener to RecyclerView
        binding.content.list.setOnScrollListener((PurchasesLoadMoreListener) scrollListener);
    }

    @Override
    public void remove(int index) {
        adapter.remove(index);
    }

    @Override
    public void replaceAll(List<Object> items) {
        // Resets load-more paging first, then saves the layout manager state before the swap and
        // restores it afterwards, so the scroll position survives a full replacement.
        scrollListener.reset();
        Parcelable savedRecyclerLayoutState = binding.content.list.getLayoutManager().onSaveInstanceState();
        adapter.replaceAll(items);
        binding.content.list.getLayoutManager().onRestoreInstanceState(savedRecyclerLayoutState);
    }

    @Override
    public void showContent() {
        // Does nothing once detached or after onDestroy has cleared the presenter. Otherwise it
        // picks the list or the empty view by adapter size and posts ShownEmptyPurchasesListEvent
        // each time the empty view is shown. It then shows the content child, stops the spinner
        // and enables pull-to-refresh.
        if (isAdded()) {
            if (presenter == null) {
                return;
            }
            Timber.tag("PurchasesFragment").v("showContent, item list size " + adapter.getItemCount());

            if (adapter.getItemCount() > 0) {
                binding.content.list.setVisibility(View.VISIBLE);
                binding.content.noContent.setVisibility(View.GONE);
            } else {
                binding.content.list.setVisibility(View.GONE);
                binding.content.noContent.setVisibility(View.VISIBLE);
                eventBus.post(new ShownEmptyPurchasesListEvent());
            }
            binding.animator.setDisplayedChildId(R.id.included);
            binding.refreshLayout.setRefreshing(false);
            binding.refreshLayout.setEnabled(true);
        }
    }

    @Override
    public void showError(Throwable throwable) {
        // Only switches the animator; the throwable is not used, and the refresh gesture keeps
        // whatever enabled state it had.
        binding.animator.setDisplayedChildId(R.id.error);
    }

    @Override
    public void showLoading() {
        Timber.tag("PurchasesFragment").v("showLoading");
        binding.animator.setDisplayedChildId(R.id.progress);
        binding.refreshLayout.setEnabled(false);
    }

    @Override
    public void remove(Object item) {
        adapter.remove(item);
    }

    /**
     * Posted by showContent whenever the list is empty; it carries no data.
     */
    public static class ShownEmptyPurchasesListEvent {
    }
}
