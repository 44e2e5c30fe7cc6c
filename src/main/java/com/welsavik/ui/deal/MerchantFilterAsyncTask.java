/*
 * Narrows a product list to one merchant on a background thread and posts the outcome on an
 * EventBus. doInBackground first confirms that the merchant name appears in the merchant list, and
 * only then keeps the products whose merchant has that name. If the name is null or unknown, the
 * full product list is returned. onPostExecute wraps the result in FilteredProductListEvent and
 * posts it to the bus given to the constructor.
 */
package com.welsavik.ui.deal;

import android.os.AsyncTask;

import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Product;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class MerchantFilterAsyncTask extends AsyncTask<Void, Void, MerchantFilterAsyncTask.FilterResult> {


    public List<Product> products;
    public List<Merchant> merchants;
    public String merchantName;
    public EventBus eventBus;


    public MerchantFilterAsyncTask(List<Product> products, List<Merchant> merchants, String merchantName, EventBus eventBus) {

        // These are shallow copies, so the caller can change its own lists while the task runs;
        // the Product and Merchant objects themselves are still shared.
        this.products = new ArrayList<>(products);
        this.merchants = new ArrayList<>(merchants);
        this.merchantName = merchantName;
        this.eventBus = eventBus;


    }


    public static class FilterResult {
        public final List<Product> products;
        public final List<Merchant> merchants;

        public FilterResult(List<Product> products, List<Merchant> merchants) {
            this.products = products;
            this.merchants = merchants;
        }
    }

    public static class FilteredProductListEvent {
        public final FilterResult result;

        public FilteredProductListEvent(FilterResult result) {
            this.result = result;
        }
    }


    @Override
    public FilterResult doInBackground(Void... params) {
        boolean found = false;
        if (this.merchantName != null) {
            for (Merchant m : this.merchants) {
                // After cancellation no merchant can match, so found stays false; AsyncTask then
                // calls onCancelled instead of onPostExecute.
                if (!this.isCancelled() && m.getName().equals(this.merchantName)) {
                    found = true;
                    break;
                }
            }
        }
        // Example: merchantName "X" with no merchant named "X" leaves found false, and every
        // product is returned unchanged.
        if (found) {
            List<Product> newProductList = new ArrayList<>();
            for (Product p : this.products) {
                // If the task is cancelled partway, products after that point are skipped, so
                // newProductList may be partial.
                if (!this.isCancelled() && p.getMerchant().getName().equals(this.merchantName)) {
                    newProductList.add(p);
                }
            }
            Timber.tag("MerchantFilterAsyncTask").v("productList size " + this.products.size() + ", newProductList size " + newProductList.size());

            // The field is replaced so that the FilterResult and any later read of products see
            // only the filtered list.
            this.products = newProductList;
        }
        return new FilterResult(this.products, this.merchants);
    }

    @Override
    public void onPostExecute(FilterResult result) {
        Timber.tag("MerchantFilterAsyncTask").v("onPostExecute, filter merchant " + this.merchantName);
        this.eventBus.post(new FilteredProductListEvent(result));
    }
}
