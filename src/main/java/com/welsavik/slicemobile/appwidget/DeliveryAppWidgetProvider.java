/*
 * Keeps a home-screen widget showing the user's next package delivery, or a status message when
 * there is nothing to show. Placing the first widget schedules a daily alarm. The alarm, each
 * widget update and the refresh button all start UpdateService, which checks the stored account,
 * logs in or restores the cached user, registers the shared provider instance as a request-state
 * listener and then calls SyncManager.sync. When the orders request finishes, actionStatusChanged
 * picks one package, downloads its item and merchant images and rebuilds every widget instance.
 * Errors, sign-out and empty results go through WidgetUpdateTask, which writes a fixed message.
 * The static fields instance, tapIntent and serviceIntent carry state between broadcasts, the
 * service and these callbacks.
 */
package com.welsavik.slicemobile.appwidget;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.welsavik.R;
import com.welsavik.slicemobile.analytics.Analytics;
import com.welsavik.slicemobile.core.SessionManager;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.core.SyncManager;
import com.welsavik.slicemobile.core.dao.CachedImage;
import com.welsavik.slicemobile.core.dao.ImportProviders;
import com.welsavik.slicemobile.core.dao.Merchant;
import com.welsavik.slicemobile.core.dao.OrderPackage;
import com.welsavik.slicemobile.core.dao.OrderStore;
import com.welsavik.slicemobile.ui.activities.IntentFactory;
import com.welsavik.slicemobile.utils.AccountUtils;
import com.welsavik.slicemobile.utils.DayCounter;
import com.welsavik.slicemobile.utils.NetworkUtils;
import com.welsavik.slicemobile.utils.RequestState;
import com.welsavik.slicemobile.utils.RequestType;
import com.welsavik.slicemobile.utils.StateListener;
import com.welsavik.slicemobile.utils.StringUtils;
import com.welsavik.slicemobile.utils.TimeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.http.impl.cookie.DateUtils;

public class DeliveryAppWidgetProvider extends AppWidgetProvider implements StateListener {
    /**
     * Broadcast action bound to the tracking text after an orders refresh; onReceive matches it,
     * logs the click and starts whatever tapIntent holds at that moment.
     */
    private static final String TAP_ACTION = "DELIVERY_WIDGET_TAP";
    /**
     * Activity to open on a text tap. It starts as the main intent with arguments (true, 3), and
     * every completed orders refresh replaces it. Because it is static, it is shared by all widget
     * instances.
     */
    private static Intent tapIntent = IntentFactory.createMainIntent(true, 3);
    /**
     * Provider used both as the request-state listener and as the outer object for
     * WidgetUpdateTask. onEnabled, onDisabled and onUpdate set it to the system-created provider,
     * and checkUserCredentials creates a bare one when it is still null.
     */
    public static DeliveryAppWidgetProvider instance;
    public static String ACTION_REFRESH = "ActionReceiverRefresh";
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000, the repeat interval of the daily alarm; it fits
     * easily in an int.
     */
    private static final int ONE_DAY_MILLIS = 86400000;
    /**
     * A longer description is cut to its first 45 characters and followed by "...", so at most 48
     * characters reach the text view before HTML parsing.
     */
    private static final int MAX_DESCRIPTION_LENGTH = 45;
    /**
     * Codes passed to WidgetUpdateTask. doInBackground switches on them, onPostExecute treats
     * UPDATE_TYPE_RETRIEVING specially, and -1 is returned in their place when there is no
     * connection.
     */
    private static final int UPDATE_TYPE_SHIPMENTS = 0;
    private static final int UPDATE_TYPE_LOGIN = 1;
    private static final int UPDATE_TYPE_RETRIEVING = 2;
    private static final int UPDATE_TYPE_NO_INTERNET = 3;
    /**
     * Rebuilt on every broadcast in onReceive before super.onReceive dispatches onDisabled, so it
     * is already set when onDisabled passes it to stopService.
     */
    private static Intent serviceIntent;

