/*
 * Onboarding screen shown while a user's first purchases are fetched. onCreate starts an order
 * refresh and registers on the event bus, and onCreateView wires the buttons and schedules a 45 s
 * timer. Each successful FetchedOrdersEvent runs updateItemTotals, which refreshes the footer
 * totals and feeds item images to the slideshow. A FetchedMailboxesEvent with FINISHED status
 * reschedules the timer for 10 s later. When the timer fires, it switches the screen once to a
 * found or empty state, and any button tap goes through finishOnboarding, which posts
 * CLOSE_BOOTSTRAP.
 */
package com.welsavik.ui.linkinbox;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import app.dao.ItemDao;
import app.auth.link.ImageSlideshow;
import app.crashreport.ZendeskHelper;

import com.welsavik.R;
import com.welsavik.auth.ViewAction;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Mailbox;
import com.welsavik.common.ui.event.ViewActionEvent;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.common.utils.Utilities;
import com.welsavik.database.dao.MailboxDao;
import com.welsavik.databinding.FragmentBootstrapBinding;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.controller.RefreshConfig;
import com.welsavik.network.controller.RefreshController;
import com.welsavik.network.job.mailbox.FetchMailboxJob;
import com.welsavik.network.job.order.FetchOrderJob;
import com.welsavik.ui.common.DrawerActivity;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class BootstrapFragment
    extends BaseFragment
{
    /**
     * Set in onCreateView; the timer callback, updateItemTotals, onPause and onResume all read it
     * without a null check.
     */
    public FragmentBootstrapBinding binding;

    /**
     * Created in onCreate, then cancelled and nulled in onDestroy.
     */
    public ImageSlideshow animationHelper;
    /**
     * Keeps insertion order and drops duplicate URLs; it is only added to here, so each fetch adds
     * just the new images.
     */
    public LinkedHashSet<String> itemImageUrls = new LinkedHashSet<>();

    /**
     * Loaded lazily from mailboxDao.currentMailbox by the timer and by updateItemTotals; once
     * non-null it is never reloaded.
     */
    public Mailbox mailbox = null;

    /**
     * Set once the timer has run; afterwards scheduleFinishedState does nothing, and together with
     * noItemsFound it stops updateItemTotals.
     */
    public boolean timeoutElapsed = false;
    public boolean noItemsFound = false;
    /**
     * Holds at most one pending finish-state callback, which is replaced on each reschedule and
     * cleared in onDestroy.
     */
    public Handler timeoutHandler = null;
    
    @Inject public ZendeskHelper zendeskHelper;
    @Inject public RefreshController refreshController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((BaseActivity)getActivity()).getActivityComponent().inject(this);

        // Only on first creation, not on restore, so recreating the fragment keeps the earlier
        // screen tracking and sync timestamp.
        if (savedInstanceState == null) {
            amplitudeHelper.trackScreen("Bootstrap");
            long currentTimeMillis = System.currentTimeMillis();
            appConfig.lastSyncTime = currentTimeMillis;
            preferences.setLastUpdateTime(currentTimeMillis);
        }

        animationHelper = new ImageSlideshow(picasso);

        // Fetch orders right away.
        RefreshConfig config = new RefreshConfig.Builder()
                .setCheckLastRefreshTime(false)
                .setMarkLoadingFromServer(true)
                .setResourceIds(RefreshController.getORDER_RESOURCE_IDS())
                .build();
        // Runs on every onCreate, including recreation from saved state, unlike the tracking
        // above.
        refreshController.refresh(config);

        // Paired with the unregister in onDestroy; both handlers run on the main thread.
        eventBus.register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        int layoutResourceId = R.layout.fragment_bootstrap;
        // The null parent with attachToRoot false leaves attaching the returned root to the
        // fragment manager.
        binding = DataBindingUtil.inflate(inflater,
                layoutResourceId, null, false);


        // Initialize components.
        binding.shoppingBoxLayout.setVisibility(View.VISIBLE);
        binding.contentLayout.setVisibility(View.GONE); // This view becomes visible only if there
                                                        // are no purchases found.

        binding.emptyPurchaseBinding.bubble.setImageResource(R.drawable.animation_bootstrap_bubble);
        // The cast requires the bubble drawable to be an animation list; setOneShot(false) makes
        // it loop, and onResume starts it.
        AnimationDrawable anim = (AnimationDrawable)binding.emptyPurchaseBinding.bubble.getDrawable();
        anim.setOneShot(false);

        // INVISIBLE keeps its layout space; only the timer's found branch shows it.
        binding.emptyPurchaseBinding.continueButton.setVisibility(View.INVISIBLE);

        binding.emptyPurchaseBinding.continueButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                finishOnboarding("Continue", params);
            }
        });

        binding.titleText.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                // A tap on the title counts as "Skip" in the tracked prompt.
                finishOnboarding("Skip", params);
            }
        });


        // Initialize shopping box layout views and buttons.
        binding.shoppingBoxBinding.openOldPurchases.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                // The flag travels in params to whatever handles CLOSE_BOOTSTRAP.
                params.putBoolean("key_show_orders", true);
                finishOnboarding("Old Purchases", params);
            }
        });

        binding.shoppingBoxBinding.getHelp.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                // The close event is posted before the support activity is opened.
                finishOnboarding("FAQ", params);
                zendeskHelper.showSupportActivity(
                        getActivity(),
                        DrawerActivity.buildUserInfo(database, appConfig, preferences));

            }
        });

        binding.shoppingBoxBinding.linkInbox.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putBoolean("key_show_start_linking_mailbox", true);
                finishOnboarding("Link Inbox", params);
            }
        });

        binding.shoppingBoxBinding.noPurchaseText.setText(String.format(getString(R.string.no_purchases_in_last_x_days), "30"));


        // Show the finished state after 45 seconds.
        scheduleFinishedState(45*1000L);

        // Fills the screen from data already stored, before the order refresh reports back.
        updateItemTotals();

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
        if (animationHelper != null) {
            animationHelper.cancel();
            animationHelper = null;
        }
        
        if (timeoutHandler != null) {
            // The null token removes every pending callback, so the timer cannot run after
            // destruction.
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FetchMailboxJob.FetchedMailboxesEvent event) {
        MailboxDao.OnBoardingStatus status = database.mailboxDao
                .getOnBoardingStatus(appConfig.isRecent(), Collections.emptySet());

        Timber.tag("BootstrapFragment").v("onMailboxEvent: status "+status);
        // Replaces the pending 45 s timer; for example, FINISHED arriving 20 s in moves the finish
        // to 30 s in. After the timer has fired, this does nothing.
        if (status == MailboxDao.OnBoardingStatus.FINISHED) {
            scheduleFinishedState(1000L*10L);
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        Drawable anim = binding.emptyPurchaseBinding.bubble.getDrawable();
        // The timer can swap in another drawable, so the type is checked before stopping it.
        if (anim instanceof AnimationDrawable) {
            ((AnimationDrawable)anim).stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Drawable anim = binding.emptyPurchaseBinding.bubble.getDrawable();
        if (anim instanceof AnimationDrawable) {
            ((AnimationDrawable)anim).start();
        }
        UIHelper.hideKeyboard(getActivity(), binding.getRoot().getWindowToken());
    }

    /** HELPERS **/

    public void finishOnboarding(String action, Bundle params) {
        // The action is one of "Continue", "Skip", "Old Purchases", "FAQ" or "Link Inbox",
        // recorded as the "Prompt" property.
        AmplitudeHelper.EventProperties eventParams =
                new AmplitudeHelper.EventProperties().set("Prompt", action);
        amplitudeHelper.trackEventWithProperties("Onboarding Finished", eventParams);

        // Only logs and posts. The CLOSE_BOOTSTRAP receiver does the closing, and hands the params
        // to the screen it opens.
        eventBus.post(new ViewActionEvent(ViewAction.CLOSE_BOOTSTRAP.name(), params));
    }

    /**
     * Cancels any pending callback and schedules a new one after millis; only the first callback
     * that runs has an effect.
     */
    public final void scheduleFinishedState(long millis) {
        if (timeoutElapsed) return;

        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }

        // A Handler built with no argument uses the calling thread's looper, which is the main
        // thread for both callers.
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Timber.tag("BootstrapFragment").v("showFinishedStateAfterTimeout");
                        // Skips the work if the fragment is detached or the state has already been
                        // applied.
                        if (!isAdded()|| timeoutElapsed) return;

                        // Set before the work so that later scheduleFinishedState calls and
                        // updateItemTotals see the final state.
                        timeoutElapsed = true;
                        if (mailbox == null) {
                            mailbox = database.mailboxDao.currentMailbox;
                        }

                        Timber.tag("BootstrapFragment").v("onMailboxEvent: "+mailbox);

                        List<Item> items = new ArrayList<>();

                        // With no mailbox the list stays empty, which leads to the empty state.
                        if (mailbox != null) {
                            items = database.itemDao
                                    .getItemsByMailboxId(mailbox.getKey(), database.categoryDao);
                        }
                        // Found state: the bubble gets a new drawable, the slideshow stops,
                        // Continue appears, and the Skip title and the footer are hidden.
                        if (items.size() > 0 ) {
                            binding.shoppingBoxLayout.setVisibility(View.VISIBLE);
                            binding.contentLayout.setVisibility(View.GONE);
                            binding.emptyPurchaseBinding.bubble.setImageResource(R.drawable.animation_bubbles_1);
                            if (animationHelper != null) {
                                animationHelper.cancel();
                            }

                            binding.emptyPurchaseBinding.continueButton.setVisibility(View.VISIBLE);
                            binding.titleText.setVisibility(View.GONE);
                            binding.emptyPurchaseBinding.footer.setVisibility(View.INVISIBLE);
                            binding.emptyPurchaseBinding.text.setText(getString(R.string.bootstrap_text_found));

                        } else {
                            binding.shoppingBoxLayout.setVisibility(View.GONE);
                            // Empty state: the content layout replaces the shopping box, and
                            // noItemsFound stops any further updateItemTotals calls.
                            binding.contentLayout.setVisibility(View.VISIBLE);
                            noItemsFound = true;
                        }
                    }
        }, millis);
    }

    /**
     * Sets the total price and item count of the current mailbox and shows its item images.
     */
    public final void updateItemTotals() {
        // Updates stop only when the timer found nothing; after a found state the totals and
        // images still refresh.
        if (timeoutElapsed && noItemsFound) return;

        if (mailbox == null) {
            mailbox = database.mailboxDao.currentMailbox;
        }

        String footerText;
        Timber.tag("BootstrapFragment").v("setItemTotalAndImages "+mailbox);

        if (mailbox != null) {
            Timber.tag("BootstrapFragment").v("mb.key "+mailbox.getKey());
            ItemDao.Totals total =
                    database.itemDao.getItemTotalByMailboxId(mailbox.getKey(),
                            database.applicationDao.createDefaultQuery());
            Timber.tag("BootstrapFragment").v("total.count "+total.itemCount+"/total.spent "+total.spent);

            // Both format arguments are strings: the item count and the formatted spent amount.
            footerText = String.format(
                    getString(R.string.bootstrap_footer),
                    total.itemCount + "",
                    Utilities.formatPrice(Integer.valueOf(total.spent)));

            ArrayList<Item> items = (ArrayList<Item>) database.itemDao.getItemsByMailboxId(mailbox.getKey(),
                    database.categoryDao);

            // Null URLs are skipped and repeats collapse; for example, URLs a, a, null, b add only
            // a and b.
            for (Item item: items) {
                String url = item.getImageUrl();
                if (item.getImageUrl() != null) {
                    itemImageUrls.add(url);
                }
            }
        } else {
            // Without a mailbox the footer shows "0" for both count and amount.
            footerText = String.format(
                    getString(R.string.bootstrap_footer),
                    "0",
                    "0");
        }
        binding.emptyPurchaseBinding.footer.setText(footerText);


        if (itemImageUrls.size() > 0) {
            String foundText = binding.emptyPurchaseBinding.text.getText().toString();

            // Keeps the found text the timer may have set; otherwise, once any image is known, it
            // shows the finding text.
            if (!getString(R.string.bootstrap_text_found).equals(foundText)) {
                binding.emptyPurchaseBinding.text.setText(getString(R.string.bootstrap_text_finding));
            }
        } else {
            binding.emptyPurchaseBinding.text.setText(
                    getString(R.string.bootstrap_text_start_looking));
        }

        // Each call passes a fresh list copied from the set, in insertion order.
        animationHelper.showNext(
                binding.emptyPurchaseBinding.image1,
                binding.emptyPurchaseBinding.image2,
                new ArrayList(itemImageUrls));

        Timber.tag("BootstrapFragment").v("setItemTotalAndImages, mItemImageUrlSet size " + itemImageUrls.size());
    }


    /** API **/
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FetchOrderJob.FetchedOrdersEvent event) {
        // A failed fetch leaves the screen as it is.
        if (event.isSuccess()) {
            Timber.tag("BootstrapFragment").v("on FetchedItemsEvent ");
            updateItemTotals();
        }
    }

}
