/*
 * Fragment showing the user's orders, kept as a retained instance so its adapter rows and
 * timestamps survive view recreation. inject() builds its own presenter and adapter. The presenter
 * then drives the view through the BaseListView methods, which forward to the adapter and switch
 * the ViewAnimator between progress, content and error. Swipe refresh reaches the presenter at
 * most once a minute, and a recreated view rebinds to the presenter only after ten minutes.
 * Otherwise it redisplays retained rows. showContent posts empty or non-empty events for the host
 * activity.
 */
package com.welsavik.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.di3.ActivityComponentImpl;
import app.auth.link.IntentFactory;
import app.orders.OrdersAdapter;
import app.orders.OrdersLoadMoreListener;
import app.orders.OrdersPresenter;
import app.gdpr.EndlessRecyclerOnScrollListener;

import com.welsavik.R;
import com.welsavik.amazon.ui.ChangedAmazonLoginEvent;
import com.welsavik.common.model.Order;
import com.welsavik.common.ui.BaseListView;
import com.welsavik.databinding.FragmentOrdersBinding;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;
import com.welsavik.ui.details.AddOrderActivity;

import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import timber.log.Timber;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrdersFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseListView<Order> {
    /**
     * Time of the last presenter.takeView. It survives view recreation because the instance is
     * retained, and onCreate resets it to 0 so the first view always binds.
     */
    public long lastTakeViewTime = 0;
    /**
     * Time of the last refresh actually passed to the presenter; used for the one-minute throttle.
     */
    public long lastRefreshTime = 0;
    /**
     * Used only to stop the refresh spinner after a delay; bound to the looper of the thread that
     * constructs the fragment.
     */
    public Handler handler = new Handler();
    /**
     * Rebuilt in each setupRecyclerView and reset by replaceAll.
     */
    public EndlessRecyclerOnScrollListener scrollListener;

    /**
     * Assigned by inject() in onCreate rather than by the injector.
     */
    @Inject public OrdersAdapter adapter;
    @Inject public OrdersPresenter presenter;

    public FragmentOrdersBinding binding;

    @Override
    public void add(int location, Order object) {
        adapter.add(location, object);
    }

    @Override
    public void addAll(List<Order> rows) {
        adapter.addAll(rows);
    }

    @Override
    public int getPosition(Order order) {
        return adapter.getPosition(order);
    }

    @Override
    public int getSize() {
        return adapter.getItemCount();
    }

    @Override

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Timber.tag("OrdersFragment").v("onActivityCreated");
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.tag("OrdersFragment").v("onCreate");
        // Must run before the eventBus.register call below, which uses the bus that inject
        // assigns.
        inject();
        // Retaining the instance keeps the adapter's rows and the timestamps across configuration
        // changes, which onViewCreated relies on.
        setRetainInstance(true);
        lastTakeViewTime = 0;
        if (savedInstanceState == null) {
            // On a fresh start this throws at once if inject left amplitudeHelper null.
            Objects.requireNonNull(amplitudeHelper);
        }

        eventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentOrdersBinding.inflate(inflater, null, false);
        binding.swipeRefresh.setOnRefreshListener(this);
        binding.swipeRefresh.setColorSchemeResources(R.color.slice_red, R.color.slice_blue,
                R.color.slice_orange, R.color.slice_dark_grey);
        // Pull-to-refresh stays off until showContent enables it; showLoading turns it off again.
        binding.swipeRefresh.setEnabled(false);
        setupRecyclerView();
        binding.contentBinding.addOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), AddOrderActivity.class));
            }
        });
        binding.contentBinding.linkInboxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(IntentFactory.createLinkInboxIntent(getContext()));
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);

        if (presenter != null) {
            presenter.onDestroy();
            // Detaches the view and then nulls the presenter, so any later showContent call does
            // nothing.
            presenter.dropView(this);
            presenter = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangedAmazonLoginEvent event) {
        // The flag is set before reloading, so the reloaded rows reflect the new Amazon login
        // state.
        adapter.showAmazonItems = event.loggedIn;
        presenter.reload();
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.tag("OrdersFragment").v("onStop");
        // Stops a running spinner so it is not still shown when the fragment returns.
        binding.swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        long now = System.currentTimeMillis();
        // For example, a view recreated 3 minutes after the last bind gives 180000 ms, under
        // 600000, so the retained rows are shown; after 11 minutes the view rebinds.
        if (now - lastTakeViewTime > DateUtils.MINUTE_IN_MILLIS * 10) {
            lastTakeViewTime = now;
            presenter.takeView(this, new Bundle());
        } else {
            // The retained adapter still holds the rows, so the recreated view shows them.
            showContent();
        }
    }

    @Override
    public void onRefresh() {
        binding.swipeRefresh.setRefreshing(true);

        long delay;
        long now = System.currentTimeMillis();

        // For example, a second pull 30 s after the last refresh skips the presenter and spins for
        // 3 s; a pull after 61 s refreshes and spins for up to 6 s.
        if (now - lastRefreshTime > DateUtils.MINUTE_IN_MILLIS) {
            Timber.tag("OrdersFragment").v("call presenter to refresh");
            lastRefreshTime = now;
            delay = 6000;
            presenter.onRefresh(new Bundle());
        } else {
            Timber.tag("OrdersFragment").v("skip refreshing");
            delay = 3000;
        }
        // Drops any pending stop, so only the latest delay decides when the spinner ends.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed stop can fire after the fragment is detached, so the binding is
                // touched only while it is added.
                if (isAdded()) {
                    binding.swipeRefresh.setRefreshing(false);
                }
            }
        }, delay);
    }

    @Override
    public void remove(int location) {
        adapter.remove(location);
    }

    @Override
    public void remove(Order object) {
        adapter.remove(object);
    }

    @Override
    public void replaceAll(List<Order> rows) {
        // The load-more listener is reset before the rows change, so its counting starts over with
        // the new list.
        scrollListener.reset();
        // The layout manager's state is saved before the swap and restored after it, keeping the
        // scroll position.
        Parcelable recyclerViewState = binding.contentBinding.orderList.getLayoutManager()
                .onSaveInstanceState();
        adapter.replaceAll(rows);
        binding.contentBinding.orderList.getLayoutManager()
                .onRestoreInstanceState(recyclerViewState);
    }

    @Override
    public void showContent() {
        // Calls made after detaching, or after onDestroy cleared the presenter, are ignored.
        if (isAdded() && presenter != null) {
            Timber.tag("OrdersFragment").v("showContent, item list size " + adapter.getItemCount());
            if (adapter.getItemCount() > 0) {
                binding.contentBinding.orderList.setVisibility(View.VISIBLE);
                binding.contentBinding.noContentLayout.setVisibility(View.GONE);
                // OrdersActivity handles these events to turn toolbar scrolling on or off.
                eventBus.post(new ShownNonEmptyOrdersListEvent());
            } else {
                binding.contentBinding.orderList.setVisibility(View.GONE);
                binding.contentBinding.noContentLayout.setVisibility(View.VISIBLE);
                eventBus.post(new ShownEmptyOrdersListEvent());
            }
            // Switches the animator away from the progress or error child to the content.
            binding.viewAnimator.setDisplayedChildId(R.id.included);
            binding.swipeRefresh.setRefreshing(false);
            binding.swipeRefresh.setEnabled(true);
        }
    }

    @Override
    public void showError(Throwable e) {
        // The swipe-refresh state is left unchanged here.
        binding.viewAnimator.setDisplayedChildId(R.id.error);
    }

    @Override
    public void showLoading() {
        Timber.tag("OrdersFragment").v("showLoading");
        binding.viewAnimator.setDisplayedChildId(R.id.progress);
        binding.swipeRefresh.setEnabled(false);
    }

    protected void inject() {
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        ActivityComponentImpl component = ((BaseActivity) getActivity()).activityComponent;

        // Shared services come from the app-level component held by the host activity's component.
        eventBus = component.appComponent.getEventBus();
        amplitudeHelper = component.appComponent.getAmplitudeHelper();
        appConfig = component.appComponent.getAppConfig();
        database = component.appComponent.getDatabase();
        picasso = component.appComponent.getPicasso();
        preferences = component.appComponent.getPreferences();
        webAuthListener = component.appComponent.getWebAuthListener();

        // The presenter and adapter are built by hand here with collaborators taken from the app
        // component.
        presenter = new OrdersPresenter(component.appComponent.getDatabase(),
                component.appComponent.getRefreshController(), component.appComponent.getOrderController(),
                component.appComponent.getPreferences(), component.appComponent.getEventBus());

        adapter = new OrdersAdapter(component.activityProvider.get(), component.appComponent.getPicasso(),
                component.appComponent.getDatabase(), component.appComponent.getPreferences(),
                component.appComponent.getEventBus());
    }

    public void setupRecyclerView() {
        binding.contentBinding.orderList.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.contentBinding.orderList.setAdapter(adapter);
        binding.contentBinding.orderList.setHasFixedSize(false);
        // The load-more listener gets this view and the list's layout manager.
        scrollListener = new OrdersLoadMoreListener(this,
                (LinearLayoutManager) binding.contentBinding.orderList.getLayoutManager(), 10);
        // setOnScrollListener replaces any listener set before, so each new view has exactly one.
        binding.contentBinding.orderList.setOnScrollListener(scrollListener);
    }

    // Events Posted
    public static class ShownEmptyOrdersListEvent { }

    /**
     * Marker posted by showContent when the adapter has at least one row; it carries no data.
     */
    public static class ShownNonEmptyOrdersListEvent {    }
}