    /**
     * Among packages with status 1, returns the one whose delivery date, or estimated date when
     * that is null, is the earliest date not before today. A date in the past is never
     * picked. Ties keep the first one met. Returns null for an empty list or when no package
     * qualifies.
     */
    private static OrderPackage getPackageWithClosestDeliveryDate(ArrayList<OrderPackage> packages) {
        SliceApplication.logger.debug("getPackageWithClosestDeliveryDate packages"+packages);
        // Midnight at the start of today in the device's default zone, so a delivery dated earlier
        // today (for example 09:00 when it is now 15:00) still counts as not in the past.
        Calendar startOfToday = new GregorianCalendar();
        startOfToday.set(Calendar.HOUR_OF_DAY, 0);
        startOfToday.set(Calendar.MINUTE, 0);
        startOfToday.set(Calendar.SECOND, 0);
        startOfToday.set(Calendar.MILLISECOND, 0);
        Date currentDate = startOfToday.getTime();
        Date closestDate = null;
        OrderPackage resultOrderPackage = null;

        for (OrderPackage orderPackage: packages) {

            if(orderPackage.getStatus() == 1) {
                Date packageDate = orderPackage.getDeliveryDate();
                if(packageDate == null){
                    packageDate = orderPackage.getEstimatedDeliveryDate();
                }
                SliceApplication.logger.debug("packageDate:" + packageDate);

                if (packageDate != null) {
                    if(!packageDate.before(currentDate) && (closestDate == null || packageDate.before(closestDate))){
                        closestDate = packageDate;
                        resultOrderPackage = orderPackage;
                        SliceApplication.logger.debug("Closest package date :" + packageDate);
                    }
                }
            }

        }

        return resultOrderPackage;
    }

