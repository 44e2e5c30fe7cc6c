/*
 * Wraps a scrape request (caller, skip-login flag and orders) in an Intent and queues it as work
 * for ScraperService through JobIntentService.
 */
package com.welsavik.amazon;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.welsavik.amazon.scraper.ScraperCaller;
import com.welsavik.amazon.scraper.ScraperService;
import com.welsavik.common.model.Order;

import java.util.ArrayList;

public class ScraperServiceFactory {

    public Context context;

    public ScraperServiceFactory(Context context) {
        this.context = context;
    }

    public void enqueueScrape(ScraperCaller caller, boolean skipLogin, ArrayList<Order> orders) {
        Intent intent = new Intent();
        intent.putExtra("key_skip_login", skipLogin);
        intent.putExtra("key_caller", caller);
        intent.putExtra("key_data", orders);
        // Every request uses job id 1000; JobIntentService expects one fixed id for a given
        // service class.
        JobIntentService.enqueueWork(context, ScraperService.class, 1000, intent);
    }
}
