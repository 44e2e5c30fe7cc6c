/*
 * Downloads the list of price-drop merchants, sorts it by name, saves each merchant through the
 * merchant DAO and posts the sorted list on the event bus. Network errors are rethrown as the base
 * class's network exception. A cancelled job posts a failed event with no list.
 */
package com.welsavik.network.job.pricedrop;

import com.welsavik.common.model.Merchant;
import com.welsavik.network.job.BaseJob;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.RetrofitError;

public class FetchGlobalPriceDropMerchantJob extends BaseJob {

    public static class FetchedPriceDropMerchantEvent {
        private final List<Merchant> mMerchants;
        private final boolean mSuccess;

        public FetchedPriceDropMerchantEvent(boolean success, List<Merchant> merchants) {
            mSuccess = success;
            mMerchants = merchants;
        }

        public List<Merchant> getMerchants() {
            return mMerchants;
        }

        public boolean isSuccess() {
            return mSuccess;
        }
    }

    public static final String TAG = "FetchPDMJob";

    public FetchGlobalPriceDropMerchantJob(int priority) {
        super(createDefaultParams(priority));
    }

    @Override
    public void onAdded() {}

    @Override
    public void onRun() throws Throwable {
        try {
            final List<Merchant> merchants = mApiServiceFactory.provideMerchantService().getPriceDropMerchants().getResult();

            // A null result skips sorting and saving but still posts a success event carrying
            // null.
            if (merchants != null) {
                // Sorts in place with String.compareTo, which is case-sensitive, so for example
                // "Zed" comes before "apple" and listeners receive that order.
                Collections.sort(merchants, new Comparator<Merchant>() {
                    @Override
                    public int compare(Merchant merchant1, Merchant merchant2) {
                        return merchant1.getName().compareTo(merchant2.getName());
                    }
                });

                for (Merchant merchant : merchants) {
                    // Merchants are saved one call at a time, not collected into a single bulk
                    // transaction as in the product job.
                    mDaoFactory.getMerchantDao().saveMerchant(merchant);
                }
            }

            mEventBus.post(new FetchedPriceDropMerchantEvent(true, merchants));
        } catch (RetrofitError e) {
            throw createNetworkException(e);
        }
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        mEventBus.post(new FetchedPriceDropMerchantEvent(false, null));
    }

    @Override
    public int getRetryLimit() {
        return 3;
    }
}
