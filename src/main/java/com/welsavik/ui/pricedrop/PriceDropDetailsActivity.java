/*
 * Hosts the price drop detail screen as a floating window. onCreate resolves one PriceDrop from
 * the launching intent, either by looking up an item id parsed from a resource href or by reading
 * a serialized object, and closes the screen when neither yields one. The options menu offers
 * status changes that mutate that PriceDrop in place and persist it through PriceDropActions or
 * the DAO. Most of these then call onPriceDropUpdated, which broadcasts the change, rebuilds the
 * menu via onPrepareOptionsMenu and refreshes the status line. While started, the activity also
 * listens on the event bus for requests to push another detail fragment and for refund requests
 * made in a child fragment.
 */
package com.welsavik.ui.pricedrop;

import timber.log.Timber;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.auth.link.IntentFactory;
import app.pricedrop.PriceDropActions;
import app.dao.ItemPriceDropDao;
import app.di3.ActivityComponentImpl;

import com.welsavik.R;
import com.welsavik.common.model.PriceDrop;
import com.welsavik.common.ui.event.ChangedFragmentEvent;
import com.welsavik.common.ui.utils.ActivityHelper;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.common.utils.StringUtils;
import com.welsavik.network.controller.ItemController;
import com.welsavik.ui.common.FloatingWindowActivity;
import com.welsavik.ui.event.ChangeType;
import com.welsavik.ui.event.UpdatedPriceDropUIEvent;

