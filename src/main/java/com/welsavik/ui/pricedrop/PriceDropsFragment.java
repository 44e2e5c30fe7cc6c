/*
 * Shows the user's price drops in a swipe-to-refresh list and keeps that list in step with events
 * from the rest of the app. onCreate pulls each dependency from the host activity's component by
 * hand, builds the PriceDropAdapter and the ContentFragment presenter that owns it, and registers
 * on the event bus. onCreateView binds the list to that shared adapter, and onResume hands the
 * view to the presenter at most once per ten minutes. showLoading, showContent and showError are
 * the BaseView callbacks that swap the view animator between panels and switch refresh off or on.
 * Bus events update, remove, restore or insert rows in the same adapter.
 */
package com.welsavik.ui.pricedrop;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.amazon.login.WebAuthListener;
import app.auth.link.IntentFactory;
import app.di3.ActivityComponentImpl;
import app.pricedrop.ContentFragment;
import app.pricedrop.PriceDropAdapter;


import com.google.android.material.snackbar.Snackbar;
import com.welsavik.R;
import com.welsavik.SliceAppConfig;
import com.welsavik.common.model.PriceDrop;
import com.welsavik.common.ui.BaseView;
import com.welsavik.database.SliceDB;
import com.welsavik.databinding.FragmentPriceDropsBinding;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.controller.ItemController;
import com.welsavik.network.controller.RefreshController;
import com.welsavik.network.job.item.UpdateItemImageJob;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;
import com.welsavik.ui.event.ChangeType;
import com.welsavik.ui.event.UpdatedPriceDropUIEvent;
import com.welsavik.ui.purchase.CheckPriceFragment;
import com.welsavik.utils.Preferences;
import com.squareup.picasso.Picasso;

import java.util.Objects;

