/*
 * Fetches merchants from the server in one of two modes, chosen by the merchant id. A nonzero id
 * fetches and saves that single merchant, while 0 fetches merchants since a given value and writes
 * them all in one transaction. Each mode posts its own event type on success, and onCancel posts
 * the failure event of the matching type. Retrofit errors are rethrown through
 * createNetworkException. The Builder defaults to priority 1, since 0 and merchant id 0, which
 * selects the list mode.
 */
package com.welsavik.network.job.merchant;

import com.welsavik.common.model.Merchant;
import com.welsavik.database.BulkOperator;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.response.MerchantResponse;
import com.welsavik.network.response.MerchantsResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class FetchMerchantJob extends BaseJob {

  private long mMerchantId = 0;
  private long mSince = 0;

  private void handleMultipleMerchantsResponse() {
    try {
      MerchantsResponse merchantsResponse = mApiServiceFactory.provideMerchantService().getMerchants(mSince, false);

      // Writing comes before the post, so rows are stored before subscribers hear of them. A null
      // result writes nothing but still posts success with a null list.
      insertMerchants(merchantsResponse.getResult());

      mEventBus.post(
        new FetchedMerchantsEvent(
          true,
          merchantsResponse.getResult(),
          merchantsResponse.getCurrentTime()));
    } catch (RetrofitError e) {
      throw createNetworkException(e);
    }
  }

  private void handleSingleMerchantResponse() {
    try {
      MerchantResponse response = mApiServiceFactory.provideMerchantService().getMerchant(mMerchantId);
      mDaoFactory.getMerchantDao().saveMerchant(response.getResult());
      mEventBus.post(new FetchedMerchantEvent(true, response.getResult()));
    } catch (RetrofitError e) {
      throw createNetworkException(e);
    }
  }

  /**
   * Each merchant becomes one PendingWrite that pairs the merchant DAO with that merchant's
   * content values. The whole batch goes to mBulkOperator together with the DAO's writable
   * database. A null list skips the write entirely.
   */
  public void insertMerchants(final List<Merchant> merchants) {
    if (merchants != null) {
      List<BulkOperator.PendingWrite> pendingWrites = new ArrayList<>();

      for (Merchant merchant : merchants) {
        pendingWrites.add(new BulkOperator.PendingWrite(mDaoFactory.getMerchantDao(),
            mDaoFactory.getMerchantDao().toContentValues(merchant)));
      }

      mBulkOperator.runInTransaction(mDaoFactory.getMerchantDao().helper.getWritableDatabase(), pendingWrites);
    }
  }

  @Override
  public void onAdded() {
  }

  @Override
  public void onRun() throws Throwable {
    // For example, a builder given setSince(50) and no merchant id takes the list path with since
    // 50. Once setMerchantId is called with a nonzero id, since is ignored.
    if (mMerchantId != 0) {
      handleSingleMerchantResponse();
    } else {
      handleMultipleMerchantsResponse();
    }
  }

  @Override
  public void onCancel(int cancelReason, Throwable throwable) {
    if (mMerchantId != 0) {
      mEventBus.post(new FetchedMerchantEvent(false, null));
    } else {
      mEventBus.post(new FetchedMerchantsEvent(false, null, 0));
    }
  }

  @Override
  public int getRetryLimit() {
    return 3;
  }

  private FetchMerchantJob(int priority, long since, long merchantId) {
    super(createDefaultParams(priority));
    this.mMerchantId = merchantId;
    this.mSince = since;
  }

  /**
   * Declared without static, so each event instance belongs to the FetchMerchantJob that created
   * it.
   */
  public class FetchedMerchantsEvent {

    private final boolean success;
    private final List<Merchant> merchants;
    private final long serverTime;

    public FetchedMerchantsEvent(boolean success, List<Merchant> merchants, long serverTime) {
      this.success = success;
      this.merchants = merchants;
      this.serverTime = serverTime;
    }

    public List<Merchant> getMerchants() {
      return merchants;
    }

    public long getServerTime() {
      return serverTime;
    }

    public boolean isSuccess() {
      return success;
    }
  }

  public class FetchedMerchantEvent {

    private final boolean success;
    private final Merchant merchant;

    public FetchedMerchantEvent(boolean success, Merchant merchant) {
      this.success = success;
      this.merchant = merchant;
    }

    public Merchant getMerchant() {
      return merchant;
    }

    public boolean isSuccess() {
      return success;
    }
  }

  public static class FetchMerchantJobBuilder {

    public int nestedPriority = 1;
    public long nestedSince = 0;
    public long nestedMerchantId = 0;

    public FetchMerchantJob build() {
      return new FetchMerchantJob(nestedPriority, nestedSince, nestedMerchantId);
    }

    public FetchMerchantJobBuilder setMerchantId(long merchantId) {
      this.nestedMerchantId = merchantId;
      return this;
    }

    public FetchMerchantJobBuilder setPriority(int priority) {
      this.nestedPriority = priority;
      return this;
    }

    public FetchMerchantJobBuilder setSince(long since) {
      this.nestedSince = since;
      return this;
    }

  }

}
