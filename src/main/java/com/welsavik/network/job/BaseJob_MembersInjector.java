package com.welsavik.network.job;

import com.welsavik.database.BulkOperator;
import com.welsavik.database.DaoFactory;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.ApiServiceFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

/**
 * Fills the five injected fields of a BaseJob from their providers.
 */
public final class BaseJob_MembersInjector implements MembersInjector<BaseJob> {
  private final Provider<EventBus> mEventBusProvider;
  private final Provider<AmplitudeHelper> mAmplitudeHelperProvider;
  private final Provider<ApiServiceFactory> mApiServiceFactoryProvider;
  private final Provider<DaoFactory> mDaoFactoryProvider;
  private final Provider<BulkOperator> mBulkOperatorProvider;

  /**
   * The providers are only stored here. Nothing is fetched from them until injectMembers runs.
   */
  public BaseJob_MembersInjector(
      Provider<EventBus> mEventBusProvider,
      Provider<AmplitudeHelper> mAmplitudeHelperProvider,
      Provider<ApiServiceFactory> mApiServiceFactoryProvider,
      Provider<DaoFactory> mDaoFactoryProvider,
      Provider<BulkOperator> mBulkOperatorProvider) {  
    this.mEventBusProvider = mEventBusProvider;
    this.mAmplitudeHelperProvider = mAmplitudeHelperProvider;
    this.mApiServiceFactoryProvider = mApiServiceFactoryProvider;
    this.mDaoFactoryProvider = mDaoFactoryProvider;
    this.mBulkOperatorProvider = mBulkOperatorProvider;
  }

  public static MembersInjector<BaseJob> create(
      Provider<EventBus> mEventBusProvider, 
      Provider<AmplitudeHelper> mAmplitudeHelperProvider, 
      Provider<ApiServiceFactory> mApiServiceFactoryProvider, 
      Provider<DaoFactory> mDaoFactoryProvider, 
      Provider<BulkOperator> mBulkOperatorProvider) {  
      return new BaseJob_MembersInjector(
          mEventBusProvider, mAmplitudeHelperProvider, mApiServiceFactoryProvider, mDaoFactoryProvider, mBulkOperatorProvider);
  }

  @Override
  public void injectMembers(BaseJob instance) {  
    // Each call asks every provider anew, so the scope of each binding decides whether jobs share
    // one instance.
    instance.mEventBus = mEventBusProvider.get();
    instance.mAmplitudeHelper = mAmplitudeHelperProvider.get();
    instance.mApiServiceFactory = mApiServiceFactoryProvider.get();
    instance.mDaoFactory = mDaoFactoryProvider.get();
    instance.mBulkOperator = mBulkOperatorProvider.get();
  }

  /**
   * Each static inject method sets one field and leaves the other four unchanged.
   */
  public static void injectMEventBus(BaseJob instance, EventBus mEventBus) {
    instance.mEventBus = mEventBus;
  }

  public static void injectMAmplitudeHelper(BaseJob instance, AmplitudeHelper mAmplitudeHelper) {
    instance.mAmplitudeHelper = mAmplitudeHelper;
  }

  public static void injectMApiServiceFactory(BaseJob instance, ApiServiceFactory mApiServiceFactory) {
    instance.mApiServiceFactory = mApiServiceFactory;
  }

  public static void injectMDaoFactory(BaseJob instance, DaoFactory mDaoFactory) {
    instance.mDaoFactory = mDaoFactory;
  }

  public static void injectMBulkOperator(BaseJob instance, BulkOperator mBulkOperator) {
    instance.mBulkOperator = mBulkOperator;
  }
}