import javax.inject.Inject;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PriceDropsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseView {
    public static final int INITIAL_VALUE = 0;

    /**
     * Wall-clock millis of the last resume that handed the view to the presenter. It starts at 0,
     * so the first onResume always loads.
     */
    public long lastResumeTime = 0;
    public FragmentPriceDropsBinding binding;
    @Inject
    public ItemController itemController;
    @Inject
    public ContentFragment presenter;
    /**
     * Runs the delayed callbacks that stop the refresh spinner. It is built when the fragment is
     * constructed and posts to that thread's looper.
     */
    public Handler handler = new Handler();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is a BaseActivity; any other host throws ClassCastException
        // here.
        ActivityComponentImpl component = ((BaseActivity) getActivity()).activityComponent;
        // Each requireNonNull throws NullPointerException with this message if the component hands
        // back null, so a broken component fails in onCreate rather than at first use.
        Objects.requireNonNull(component.appComponent.getApplication(), "Cannot return null from a non-@Nullable component method");
        EventBus bus = component.appComponent.getEventBus();
        Objects.requireNonNull(bus, "Cannot return null from a non-@Nullable component method");
        eventBus = bus;
        AmplitudeHelper helper = component.appComponent.getAmplitudeHelper();
        Objects.requireNonNull(helper, "Cannot return null from a non-@Nullable component method");
        amplitudeHelper = helper;
        Objects.requireNonNull(component.appComponent.getJobManager(), "Cannot return null from a non-@Nullable component method");
        Objects.requireNonNull(component.appComponent.getContext(), "Cannot return null from a non-@Nullable component method");
        SliceAppConfig config = component.appComponent.getAppConfig();
        Objects.requireNonNull(config, "Cannot return null from a non-@Nullable component method");
        appConfig = config;
        SliceDB db = component.appComponent.getDatabase();
        Objects.requireNonNull(db, "Cannot return null from a non-@Nullable component method");
        database = db;
        Picasso picasso = component.appComponent.getPicasso();
        Objects.requireNonNull(picasso, "Cannot return null from a non-@Nullable component method");
        this.picasso = picasso;
        Preferences preferences = component.appComponent.getPreferences();
        Objects.requireNonNull(preferences, "Cannot return null from a non-@Nullable component method");
        this.preferences = preferences;
        WebAuthListener authListener = component.appComponent.getWebAuthListener();
        Objects.requireNonNull(authListener, "Cannot return null from a non-@Nullable component method");
        webAuthListener = authListener;
        // The values from here to the presenter's construction only feed the adapter and
        // presenter; the fragment keeps none of them and reaches rows only through
        // presenter.adapter.
        LoaderManager manager = component.loaderManagerProvider.get();
        AppCompatActivity activity = component.activityProvider.get();
        SliceDB db1 = component.appComponent.getDatabase();
        Objects.requireNonNull(db1, "Cannot return null from a non-@Nullable component method");
        RefreshController controller = component.appComponent.getRefreshController();
        Objects.requireNonNull(controller, "Cannot return null from a non-@Nullable component method");
        EventBus bus1 = component.appComponent.getEventBus();
        Objects.requireNonNull(bus1, "Cannot return null from a non-@Nullable component method");
        Preferences preferences1 = component.appComponent.getPreferences();
        Objects.requireNonNull(preferences1, "Cannot return null from a non-@Nullable component method");
        AppCompatActivity activity1 = component.activityProvider.get();
        Picasso picasso1 = component.appComponent.getPicasso();
        Objects.requireNonNull(picasso1, "Cannot return null from a non-@Nullable component method");
        SliceDB db2 = component.appComponent.getDatabase();
        Objects.requireNonNull(db2, "Cannot return null from a non-@Nullable component method");
        AmplitudeHelper helper1 = component.appComponent.getAmplitudeHelper();
        Objects.requireNonNull(helper1, "Cannot return null from a non-@Nullable component method");
        EventBus bus2 = component.appComponent.getEventBus();
        Objects.requireNonNull(bus2, "Cannot return null from a non-@Nullable component method");
        ItemController controller1 = component.appComponent.getItemController();
        Objects.requireNonNull(controller1, "Cannot return null from a non-@Nullable component method");
        PriceDropAdapter adapter = new PriceDropAdapter(activity1, picasso1, db2, helper1, bus2, controller1);
        presenter = new ContentFragment(manager, activity, db1, controller, bus1, preferences1, adapter);
        Objects.requireNonNull(component.appComponent.getRefreshController(), "Cannot return null from a non-@Nullable component method");
        ItemController controller2 = component.appComponent.getItemController();
        Objects.requireNonNull(controller2, "Cannot return null from a non-@Nullable component method");
        itemController = controller2;
        // A retained instance keeps this presenter and its adapter across configuration changes,
        // so onCreate and onDestroy run once while the view is rebuilt. That is why onResume can
        // show the existing rows without reloading.
        setRetainInstance(true);
        // Paired with the unregister in onDestroy, so the subscription lasts as long as the
        // retained fragment.
        eventBus.register(this);
        lastResumeTime = 0;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentPriceDropsBinding.inflate(inflater, null);
        View view = binding.getRoot();

        binding.swipeRefresh.setOnRefreshListener(this);
        binding.swipeRefresh.setColorSchemeResources(R.color.slice_red, R.color.slice_blue, R.color.slice_orange, R.color.slice_dark_grey);

        binding.contentBinding.dropsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(IntentFactory.createDealsIntent(getContext()));
            }
        });
        // Refresh stays off until showContent or showError enables it, so a swipe cannot start a
        // load before the first one finishes.
        binding.swipeRefresh.setEnabled(false);
        // Needs presenter.adapter, so it depends on onCreate having run first.
        setupRecyclerView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
        // Detaching and nulling the presenter makes a later showContent do nothing, because it
        // checks for null.
        if (presenter != null) {
            presenter.onDestroy();
            presenter.dropView(this);
            presenter = null;
        }
        Timber.tag("PriceDropsFragment").v("onDestroy");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final UpdatedPriceDropUIEvent event) {
        Timber.tag("PriceDropsFragment").v(new StringBuilder("on PriceDropDetailsActivity.UpdatedPriceDropEvent, type ")
            .append(event.getType())
            .toString());
        // Finds the row by asking the adapter; -1 means the drop is not in the list, and then
        // update and removal are skipped.
        final int position =
            ((PriceDropAdapter) binding.contentBinding.dropsList.getAdapter()).getPosition(event.getPriceDrop());
        Timber.tag("PriceDropsFragment").v("price drop position " + position);
        if (event.getType() == ChangeType.UPDATE) {
            if (position > -1) {
                presenter.adapter.update(position, event.getPriceDrop());
                // Tells other subscribers the new value of getSavedAmount after the row changed.
                eventBus.post(new ChangedSavingEvent(SliceDB.itemPriceDropDao.getSavedAmount()));
            }
        } else if (event.getType() == ChangeType.DELETE) {
            if (position > -1) {
                // The row leaves the list at once; the server delete waits until the snackbar
                // is dismissed.
                presenter.adapter.remove(position);
                eventBus.post(new ChangedSavingEvent(SliceDB.itemPriceDropDao.getSavedAmount()));
            }

            //Undo delete logic
            Snackbar.make(binding.getRoot(), getString(R.string.your_price_drop_been_deleted), Snackbar.LENGTH_LONG)
                .setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int dismissEvent) {
                        super.onDismissed(snackbar, dismissEvent);
                        // Every dismissal deletes except pressing undo, which never calls
                        // deletePriceDrop.
                        if (dismissEvent != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                            // Runs on timeout, swipe-away or a replacing snackbar, so the row
                            // removed above is then deleted through the item controller.
                            itemController.deletePriceDrop(event.getPriceDrop());
                        }
                    }
                }).setAction(getString(R.string.undo), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Timber.tag("PriceDropsFragment").v("undo");
                    // Undo clears the deleted flag, saves the drop again and re-inserts it at the
                    // index it was removed from. Example: a drop removed at index 2 goes back to
                    // index 2 and the list scrolls to it. With position -1 the drop is saved but
                    // no row is added.
                    PriceDrop priceDrop = event.getPriceDrop();
                    priceDrop.setDeleted(false);
                    SliceDB.itemPriceDropDao.savePriceDrop(event.getPriceDrop());
                    if (position > -1) {
                        presenter.adapter.add(position, priceDrop);
                        binding.contentBinding.dropsList.scrollToPosition(position);
                    }
                    eventBus.post(new ChangedSavingEvent(SliceDB.itemPriceDropDao.getSavedAmount()));
                }
            })
                .show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: a load at time t, a resume at t plus 5 minutes shows the retained rows, and a
        // resume at t plus 11 minutes reloads. The window counts from the last load, since
        // lastResumeTime only changes on that branch.
        final long now = System.currentTimeMillis();
        // limit loading to 10 mins
        if (now - lastResumeTime > 10 * 60 * 1000) {
            lastResumeTime = now;
            // Starts the presenter's load with an empty Bundle, unlike the FORCE_REFRESH bundle
            // sent from onRefresh.
            presenter.takeView(this, new Bundle());
        } else {
            // The retained adapter still holds the rows, so a recreated view shows them.
            showContent();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Clears the spinner so it is not still turning when the screen comes back.
        binding.swipeRefresh.setRefreshing(false);
    }

    /**
     * swipe-to-refresh helper method
     */
    @Override
    public void onRefresh() {
        // Shows the spinner at once, before the presenter reports back through showContent or
        // showError.
        binding.swipeRefresh.setRefreshing(true);
        presenter.onLoad(null);
        // Clearing every pending callback of this handler keeps repeated swipes from stacking
        // spinner timers.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The callback can fire after the fragment is detached, so it touches the binding
                // only while added.
                if (isAdded()) {
                    binding.swipeRefresh.setRefreshing(false);
                }
            }
        }, 10000);

        // measured from a start time of 0, so a forced refresh always happens
        long delay = 3000;
        if (System.currentTimeMillis() - 0 > 1 * 60 * 1000) {
            Timber.tag("PriceDropsFragment").v("call presenter to refresh");
            delay = 6000;
            Bundle bundle = new Bundle();
            // Flags this load as forced for the presenter, unlike the plain onLoad call above.
            bundle.putBoolean("FORCE_REFRESH", true);
            presenter.onLoad(bundle);
        } else {
            Timber.tag("PriceDropsFragment").v("skip refreshing");
        }

        // This clears the 10-second timeout posted above, so only the delayed stop below is left.
        // On the forced branch it fires after 6000 ms.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    binding.swipeRefresh.setRefreshing(false);
                }
            }
        }, delay);
    }

    /**
     * set recycler view
     */
    public void setupRecyclerView() {
        // Called on each new view; the adapter comes from the retained presenter, so a rebuilt
        // list shows the same rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        binding.contentBinding.dropsList.setLayoutManager(layoutManager);
        binding.contentBinding.dropsList.setAdapter(presenter.adapter);
        // Tells the RecyclerView its size may change with its content.
        binding.contentBinding.dropsList.setHasFixedSize(false);
    }

    @Override
    public void showContent() {
        // After onDestroy the presenter is null and this call does nothing.
        if (presenter != null) {
            Timber.tag("PriceDropsFragment").v(new StringBuilder("showContent, item list size ")
                .append(presenter.adapter.getItemCount())
                .toString());

            // An empty adapter shows the no-content layout with its deals button instead of a
            // blank list.
            if (presenter.adapter.getItemCount() > 0) {
                binding.contentBinding.dropsList.setVisibility(View.VISIBLE);
                binding.contentBinding.noContentLayout.setVisibility(View.GONE);
            } else {
                binding.contentBinding.dropsList.setVisibility(View.GONE);
                binding.contentBinding.noContentLayout.setVisibility(View.VISIBLE);
            }
            // Switches from the progress or error panel to the panel that holds the list.
            binding.viewAnimator.setDisplayedChildId(R.id.included);
            binding.swipeRefresh.setRefreshing(false);
            // Refresh turns on here and in showError; showLoading turns it off again.
            binding.swipeRefresh.setEnabled(true);

            // Republishes the saved amount on each successful show, so other subscribers refresh
            // with the list.
            eventBus.post(new ChangedSavingEvent(SliceDB.itemPriceDropDao.getSavedAmount()));
        }
    }

    @Override
    public void showError(Throwable throwable) {
        // The list and adapter stay as they were; turning refresh on lets the user retry by
        // swiping.
        binding.viewAnimator.setDisplayedChildId(R.id.error);
        binding.swipeRefresh.setEnabled(true);
    }

    @Override
    public void showLoading() {
        Timber.tag("PriceDropsFragment").v("showLoading");
        binding.viewAnimator.setDisplayedChildId(R.id.progress);
        // Turning refresh off during a load stops a swipe from starting a second load on top of
        // it.
        binding.swipeRefresh.setEnabled(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final UpdateItemImageJob.UpdatedItemImageEvent event) {
        Timber.tag("PriceDropsFragment").v("on PostItemImageJob.PostedItemImageEvent");
        if (event.isSuccess()) {
            // Only successful image updates are handled. The drop is read again from the database
            // by the item's key, and its row is updated if shown; the saved amount is not
            // reposted.
            PriceDrop priceDrop = SliceDB.itemPriceDropDao.getPriceDropByItemId(event.getItem().getKey(),
                SliceDB.merchantDao);
            final int position =
                ((PriceDropAdapter) binding.contentBinding.dropsList.getAdapter()).getPosition(priceDrop);
            Timber.tag("PriceDropsFragment").v("item position " + position);
            if (position > -1) {
                presenter.adapter.update(position, priceDrop);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final CheckPriceFragment.ConvertedPriceDropUIEvent convertedPriceDropUIEvent) {
        Timber.tag("PriceDropsFragment").v("add converted price drop");
        // The converted drop always goes to the top with no position check. The list is forced
        // visible because it may have been showing the empty layout.
        presenter.adapter.add(0, convertedPriceDropUIEvent.priceDrop);
        binding.contentBinding.dropsList.setVisibility(View.VISIBLE);
        binding.contentBinding.noContentLayout.setVisibility(View.GONE);
        binding.contentBinding.dropsList.scrollToPosition(0);
    }

    /**
     * Carries a price drop count read from SliceDB.itemPriceDropDao.
     */
    public static class ChangedSavingEvent {
        public final int count;

        public ChangedSavingEvent(int count) {
            this.count = count;
        }
    }

}