import java.util.Date;
import java.util.Objects;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PriceDropDetailsActivity extends FloatingWindowActivity {
    /**
     * The single price drop this screen acts on. Menu actions change its fields directly rather
     * than replacing it, so the UPDATE and DELETE events posted from the menu carry this same
     * instance.
     */
    public PriceDrop priceDrop;
    /**
     * Status line under the toolbar; it is only assigned once onCreate has found a price drop.
     */
    public TextView statusText;

    @Inject
    public ItemController itemController;

    @Override
    public void navigateUp() {
        startActivity(IntentFactory.createHomeIntent(this));
    }

    @Override
    public Fragment createFragment() {
        return new PriceDropDetailsFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_price_drop_details;
    }

    @Override
    public boolean showToolbar() {
        return true;
    }

    /**
     * Turns a stored date string into a short localized date for the status messages. A null input
     * short-circuits to an empty string without calling DateUtils at all.
     */
    public final String formatDate(String date) {
        if (date != null) {
            Date parsedDate = null;
            try {
                parsedDate = DateUtils.parse(date);
            } catch (Exception e) {
                // An unparsable date is formatted as null
            }
            return DateUtils.getShortDate(this, parsedDate, false);
        }
        return "";
    }

    /**
     * Chooses the message from the status. EXPIRED shows the expiry date, RECEIVED the received
     * date, and REQUESTED and USER_REQUESTED share one message with the requested date. INVALID
     * shows a fixed message without a date, and any other status, ACTIVE for example, hides the
     * line. Each visible case sets visibility again because an earlier call may have set GONE.
     */
    public final void updateStatusView(PriceDrop priceDrop) {
        if (priceDrop.getStatus() == PriceDrop.Status.EXPIRED) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(String.format(getString(R.string.status_price_drop_expired), formatDate(priceDrop.getExpiryDate())));
        } else if (priceDrop.getStatus() == PriceDrop.Status.RECEIVED) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(String.format(getString(R.string.status_refund_received), formatDate(priceDrop.getReceivedDate())));
        } else if (priceDrop.getStatus() == PriceDrop.Status.REQUESTED || priceDrop.getStatus() == PriceDrop.Status.USER_REQUESTED) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(String.format(getString(R.string.status_refund_requested), formatDate(priceDrop.getRequestedDate())));
        } else if (priceDrop.getStatus() == PriceDrop.Status.INVALID) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(getString(R.string.status_price_drop_invalid));
        } else {
            statusText.setVisibility(View.GONE);
        }
    }

    /**
     * Common tail of the menu status changes and of the refund request event. The UPDATE event
     * lets other subscribers redraw, and invalidateOptionsMenu makes the system call
     * onPrepareOptionsMenu again so the menu matches the new status. The status line is then
     * redrawn from the argument passed in.
     */
    public void onPriceDropUpdated(PriceDrop priceDrop) {
        eventBus.post(new UpdatedPriceDropUIEvent(priceDrop, ChangeType.UPDATE));
        invalidateOptionsMenu();
        updateStatusView(priceDrop);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.setEnterTransition(this);

        // Inject the dependencies provided by the application component
        ActivityComponentImpl component = activityComponent;
        // Each dependency is fetched from the application component and null-checked, so a missing
        // one fails here with a NullPointerException rather than later. The Application and
        // Picasso results are only checked, not kept.
        eventBus = Objects.requireNonNull(component.appComponent.getEventBus(), "Cannot return null from a non-@Nullable component method");
        amplitudeHelper = Objects.requireNonNull(component.appComponent.getAmplitudeHelper(), "Cannot return null from a non-@Nullable component method");
        zendeskHelper = Objects.requireNonNull(component.appComponent.getZendeskHelper(), "Cannot return null from a non-@Nullable component method");
        firebaseHelper = Objects.requireNonNull(component.appComponent.getFirebaseHelper(), "Cannot return null from a non-@Nullable component method");
        Objects.requireNonNull(component.appComponent.getApplication(), "Cannot return null from a non-@Nullable component method");
        appConfig = Objects.requireNonNull(component.appComponent.getAppConfig(), "Cannot return null from a non-@Nullable component method");
        database = Objects.requireNonNull(component.appComponent.getDatabase(), "Cannot return null from a non-@Nullable component method");
        Objects.requireNonNull(component.appComponent.getPicasso(), "Cannot return null from a non-@Nullable component method");
        preferences = Objects.requireNonNull(component.appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method");
        authController = Objects.requireNonNull(component.appComponent.getAuthController(), "Cannot return null from a non-@Nullable component method");
        userController = Objects.requireNonNull(component.appComponent.getUserController(), "Cannot return null from a non-@Nullable component method");
        apiServiceFactory = Objects.requireNonNull(component.appComponent.getApiServiceFactory(), "Cannot return null from a non-@Nullable component method");
        itemController = Objects.requireNonNull(component.appComponent.getItemController(), "Cannot return null from a non-@Nullable component method");

        // The resource href extra wins over the serialized price drop. When both are present the
        // database lookup by item id is used and the serialized object is ignored.
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String resourceHref = extras.getString("key_pn_resource_href");
                if (resourceHref != null) {
                    priceDrop = database.itemPriceDropDao.getPriceDropByItemId(
                            StringUtils.parseHref(resourceHref), database.merchantDao);
                } else {
                    priceDrop = (PriceDrop) extras.getSerializable("key_price_drop");
                }
            }
        }

        // Without a price drop the screen closes immediately. Returning here also skips the
        // statusText lookup, so statusText stays null for this instance.
        if (priceDrop == null) {
            Timber.tag("PriceDropDetailsActivity").v("invalid price drop, mPriceDrop " + priceDrop + " " + (priceDrop != null ? priceDrop.getStatus() : ""));
            finish();
            return;
        }

        statusText = findViewById(R.id.status);
        updateStatusView(priceDrop);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates every action; onPrepareOptionsMenu then decides which are visible for the
        // current status.
        getMenuInflater().inflate(R.menu.price_drop_details, menu);
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangedFragmentEvent event) {
        ChangedFragmentEvent.FragmentDestination destination = event.getDestination();
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fragment = null;
        String tag = null;

        if (destination == ChangedFragmentEvent.FragmentDestination.PriceDropDetails) {
            fragment = new PriceDropDetailsFragment();
            tag = "TAG_PRICE_DROP_DETAILS_FRAGMENT";

        } else if (destination == ChangedFragmentEvent.FragmentDestination.PriceDropCheck) {
            fragment = new PriceDropCheckFragment();
            tag = "TAG_PRICE_DROP_CHECK_FRAGMENT";

        } else if (destination == ChangedFragmentEvent.FragmentDestination.PriceDropRequestOption) {
            fragment = new PriceDropRequestOptionFragment();
            tag = "TAG_PRICE_DROP_REQUEST_OPTION_FRAGMENT";
        }

        // Arguments from the event are merged into the fragment's own bundle rather than replacing
        // it.
        if (fragment != null && event.getArguments() != null) {
            fragment.getArguments().putAll(event.getArguments());
        }

        if (fragment != null) {
            try {
                // add rather than replace keeps the previous fragment in the container under the
                // new one. The unnamed back stack entry lets Back remove just the added fragment.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
                transaction.add(R.id.root_container, fragment, tag);
                transaction.addToBackStack(null);
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a price drop every item is reported as handled and nothing changes.
        if (priceDrop == null) {
            return true;
        }

        // Each status case follows the same order: change the in-memory object, persist it, then
        // call onPriceDropUpdated so the menu and status line are redrawn from the changed object.
        // Every id, including unlisted ones, returns true, so super.onOptionsItemSelected is never
        // reached.
        switch (item.getItemId()) {
            case R.id.received: {
                PriceDropActions.markReceived(priceDrop, database, itemController, amplitudeHelper, this);
                onPriceDropUpdated(priceDrop);
                return true;
            }
            case R.id.active: {
                PriceDropActions.markActive(priceDrop, database, itemController);
                onPriceDropUpdated(priceDrop);
                return true;
            }
            case R.id.expired: {
                priceDrop.setStatus(PriceDrop.Status.EXPIRED);
                // Expiring from the menu records today as the expiry date, which updateStatusView
                // then shows.
                priceDrop.setExpiryDate(DateUtils.getToday());
                PriceDropActions.updatePriceDrop(priceDrop, database, itemController);
                onPriceDropUpdated(priceDrop);
                return true;
            }
            case R.id.delete: {
                // Deletion is stored as a flag on the row, written by an upsert keyed on the href,
                // instead of removing the row. The DELETE event replaces the usual update path,
                // and the screen closes.
                priceDrop.setDeleted(true);
                ItemPriceDropDao dao = database.itemPriceDropDao;
                ContentValues values = dao.toContentValues(priceDrop);
                dao.upsert(priceDrop.getHref(), values);
                eventBus.post(new UpdatedPriceDropUIEvent(priceDrop, ChangeType.DELETE));
                finish();
                return true;
            }
            case R.id.invalid: {
                priceDrop.setStatus(PriceDrop.Status.INVALID);
                // The reason string is fixed for invalidations made from this menu.
                priceDrop.setInvalidReason("User Marked");
                PriceDropActions.updatePriceDrop(priceDrop, database, itemController);
                onPriceDropUpdated(priceDrop);
                return true;
            }
            case R.id.requested: {
                priceDrop.setStatus(PriceDrop.Status.REQUESTED);
                // A manual request is stamped with today's date and the requester USER.
                priceDrop.setRequestedDate(DateUtils.getToday());
                priceDrop.setRequester("USER");
                PriceDropActions.updatePriceDrop(priceDrop, database, itemController);
                onPriceDropUpdated(priceDrop);
                return true;
            }
            default: {
                return true;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem activeMenuItem = menu.findItem(R.id.active);
        MenuItem receivedMenuItem = menu.findItem(R.id.received);
        MenuItem expiredMenuItem = menu.findItem(R.id.expired);
        MenuItem invalidMenuItem = menu.findItem(R.id.invalid);
        MenuItem requestedMenuItem = menu.findItem(R.id.requested);

        if (priceDrop.getStatus() == PriceDrop.Status.RECEIVED) {
            activeMenuItem.setVisible(true);
            activeMenuItem.setTitle(getString(R.string.action_not_received));
            expiredMenuItem.setVisible(false);
            receivedMenuItem.setVisible(false);
            invalidMenuItem.setVisible(false);
            requestedMenuItem.setVisible(false);

        } else if (priceDrop.getStatus() == PriceDrop.Status.INVALID) {
            activeMenuItem.setVisible(true);
            activeMenuItem.setTitle(getString(R.string.action_valid));
            expiredMenuItem.setVisible(false);
            invalidMenuItem.setVisible(false);
            receivedMenuItem.setVisible(false);
            requestedMenuItem.setVisible(false);

        } else if (priceDrop.getStatus() == PriceDrop.Status.REQUESTED ||
                priceDrop.getStatus() == PriceDrop.Status.USER_REQUESTED) {
            // A requested refund can still be marked received or invalid, but not expired or
            // requested again.
            activeMenuItem.setVisible(true);
            activeMenuItem.setTitle(getString(R.string.action_not_requested));
            expiredMenuItem.setVisible(false);
            invalidMenuItem.setVisible(true);
            receivedMenuItem.setVisible(true);
            requestedMenuItem.setVisible(false);

        } else if (priceDrop.getStatus() == PriceDrop.Status.ACTIVE) {
            activeMenuItem.setVisible(false);
            expiredMenuItem.setVisible(true);
            invalidMenuItem.setVisible(true);
            receivedMenuItem.setVisible(true);
            requestedMenuItem.setVisible(true);

        } else if (priceDrop.getStatus() == PriceDrop.Status.EXPIRED) {
            activeMenuItem.setVisible(true);
            activeMenuItem.setTitle(getString(R.string.action_not_expired));
            expiredMenuItem.setVisible(false);
            invalidMenuItem.setVisible(false);
            receivedMenuItem.setVisible(false);
            requestedMenuItem.setVisible(false);
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration follows the started state, so the @Subscribe handlers here run only between
        // onStart and onStop, and on the main thread.
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PriceDropRequestOptionFragment.UserRequestRefundUIEvent event) {
        Timber.tag("PriceDropDetailsActivity").v("on PriceDropRequestOptionFragment.UserRequestRefundUIEvent");
        onPriceDropUpdated(event.priceDrop);
    }
}
