/*
 * Shows purchase search results in a RecyclerView, serving as the list view that
 * PurchasesSearchPresenter fills through BaseListView methods forwarded to the PurchasesAdapter.
 * onCreate gathers dependencies from the activity component, builds the presenter and adapter and
 * retains the instance. onCreateView sets up the list with two scroll listeners. onViewCreated
 * gives the presenter the view with an empty bundle, and each later search call from the host
 * activity sets the query and date on the presenter and takes the view again.
 */
package com.welsavik.ui.purchase;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.di3.ActivityComponentImpl;
import app.purchases.PurchasesAdapter;
import app.purchases.PurchasesSearchLoadMoreListener;
import app.purchases.PurchasesSearchPresenter;
import app.purchases.PurchasesSearchScrollListener;
import app.gdpr.EndlessRecyclerOnScrollListener;

import com.welsavik.R;
import com.welsavik.common.ui.BaseListView;
import com.welsavik.databinding.FragmentPurchasesSearchBinding;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;

import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import timber.log.Timber;

import org.joda.time.LocalDate;

public class PurchasesSearchFragment extends BaseFragment implements BaseListView<Object> {
    @Inject
    public PurchasesSearchPresenter presenter;
    @Inject
    public PurchasesAdapter adapter;
    public FragmentPurchasesSearchBinding binding;
    public EndlessRecyclerOnScrollListener scrollListener;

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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.tag("PurchasesSearchFragment").v("onCreate");

        // Assumes the host is a BaseActivity; any other host makes this cast throw
        // ClassCastException.
        ActivityComponentImpl activityComponent = ((BaseActivity) getActivity()).activityComponent;
        // A null from any component getter fails here with this message; the context and session
        // manager are only checked, not stored.
        Objects.requireNonNull(activityComponent.appComponent.getContext(), "Cannot return null from a non-@Nullable component method");
        eventBus = Objects.requireNonNull(activityComponent.appComponent.getEventBus(), "Cannot return null from a non-@Nullable component method");
        amplitudeHelper = Objects.requireNonNull(activityComponent.appComponent.getAmplitudeHelper(), "Cannot return null from a non-@Nullable component method");
        appConfig = Objects.requireNonNull(activityComponent.appComponent.getAppConfig(), "Cannot return null from a non-@Nullable component method");
        database = Objects.requireNonNull(activityComponent.appComponent.getDatabase(), "Cannot return null from a non-@Nullable component method");
        picasso = Objects.requireNonNull(activityComponent.appComponent.getPicasso(), "Cannot return null from a non-@Nullable component method");
        preferences = Objects.requireNonNull(activityComponent.appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method");
        Objects.requireNonNull(activityComponent.appComponent.getSessionManager(), "Cannot return null from a non-@Nullable component method");
        webAuthListener = Objects.requireNonNull(activityComponent.appComponent.getWebAuthListener(), "Cannot return null from a non-@Nullable component method");

        // This presenter is built from only the database and the event bus.
        presenter = new PurchasesSearchPresenter(
                Objects.requireNonNull(activityComponent.appComponent.getDatabase(), "Cannot return null from a non-@Nullable component method"),
                Objects.requireNonNull(activityComponent.appComponent.getEventBus(), "Cannot return null from a non-@Nullable component method"));
        adapter = activityComponent.providePurchasesAdapter();

        // Keeps the presenter and adapter across configuration changes, so results already loaded
        // stay in the adapter.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentPurchasesSearchBinding.inflate(inflater);
        View v = binding.getRoot();
        setupRecyclerView();
        // search is invoked from the parent activity
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips the presenter once a previous onDestroy has nulled it; dropView detaches this
        // fragment before the reference is cleared.
        if (presenter != null) {
            presenter.onDestroy();
            presenter.dropView(this);
            presenter = null;
        }
        Timber.tag("PurchasesSearchFragment").v("onDestroy");
    }

    @Override
    public void onStart() {
        super.onStart();
        Timber.tag("PurchasesSearchFragment").v("onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.tag("PurchasesSearchFragment").v("onStop");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = new Bundle();
        // This bundle carries no query; query text reaches the presenter only through search.
        presenter.takeView(this, bundle);
    }

    /**
     * Shows the loading view, then sets the presenter's query and search date (today, local zone)
     * before loading. Each call loads again; taking the view anew drops the loads still running
     * for earlier text, so their pages never replace this one's.
     */
    public void search(String query) {
        showLoading();
        Bundle bundle = new Bundle();
        bundle.putString("key_search_query", query);
        presenter.maxOrderDate = new LocalDate();
        // Reads back the entry just stored, so searchQuery equals query, including null.
        presenter.searchQuery = bundle.getString("key_search_query", null);
        presenter.takeView(this, bundle);
    }

    public void setupRecyclerView() {
        binding.content.list.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.content.list.setAdapter(adapter);
        binding.content.list.setHasFixedSize(false);

        // Retain an instance so that reset() can be called when the list is replaced
        scrollListener = new PurchasesSearchLoadMoreListener(this, (LinearLayoutManager) binding.content.list.getLayoutManager(), 10);

        // Adds the scroll listener to RecyclerView
        binding.content.list.addOnScrollListener((PurchasesSearchLoadMoreListener) scrollListener);

        // addOnScrollListener keeps both listeners active, next to the load-more one.
        PurchasesSearchScrollListener scrollListener2 = new PurchasesSearchScrollListener(this);
        binding.content.list.addOnScrollListener(scrollListener2);
    }

    @Override
    public void remove(int index) {
        adapter.remove(index);
    }

    @Override
    public void replaceAll(List<Object> items) {
        Timber.tag("PurchasesSearchFragment").v("mScrollListener.reset");
        // Resets paging first, then saves the layout state before the swap and restores it
        // afterwards, so the scroll position survives a new result set.
        scrollListener.reset();
        Parcelable savedRecyclerLayoutState = binding.content.list.getLayoutManager().onSaveInstanceState();
        adapter.replaceAll(items);
        binding.content.list.getLayoutManager().onRestoreInstanceState(savedRecyclerLayoutState);
    }

    @Override
    public void showContent() {
        // Does nothing once detached or after onDestroy has cleared the presenter. It chooses the
        // list or the empty view by adapter size, posts no event and has no refresh layout to
        // update.
        if (isAdded()) {
            if (presenter == null) {
                return;
            }
            Timber.tag("PurchasesSearchFragment").v("showContent, item list size " + adapter.getItemCount());

            if (adapter.getItemCount() > 0) {
                binding.content.list.setVisibility(View.VISIBLE);
                binding.content.noContent.setVisibility(View.GONE);
            } else {
                binding.content.list.setVisibility(View.GONE);
                binding.content.noContent.setVisibility(View.VISIBLE);
            }
            binding.animator.setDisplayedChildId(R.id.included);
        }
    }

    @Override
    public void showError(Throwable throwable) {
        // Only switches the animator; the throwable is not used.
        binding.animator.setDisplayedChildId(R.id.error);
    }

    @Override
    public void showLoading() {
        Timber.tag("PurchasesSearchFragment").v("showLoading");
        // Only the animator changes; the adapter keeps its items until the presenter replaces
        // them.
        binding.animator.setDisplayedChildId(R.id.progress);
    }

    @Override
    public void remove(Object item) {
        adapter.remove(item);
    }
}