    /**
     * Applies a partial update to every widget instance, showing or hiding the progress layout and
     * giving the refresh image the opposite state. It also rebinds both tap targets: the tracking
     * text here opens an activity directly through getWidgetIntent rather than sending TAP_ACTION.
     */
    private static void updateProgressBarVisibility(int visibility) {
        SliceApplication.logger.debug("updateProgressBarVisibility visibility="+visibility);

        RemoteViews updateView = new RemoteViews(SliceApplication.instance.getPackageName(), R.layout.slice_delivery_appwidget_provider_layout);
        ComponentName component = new ComponentName(SliceApplication.instance, DeliveryAppWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(SliceApplication.instance);

        for (int appWidgetId : manager.getAppWidgetIds(component)) {

            updateView.setViewVisibility(R.id.progressLayout, visibility);
            // VISIBLE for the progress layout gives INVISIBLE for the refresh image; any other
            // value, such as INVISIBLE, gives VISIBLE.
            updateView.setViewVisibility(R.id.refreshImageView, getReverseVisibility(visibility));

            Intent intent = getWidgetIntent();

            updateView.setOnClickPendingIntent(R.id.trackingText,
                    PendingIntent.getActivity(SliceApplication.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

            Intent buttonIntent = new Intent(SliceApplication.instance, DeliveryAppWidgetProvider.class);
            buttonIntent.setAction(ACTION_REFRESH);
            updateView.setOnClickPendingIntent(R.id.imageArea,PendingIntent.getBroadcast(SliceApplication.instance, 0, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            manager.partiallyUpdateAppWidget(appWidgetId, updateView);
        }

    }

    /**
     * Sets a wake-up repeating alarm that starts UpdateService every 24 hours from a randomized
     * morning time. If that time has already passed today, AlarmManager fires the alarm at once
     * and then repeats it daily.
     */
    private static void scheduleDailyRefresh(Context context){
        SliceApplication.logger.debug("setWidgetToRefreshOnceADay context="+context);

        Calendar today = new GregorianCalendar();
        today.setTimeInMillis(System.currentTimeMillis());
        Calendar updateTime = new GregorianCalendar();
        // The hour, minute and second are read in the zone returned by TimeUtils, while the year,
        // month and day come from a calendar in the default zone.
        updateTime.setTimeZone(TimeUtils.getTimeZone(context.getContentResolver()));
        // Only the clock fields and today's year, month and day are applied on top of this, so the alarm
        // time is 7 or 8 o'clock with random minutes and seconds. The spread keeps devices from
        // all refreshing at the same second.
        updateTime.set(Calendar.YEAR, today.get(Calendar.YEAR));
        updateTime.set(Calendar.HOUR_OF_DAY, TimeUtils.randomInRange(7, 8)); // hour
        updateTime.set(Calendar.MINUTE, TimeUtils.randomInRange(0, 59));                 // minutes
        updateTime.set(Calendar.SECOND, TimeUtils.randomInRange(0, 59));                 // seconds
        updateTime.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH));  // day
        updateTime.set(Calendar.MONTH, today.get(Calendar.MONTH));    // month

        Intent intent = new Intent(SliceApplication.instance, UpdateService.class);
        // The flags are 0 and the intent has only a component, so onDisabled can build an equal
        // PendingIntent from its own context and cancel this exact alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                updateTime.getTimeInMillis(),ONE_DAY_MILLIS, pendingIntent);
    }

    /**
     * Sets the defaults for a status message on fresh views: no merchant logo, the launcher icon
     * as the item image and blank last-updated text.
     */
    private static void resetWidget(final RemoteViews updateView) {
        SliceApplication.logger.debug("resetWidget views="+updateView);

        updateView.setViewVisibility(R.id.merchantImageView, View.GONE);
        updateView.setImageViewResource(R.id.imageItem, R.drawable.slice_launch_icon);
        updateView.setTextViewText(R.id.lastUpdatedTextView, "");
    }

    /**
     * Replaces the whole layout of every widget instance with a fresh view tree. A null message or
     * sub-message hides its text view, while an empty string leaves the view visible but blank.
     * The tracking text opens sign-in when the user is logged out and the main screen otherwise.
     */
    private static void updateWidget(boolean showSignIn, String message, String subMessage) {
        SliceApplication.logger.debug("updateWidget notLoggedIn="+showSignIn+ " deliveryTimeMessage="+message+ " productDescription="+subMessage);

        ComponentName component   = new ComponentName(SliceApplication.instance, DeliveryAppWidgetProvider.class);
        AppWidgetManager manager  = AppWidgetManager.getInstance(SliceApplication.instance);
        for (int appWidgetId : manager.getAppWidgetIds(component)) {

            Intent intent = getWidgetIntent();

            RemoteViews updateView = new RemoteViews(SliceApplication.instance.getPackageName(), R.layout.slice_delivery_appwidget_provider_layout);
            resetWidget(updateView);
            // Set the text
            if(message==null) {
                updateView.setViewVisibility(R.id.estimatedArrivalTimeTextView, View.GONE);
            }else {
                updateView.setTextViewText(R.id.estimatedArrivalTimeTextView, message);
                updateView.setViewVisibility(R.id.estimatedArrivalTimeTextView, View.VISIBLE);
            }
            if(subMessage==null) {
                updateView.setViewVisibility(R.id.productDescriptionTextView, View.GONE);
            }else {
                updateView.setTextViewText(R.id.productDescriptionTextView, subMessage);
                updateView.setViewVisibility(R.id.productDescriptionTextView, View.VISIBLE);
            }


            updateView.setOnClickPendingIntent(R.id.trackingText,
                    PendingIntent.getActivity(SliceApplication.instance, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT));

            Intent buttonIntent = new Intent(SliceApplication.instance, DeliveryAppWidgetProvider.class);
            buttonIntent.setAction(ACTION_REFRESH);
            updateView.setOnClickPendingIntent(R.id.imageArea,
                    PendingIntent.getBroadcast(SliceApplication.instance, 0, buttonIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));

            // A full update discards whatever earlier calls set, so views not set here fall back
            // to their layout defaults.
            manager.updateAppWidget(appWidgetId, updateView);
        }


    }

    private static int getReverseVisibility(int visibility) {
        SliceApplication.logger.debug("getReverseVisibility visibility="+visibility);
        return visibility==View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
    }

    /**
     * Fallback when no delivery date lies ahead. Among packages with status 1 and a ship date, it
     * returns the one shipped earliest, strictly before now. currentDate starts at now and then
     * tracks the best date, so each later pick must be strictly earlier. For example, packages
     * shipped 3 and 5 days ago yield the 5-day one, and ties keep the first one met. A ship date
     * in the future is never chosen, and the result is null when nothing qualifies.
     */
    private static OrderPackage getPackageInRouteWithEarliestShipping(ArrayList<OrderPackage> packages) {
        SliceApplication.logger.debug("getPackageInRouteWithEarliestShipping packages"+packages);
        Date currentDate = new Date();
        OrderPackage resultOrderPackage = null;

        for (OrderPackage orderPackage: packages) {
            if(orderPackage.getStatus() == 1) {
                Date packageDate = orderPackage.getShipDate();
                SliceApplication.logger.debug("packageDate:" + packageDate);

                if (packageDate != null) {
                    if (currentDate.after(packageDate)) {
                        currentDate = packageDate;
                        resultOrderPackage = orderPackage;
                        SliceApplication.logger.debug("Closest package date :" + packageDate);
                    }
                }
            }
        }
        return resultOrderPackage;
    }

    /**
     * Listener callback for request state changes. An error shows the no-internet message and
     * nothing else. Otherwise a finished logout, or any state while the user is logged out, queues
     * the signed-out message, and a finished orders request then rebuilds every widget from the
     * order store.
     */
    @Override
    public final void actionStatusChanged(RequestState.ActionType action, RequestState.ActionState status,
                                          Bundle extra) {
        SliceApplication.logger.debug("actionStatusChanged action"+action+", status="+status+", bundle="+extra);

        if (status==RequestState.ActionState.STATE_ERROR){
            updateWidgetNoInternetConnection();
        }else {

            // The signed-out message is queued asynchronously, and the orders branch below can
            // still run in the same call.
            if (status == RequestState.ActionState.STATE_DONE && RequestType.LOGOUT == action) {
                updateWidgetWhenUserIsSignedOut();
            } else if (!SliceApplication.logoutHelper.getUser().isLoggedIn()) {

                updateWidgetWhenUserIsSignedOut();
            }


            if (status == RequestState.ActionState.STATE_DONE && RequestType.ORDERS == action) {
                ComponentName component = new ComponentName(SliceApplication.instance, DeliveryAppWidgetProvider.class);
                AppWidgetManager manager = AppWidgetManager.getInstance(SliceApplication.instance);

                // Each widget instance repeats the store lookup and the image downloads below.
                for (int appWidgetId : manager.getAppWidgetIds(component)) {

                    // Default tap target for this refresh. It switches to the main intent with
                    // (true, 3) when the chosen delivery date has passed, and ends up in
                    // tapIntent.
                    Intent intent = IntentFactory.createMainIntent(true, 1);
                    RemoteViews updateView = new RemoteViews(SliceApplication.instance.getPackageName(), R.layout.slice_delivery_appwidget_provider_layout);

                    OrderStore orderManager = SliceApplication.dataStore.getOrderStore();
                    ArrayList<OrderPackage>  packages = null;
                    ArrayList<CachedImage> images = null;


                    if (orderManager != null && orderManager.getPackages() != null) {
                        // Copies the store's map values, so the order of that collection decides
                        // which package wins a tie in the two pickers.
                        packages = new ArrayList<OrderPackage>(orderManager.getPackages().values());
                    }

                    if (packages != null && packages.size() > 0) {

                        // Prefers the nearest upcoming delivery, then falls back to the earliest
                        // shipped package. If neither exists, the no-packages message is queued
                        // and the return leaves actionStatusChanged entirely, so later widget ids
                        // are not handled in this call.
                        OrderPackage packageInfo = getPackageWithClosestDeliveryDate(packages);

                        if(packageInfo==null) {
                            packageInfo = getPackageInRouteWithEarliestShipping(packages);
                        }

                        if(packageInfo==null) {
                            updateWidgetLoggedInStateWithNoPackages();
                            return;
                        }

                        // A fallback package may have no delivery date, so the estimated date is
                        // used; if both are null, the "date not found" text is shown.
                        Date deliveryDate = packageInfo.getDeliveryDate();
                        if (deliveryDate == null) {
                            deliveryDate = packageInfo.getEstimatedDeliveryDate();
                        }

                        // Items are looked up by package id; with none, the no-packages message is
                        // shown and the method returns.
                        images = orderManager.getItems(packageInfo.getId());
                        if (images == null || images.size() == 0) {
                            updateWidgetLoggedInStateWithNoPackages();
                            return;
                        }

                        // Only the first item supplies the image, merchant and description; the
                        // item count matters only for the suffix added further down.
                        CachedImage firstImage = images.iterator().next();

                        if(firstImage==null){
                            return;
                        }

                        String imageUrl = firstImage.getImageUrl();
                        String merchantImage = null;
                        Merchant merchant = firstImage.getMerchant();
                        if(merchant!=null){
                            merchantImage = merchant.getLogoUrl();
                        }
                        Bitmap bmImg = null;
                        Bitmap bmMerchantImg = null;

                        try {
                            if(imageUrl!=null) {
                                // Keeps only the text before the first space, so "a.jpg extra"
                                // becomes "a.jpg". A space at index 0 gives end 0, and the string
                                // is then used unchanged.
                                int end  = imageUrl.indexOf(' ');
                                if(end>0){
                                    imageUrl = imageUrl.substring(0, imageUrl.indexOf(' '));
                                }
                                URL url = new URL(imageUrl);
                                InputStream imageStream = url.openStream();
                                try {
                                    bmImg = BitmapFactory.decodeStream(imageStream);
                                } finally {
                                    imageStream.close();
                                }

                                // Any bitmap taller than 100 px is rescaled to 100 dp high with
                                // its aspect ratio kept. At density 2.0 the target is 200 px, so a
                                // 400×300 image becomes 400×200/300 = 266.67 → 266 wide and 200
                                // high, and a 150 px tall image is scaled up the same way.
                                if (bmImg != null && bmImg.getHeight() > 100) {
                                    float scale = SliceApplication.instance.getResources().getDisplayMetrics().density;
                                    int dimensionDP = (int) (100 * scale);

                                    double dWidth = bmImg.getWidth() * dimensionDP;
                                    dWidth /= bmImg.getHeight();
                                    int newWidth = (int) dWidth;
                                    bmImg = Bitmap.createScaledBitmap(bmImg, newWidth, dimensionDP, true);
                                }

                            }

                            // The merchant logo is used at its decoded size. The view is made
                            // visible whenever a logo URL exists, even if decoding returns null.
                            if(merchantImage!=null) {
                                URL url = new URL(merchantImage);
                                InputStream merchantStream = url.openStream();
                                try {
                                    bmMerchantImg = BitmapFactory.decodeStream(merchantStream);
                                } finally {
                                    merchantStream.close();
                                }
                                updateView.setViewVisibility(R.id.merchantImageView, View.VISIBLE);
                            }else{
                                updateView.setViewVisibility(R.id.merchantImageView, View.GONE);
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        String numberOfDays = null;


                        if (deliveryDate == null) {
                            numberOfDays = TimeUtils.getString(R.string.dates_DeliveryDateNotFound);
                        } else {

                            // 1 gives the singular "day away" text, above 1 the plural, and 0 the
                            // "expected today" text. A negative count shows "delivered on" with
                            // the date as weekday, month abbreviation and day, and switches the
                            // tap target to the main intent with (true, 3).
                            int daysBetween = DayCounter.daysUntil(deliveryDate);
                            if (daysBetween == 1) {
                                numberOfDays = daysBetween + SliceApplication.instance.getString(R.string._day_away);
                            } else if (daysBetween > 0) {
                                numberOfDays = daysBetween + SliceApplication.instance.getString(R.string._days_away);
                            } else if (daysBetween < 0) {
                                numberOfDays = SliceApplication.instance.getString(R.string.delivered_on_) + DateUtils.formatDate(deliveryDate, "EEE MMM d");
                                intent = IntentFactory.createMainIntent(true, 3);
                            } else if (daysBetween == 0) {
                                numberOfDays = SliceApplication.instance.getString(R.string.delivery_expected_today);
                            }

                        }

                        String description = firstImage.getDescription();
                        // The literal text "null" counts as missing. The fallback is "package
                        // from" plus the trimmed merchant name, or the trimmed package title when
                        // the name is empty.
                        if(description==null|| description.equalsIgnoreCase("null")){
                            String merchantName = firstImage.getMerchantName();
                            if(StringUtils.isEmpty(merchantName)){
                                description = packageInfo.getTitle().trim();
                            }else{
                                description = SliceApplication.instance.getString(R.string.package_from_)+merchantName.trim();
                            }

                        }

                        // The same suffix is added for any item count above one.
                        if (images.size() > 1) {
                            description += SliceApplication.instance.getString(R.string._2_more);
                        }

                        // Without a last-updated time, empty date and time strings are substituted
                        // into the format, so the label still shows with blank values.
                        Date lastUpdateDate = packageInfo.getLastUpdated();
                        String date = "";
                        String time = "";

                        if (lastUpdateDate != null) {
                            date = TimeUtils.formatDate(TimeUtils.fromMillis(lastUpdateDate.getTime()));
                            time = TimeUtils.formatTime(TimeUtils.fromMillis(lastUpdateDate.getTime()));
                        }

                        // String.format never returns null, so the check further down always
                        // passes once a description exists.
                        String lastUpdated = String.format(SliceApplication.instance.getString(R.string.home_text_last_updated),
                                date, time);

                        if (bmImg != null) {
                            updateView.setImageViewBitmap(R.id.imageItem, bmImg);
                        } else {
                            updateView.setImageViewResource(R.id.imageItem, R.drawable.slice_launch_icon);
                        }

                        if (bmMerchantImg != null) {
                            updateView.setImageViewBitmap(R.id.merchantImageView, bmMerchantImg);
                        }

                        updateView.setTextViewText(R.id.estimatedArrivalTimeTextView, numberOfDays);

                        // Truncation happens before HTML parsing. The last-updated label is set
                        // only when a description exists; otherwise it keeps the layout default.
                        if (description != null) {
                            if (description.length() > MAX_DESCRIPTION_LENGTH) {
                                description = description.substring(0, MAX_DESCRIPTION_LENGTH) + "...";
                            }

                            updateView.setTextViewText(R.id.productDescriptionTextView, Html.fromHtml(description));

                            if (lastUpdated != null) {
                                updateView.setTextViewText(R.id.lastUpdatedTextView, lastUpdated);
                            }

                        }

                        // Hides the progress layout on every instance through a partial update;
                        // this widget's full update follows below.
                        stopRefreshButtonUpdate();
                    }else{
                        updateWidgetLoggedInStateWithNoPackages();

                    }

                    // Stored statically, so the most recent refresh decides what a tap on any
                    // instance opens.
                    tapIntent = intent;

                    Intent buttonIntent = new Intent(SliceApplication.instance, DeliveryAppWidgetProvider.class);
                    buttonIntent.setAction(TAP_ACTION);
                    // The tracking text sends a broadcast instead of opening an activity, so
                    // onReceive can log the click and read tapIntent when the tap happens.
                    updateView.setOnClickPendingIntent(R.id.trackingText,
                            PendingIntent.getBroadcast(SliceApplication.instance, 0, buttonIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT));

                    Intent refreshIntent = new Intent(SliceApplication.instance, DeliveryAppWidgetProvider.class);
                    refreshIntent.setAction(ACTION_REFRESH);
                    updateView.setOnClickPendingIntent(R.id.imageArea,
                            PendingIntent.getBroadcast(SliceApplication.instance, 0, refreshIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT));

                    manager.updateAppWidget(appWidgetId, updateView);

                }
            }

        }


    }

    /**
     * These helpers do nothing until instance has been set.
     */
    private static void updateWidgetLoggedInStateWithNoPackages() {
        SliceApplication.logger.debug("updateWidgetLoggedInStateWithNoPackages");
        if(instance!=null) {
            instance.new WidgetUpdateTask().execute(new Integer(UPDATE_TYPE_SHIPMENTS));
        }
    }

    private static void updateWidgetWhenUserIsSignedOut() {
        SliceApplication.logger.debug("updateWidgetWhenUserIsSignedOut");
        if(instance!=null) {
            instance.new WidgetUpdateTask().execute(new Integer(UPDATE_TYPE_LOGIN));
        }
    }

    private static void updateWidgetRetrievingData() {
        SliceApplication.logger.debug("updateWidgetRetrievingData");
        if(instance!=null) {
            instance.new WidgetUpdateTask().execute(new Integer(UPDATE_TYPE_RETRIEVING));
        }
    }

    private static void updateWidgetNoInternetConnection() {
        SliceApplication.logger.debug("updateWidgetNoInternetConnection");
        if(instance!=null) {
            instance.new WidgetUpdateTask().execute(new Integer(UPDATE_TYPE_NO_INTERNET));
        }
    }

    /**
     * Sign-in when the stored user is not logged in, otherwise the main intent with (true, 3). It
     * is read fresh on each call, so the target follows the login state at rebind time.
     */
    private static Intent getWidgetIntent() {
        SliceApplication.logger.debug("getWidgetIntent");
        Intent intent;
        if (!SliceApplication.logoutHelper.getUser().isLoggedIn()) {
            intent = IntentFactory.createSignInIntent();
        } else {
            intent = IntentFactory.createMainIntent(true, 3);
        }
        return intent;
    }

    private static void startRefreshButtonUpdate() {
        SliceApplication.logger.debug("startRefreshButtonUpdate");
        updateProgressBarVisibility(View.VISIBLE);
    }

    private static void stopRefreshButtonUpdate() {
        SliceApplication.logger.debug("stopRefreshButtonUpdate");
        updateProgressBarVisibility(View.INVISIBLE);
    }

    /**
     * An IntentService handles each start request on a worker thread and stops itself when its
     * queue is empty. It is started by the daily alarm, by onUpdate and by the refresh button.
     */
    public static class UpdateService extends IntentService{

        /**
         * The system creates services through this public no-argument constructor.
         */
        public UpdateService(){
            super("UpdateService");
            SliceApplication.logger.debug("UpdateService");

        }

        private UpdateService(String name) {
            super(name);
            SliceApplication.logger.debug("UpdateService name="+name);
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            SliceApplication.logger.debug("onHandleIntent intent="+intent);
            // A null intent does nothing. Accounts are initialized before the credential check,
            // preferences are saved after the login step, and the sync comes last, after the
            // provider has been registered as a listener, so state changes reported from then on
            // reach actionStatusChanged.
            if(intent!=null) {
                AccountUtils.initialize();
                checkUserCredentials();
                SliceApplication.dataStore.save(SliceApplication.logoutHelper.getPreferences());
                SyncManager.sync();
            }

        }

        @Override
        public IBinder onBind(Intent intent) {
           return null;
        }

        /**
         * Makes sure a provider instance exists so status messages can run, shows the retrieving
         * message and registers the instance with lifecycleTracker on every call. Login is skipped
         * while a get-user request is still in progress.
         */
        private static void checkUserCredentials(){
            SliceApplication.logger.debug("checkUserCredentials");

            if (instance == null) {
                instance = new DeliveryAppWidgetProvider();
            }

            // update to retrieving data
            updateWidgetRetrievingData();

            SliceApplication.lifecycleTracker.addListener(instance);

            if(SliceApplication.lifecycleTracker.getState(RequestType.GETUSER)==RequestState.ActionState.STATE_INPROGRESS) {
                SliceApplication.logger.debug("checkUserCredentials still in progress");

            }else{
                login();
            }

        }

        /**
         * Needs both an account name and credentials; otherwise the signed-out message is shown.
         * When online, it records the login time, updates the account with 0L and starts a
         * session. When offline, it marks the cached user as logged in, saves, and copies the
         * profile from the serialized "user" object in preferences.
         */
        private static void login() {
            SliceApplication.logger.debug("login");
            String accountName = AccountUtils.getAccountName();

            if (accountName != null && AccountUtils.getCredentials() != null) {

                if (NetworkUtils.isConnected()) {
                    ImportProviders user = SliceApplication.logoutHelper.getUser();
                    if(user!=null) {
                        user.setLastLoginTime(AccountUtils.getLoginTime());
                    }

                    AccountUtils.updateAccount(accountName, 0L);

                    SessionManager.startSession();

                } else {
                    // update the last login ts and set the loggedin bool to true
                    SliceApplication.logoutHelper.getUser().setLastLoginTime(AccountUtils.getLoginTime());
                    SliceApplication.logoutHelper.getUser().setLoggedIn(true);
                    SliceApplication.dataStore.save(SliceApplication.logoutHelper.getPreferences());

                    ImportProviders user = (ImportProviders) TimeUtils.loadObject("user", SliceApplication.logoutHelper.getPreferences());

                    if (user != null) {
                        ImportProviders currentUser = SliceApplication.logoutHelper.getUser();
                        if(currentUser!=null) {
                            currentUser.setProfile(user.getProfile());
                        }
                    }

                }
            }else{
                updateWidgetWhenUserIsSignedOut();
            }

        }
    }

    /**
     * Runs when the last widget is removed. It cancels the daily alarm with a PendingIntent equal
     * to the one built in scheduleDailyRefresh, then stops the service using the intent stored by
     * onReceive.
     */
    @Override
    public void onDisabled(Context context) {
        SliceApplication.logger.debug("onDisabled context="+context);
        super.onDisabled(context);

        DeliveryAppWidgetProvider.instance = this;

        Analytics.logEvent(context, "DELIVERY_WIDGET_DISABLED");
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, UpdateService.class), 0);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        context.stopService(serviceIntent);
    }

    /**
     * Runs when the first widget is placed: it keeps this provider as instance and schedules the
     * daily refresh alarm.
     */
    @Override
    public void onEnabled(Context context) {
        SliceApplication.logger.debug("onEnabled context="+context);
        super.onEnabled(context);

        DeliveryAppWidgetProvider.instance = this;

        Analytics.logEvent(context, "DELIVERY_WIDGET_ENABLED");

        scheduleDailyRefresh(context);
    }

    /**
     * The refresh action starts the service and shows the progress layout, and the tap action
     * opens tapIntent, or the main intent with (true, 3) if it is null. super.onReceive then
     * dispatches the standard widget broadcasts to onUpdate, onEnabled and onDisabled.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        SliceApplication.logger.debug("onReceive context"+context+", intent="+intent);
        serviceIntent =new Intent(context, UpdateService.class);
        if (intent.getAction().equals(DeliveryAppWidgetProvider.ACTION_REFRESH)) {
            context.startService(serviceIntent);
            SliceApplication.logger.debug("Refresh button was clicked");
            Analytics.logEvent(context, "DELIVERY_WIDGET_CLICK_REFRESH");


            startRefreshButtonUpdate();

        }

        if (intent.getAction().equals(DeliveryAppWidgetProvider.TAP_ACTION)) {
            Analytics.logEvent(context, "DELIVERY_WIDGET_CLICK_TEXT");

            if(tapIntent!=null) {
                context.startActivity(tapIntent);
            }else{
                intent = IntentFactory.createMainIntent(true, 3);
                context.startActivity(intent);
            }
        }

        super.onReceive(context, intent);
    }

    /**
     * The given ids are not used. The service path ends in updates that cover every instance of
     * this provider.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        SliceApplication.logger.debug("onUpdate context"+context+", appWidgetManager="+appWidgetManager+", appWidgetIds="+appWidgetIds);

        DeliveryAppWidgetProvider.instance = this;

        context.startService(new Intent(context, UpdateService.class));
    }

    /**
     * Renders one fixed status message per run. doInBackground returns the update type, or -1 when
     * offline. onPostExecute hides the progress layout for every result except
     * UPDATE_TYPE_RETRIEVING, so it keeps showing while data is being fetched.
     */
    public final class WidgetUpdateTask extends AsyncTask<Integer, Object, Integer> {
        private DeliveryAppWidgetProvider owner;

        public WidgetUpdateTask() {this.owner = DeliveryAppWidgetProvider.this;}

        @Override
        protected final Integer doInBackground(Integer... params) {
            SliceApplication.logger.debug("UpdateWidgetTask.doInBackground updateType="+params);


            // Checked before the type, so any requested message, including sign-in, becomes the
            // no-internet message when there is no connection.
            if(!NetworkUtils.isConnected()) {
                showNoInternetWidget();
                return -1;
            }

            Integer updateType = params[0];

            switch (updateType) {
                case UPDATE_TYPE_SHIPMENTS:
                    updateWidget(false, SliceApplication.instance.getString(R.string.you_have_no_shipments_on_the_way),
                            SliceApplication.instance.getString(R.string.tap_to_see_all_your_deliveries));
                    break;
                case UPDATE_TYPE_LOGIN:
                    // The empty sub-message keeps the description view visible but blank.
                    updateWidget(true, SliceApplication.instance.getString(R.string.please_tap_to_login_to_your_account), "");
                    break;
                case UPDATE_TYPE_RETRIEVING:
                    updateWidget(true, SliceApplication.instance.getString(R.string.retrieving_data_), "");
                    break;
                case UPDATE_TYPE_NO_INTERNET:
                    showNoInternetWidget();
                    return -1;

                // An unknown type changes nothing and is returned as is, so onPostExecute still
                // hides the progress layout.
                default:
                    break;
            }
            return updateType;
        }

        private void showNoInternetWidget() {
            SliceApplication.logger.debug("UpdateWidgetTask.updateNoInternetConnection");

            updateWidget(true, SliceApplication.instance.getString(R.string.error_no_internet), "");

            stopRefreshButtonUpdate();
        }

        @Override
        protected final void onPostExecute(Integer updateType) {
            SliceApplication.logger.debug("UpdateWidgetTask.onPostExecute result="+updateType);
            super.onPostExecute(updateType);

            // A result of -1 also passes this test, so the progress layout is hidden again after a
            // no-internet result.
            if(updateType!=UPDATE_TYPE_RETRIEVING) {
                stopRefreshButtonUpdate();
            }
        }

    }

}
