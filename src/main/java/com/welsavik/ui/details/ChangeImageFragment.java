/*
 * Shows image search results for an item in a two-column staggered grid inside
 * ChangeImageActivity. onCreate takes its collaborators from the activity's component, builds the
 * ChangeImageAdapter, and retains the instance across configuration changes. onActivityCreated
 * picks the starting search term and writes it into the activity's SearchView: either the term
 * passed in, or a description built from the item's order and merchant. A non-empty term is
 * submitted there, which starts the search. Results arrive as UpdatedImageSearchEvent on the
 * EventBus, delivered only between onStart and onStop, and are appended to the adapter.
 */
package com.welsavik.ui.details;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.amazon.login.WebAuthListener;
import app.di3.ActivityComponentImpl;
import app.slice.order.OrderHelper;
import app.order.details.ChangeImageAdapter;

import com.welsavik.R;
import com.welsavik.SliceAppConfig;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Order;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.database.SliceDB;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.controller.ImageSearchController;
import com.welsavik.network.controller.ItemController;
import com.welsavik.network.job.action.UpdateImageSearchJob;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;
import com.welsavik.ui.deal.DealsFragment;
import com.welsavik.utils.Preferences;
import com.squareup.picasso.Picasso;

import java.util.Objects;

import javax.inject.Inject;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChangeImageFragment extends BaseFragment implements SearchView.OnQueryTextListener {
    public View rootView;
    public RecyclerView imageList = null;
    /**
     * Item whose image is being changed. It stays null without arguments, and its key goes to the
     * adapter as item id, or 0 when absent.
     */
    public Item item = null;
    public ChangeImageAdapter imageAdapter;
    @Inject
    public ImageSearchController imageSearchController;
    @Inject
    public ItemController itemController;

    public ChangeImageFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets the fragment add entries to the activity's options menu.
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        Timber.tag("ChangeImageFragment").v("populateSearchText ");
        if (null != bundle) {
            item = (Item) bundle.getSerializable("key_item");
            String searchTerm = bundle.getString("key_search_term");
            // A term is derived only for an item with no explicit term; a passed term is used as
            // is.
            if (item != null && searchTerm == null) {
                //from order detail, get unit description for default search key
                Long orderId = item.getOrder().getKey();
                Objects.requireNonNull(database);
                // Order loaded by the key of the item's order. Its merchant is looked up only when
                // the order has one, and null is passed otherwise.
                Order order = SliceDB.orderDao.getOrder(orderId);

                Long merchantId = (order.getMerchant() != null) ? order.getMerchant().getKey() : null;
                Merchant merchant = null;
                if (merchantId != null) {
                    Objects.requireNonNull(database);
                    merchant = SliceDB.merchantDao.getMerchant(merchantId);
                }
                // Built from the item, order and merchant, with the unsupported_merchant text also
                // passed in.
                searchTerm = OrderHelper.getItemDescription(getActivity(), item, order, merchant, getString(R.string.unsupported_merchant));
            }


            // An empty term clears the field without submitting and opens the keyboard. A
            // non-empty term is submitted, running the activity's onQueryTextSubmit path.
            if (TextUtils.isEmpty(searchTerm)) {
                // Clear the existing text
                ((ChangeImageActivity) getActivity()).searchView.setQuery("", false);
                UIHelper.showKeyboard(getActivity());
            } else {
                ((ChangeImageActivity) getActivity()).searchView.setQuery(searchTerm, true);
            }
            imageAdapter.setItemId((item != null) ? item.getKey() : 0L);

        } else {
            // Without arguments nothing is searched, and the user just gets the keyboard.
            UIHelper.showKeyboard(getActivity());
        }

        // Matters for a retained instance, whose adapter would otherwise still hold results from
        // before a configuration change.
        if (imageAdapter != null) {
            imageAdapter.clear();
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity. Each dependency is fetched and null-checked before the
        // adapter is built at the end, since the adapter needs picasso, database and
        // itemController.
        ActivityComponentImpl activityComponent = ((BaseActivity) getActivity()).activityComponent;
        Objects.requireNonNull(activityComponent.appComponent.getApplication(), "Cannot return null from a non-@Nullable component method");
        EventBus bus = activityComponent.appComponent.getEventBus();
        Objects.requireNonNull(bus, "Cannot return null from a non-@Nullable component method");
        eventBus = bus;
        AmplitudeHelper helper = activityComponent.appComponent.getAmplitudeHelper();
        Objects.requireNonNull(helper, "Cannot return null from a non-@Nullable component method");
        amplitudeHelper = helper;
        Objects.requireNonNull(activityComponent.appComponent.getJobManager(), "Cannot return null from a non-@Nullable component method");
        Objects.requireNonNull(activityComponent.appComponent.getContext(), "Cannot return null from a non-@Nullable component method");
        SliceAppConfig config = activityComponent.appComponent.getAppConfig();
        Objects.requireNonNull(config, "Cannot return null from a non-@Nullable component method");
        appConfig = config;
        SliceDB db = activityComponent.appComponent.getDatabase();
        Objects.requireNonNull(db, "Cannot return null from a non-@Nullable component method");
        database = db;
        Picasso picassoInstance = activityComponent.appComponent.getPicasso();
        Objects.requireNonNull(picassoInstance, "Cannot return null from a non-@Nullable component method");
        picasso = picassoInstance;
        Preferences prefs = activityComponent.appComponent.getPreferences();
        Objects.requireNonNull(prefs, "Cannot return null from a non-@Nullable component method");
        preferences = prefs;
        Objects.requireNonNull(activityComponent.appComponent.getScraperServiceFactory(), "Cannot return null from a non-@Nullable component method");
        WebAuthListener listener = activityComponent.appComponent.getWebAuthListener();
        Objects.requireNonNull(listener, "Cannot return null from a non-@Nullable component method");
        webAuthListener = listener;
        ImageSearchController searchController = activityComponent.appComponent.getImageSearchController();
        Objects.requireNonNull(searchController, "Cannot return null from a non-@Nullable component method");
        imageSearchController = searchController;
        ItemController controller = activityComponent.appComponent.getItemController();
        Objects.requireNonNull(controller, "Cannot return null from a non-@Nullable component method");
        itemController = controller;
        imageAdapter = new ChangeImageAdapter((BaseActivity) getActivity(), picasso, database, itemController);

        // Retained across configuration changes, so onCreate, adapter creation and the Change
        // Image event run once per instance rather than on each rotation.
        setRetainInstance(true);

        // savedInstanceState is null only on a fresh start, so a restore after the process was
        // killed does not count the event again.
        if (savedInstanceState == null) {
            amplitudeHelper.trackEvent("Change Image");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching; the fragment manager adds it.
        rootView = inflater.inflate(R.layout.fragment_change_item_image, container, false);
        imageList = (RecyclerView) rootView.findViewById(R.id.image_list);
        imageList.setAdapter(imageAdapter);

        int spanCount = 2; //how many columns
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        imageList.setLayoutManager(layoutManager);
        // Spacing between grid cells comes from the discover_grid_spacing dimension.
        DealsFragment.ItemOffsetDecoration itemDecoration = new DealsFragment.ItemOffsetDecoration(getContext(), R.dimen.discover_grid_spacing);
        imageList.addItemDecoration(itemDecoration);
        imageList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The keyboard is hidden when the user starts dragging the grid, not during
                // programmatic scrolls.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    UIHelper.hideKeyboard(getActivity(), imageList.getWindowToken());
                }
            }
        });


        return rootView;
    }


    @Override
    public boolean onQueryTextSubmit(String s) {
        // Both listener methods do nothing and return false, leaving the query to default
        // handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the adapter makes onEvent skip results that arrive after destruction.
        if (imageAdapter != null) {
            imageAdapter = null;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so search results reach this fragment only while it is started.
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateImageSearchJob.UpdatedImageSearchEvent event) {
        Timber.tag("ChangeImageFragment").v("on PostedImageSearchEvent " + event.isSuccess());
        // Failed searches are ignored. addAll appends and nothing here clears first, so two
        // successful events of 10 images each leave 20 in the grid.
        if (event.isSuccess()) {
            if (imageAdapter != null) {
                Timber.tag("ChangeImageFragment").v("image size " + event.getImageList().size());
                imageAdapter.addAll(event.getImageList());
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

}
