/*
 * Builds RefreshController instances for the Dagger dependency graph by holding one Provider for
 * each of its twenty constructor dependencies. The graph gets the factory through create, which
 * only stores the providers, so no dependency is resolved until get is called. Each get call asks
 * every provider for a value and passes the results, in constructor order, to newInstance, which
 * calls the RefreshController constructor directly. newInstance can also be called on its own with
 * ready-made objects, which bypasses the providers entirely.
 */
package com.welsavik.network.controller;

import com.welsavik.SliceAppConfig;
import com.welsavik.SliceApplication;
import com.welsavik.amazon.ScraperServiceFactory;
import com.welsavik.database.SliceDB;
import com.welsavik.utils.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements Dagger's Factory, which extends the javax.inject Provider interface. The graph can
 * therefore hand this object to any other factory that needs a RefreshController, the same way the
 * providers below are handed in here.
 */
public final class RefreshController_Factory implements Factory<RefreshController> {
  /**
   * The twenty fields match the RefreshController constructor parameters one to one. Each is final
   * and set once in the constructor, so the set of dependencies is fixed once the factory is
   * built.
   */
  private final Provider<SliceApplication> applicationProvider;
  private final Provider<SliceDB> dbProvider;
  private final Provider<ApplicationController> applicationControllerProvider;
  private final Provider<DeviceIdentifierController> deviceIdentifierControllerProvider;
  private final Provider<OrderController> orderControllerProvider;
  private final Provider<ItemController> itemControllerProvider;
  private final Provider<MerchantController> merchantControllerProvider;
  private final Provider<MailboxController> mailboxControllerProvider;
  private final Provider<PurchaseTypeController> purchaseTypeControllerProvider;
  private final Provider<CategoryController> categoryControllerProvider;
  private final Provider<ProviderController> providerControllerProvider;
  private final Provider<ShipperController> shipperControllerProvider;
  private final Provider<ShipmentController> shipmentControllerProvider;
  private final Provider<UpdateController> updateControllerProvider;
  private final Provider<UserController> userControllerProvider;
  private final Provider<WebPageController> webPageControllerProvider;
  private final Provider<EventBus> eventBusProvider;
  private final Provider<Preferences> preferencesProvider;
  private final Provider<ScraperServiceFactory> scraperServiceFactoryProvider;
  private final Provider<SliceAppConfig> appConfigProvider;

  /**
   * Stores the providers without calling them, so building the factory creates no dependency
   * objects, and a provider's cost or failure only shows up later in get. No argument is checked
   * for null here, so a null provider would only surface as a NullPointerException at the first
   * get.
   */
  public RefreshController_Factory(
      Provider<SliceApplication> applicationProvider,
      Provider<SliceDB> dbProvider,
      Provider<ApplicationController> applicationControllerProvider,
      Provider<DeviceIdentifierController> deviceIdentifierControllerProvider,
      Provider<OrderController> orderControllerProvider,
      Provider<ItemController> itemControllerProvider,
      Provider<MerchantController> merchantControllerProvider,
      Provider<MailboxController> mailboxControllerProvider,
      Provider<PurchaseTypeController> purchaseTypeControllerProvider,
      Provider<CategoryController> categoryControllerProvider,
      Provider<ProviderController> providerControllerProvider,
      Provider<ShipperController> shipperControllerProvider,
      Provider<ShipmentController> shipmentControllerProvider,
      Provider<UpdateController> updateControllerProvider,
      Provider<UserController> userControllerProvider,
      Provider<WebPageController> webPageControllerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<Preferences> preferencesProvider,
      Provider<ScraperServiceFactory> scraperServiceFactoryProvider,
      Provider<SliceAppConfig> appConfigProvider) {
    this.applicationProvider = applicationProvider;
    this.dbProvider = dbProvider;
    this.applicationControllerProvider = applicationControllerProvider;
    this.deviceIdentifierControllerProvider = deviceIdentifierControllerProvider;
    this.orderControllerProvider = orderControllerProvider;
    this.itemControllerProvider = itemControllerProvider;
    this.merchantControllerProvider = merchantControllerProvider;
    this.mailboxControllerProvider = mailboxControllerProvider;
    this.purchaseTypeControllerProvider = purchaseTypeControllerProvider;
    this.categoryControllerProvider = categoryControllerProvider;
    this.providerControllerProvider = providerControllerProvider;
    this.shipperControllerProvider = shipperControllerProvider;
    this.shipmentControllerProvider = shipmentControllerProvider;
    this.updateControllerProvider = updateControllerProvider;
    this.userControllerProvider = userControllerProvider;
    this.webPageControllerProvider = webPageControllerProvider;
    this.eventBusProvider = eventBusProvider;
    this.preferencesProvider = preferencesProvider;
    this.scraperServiceFactoryProvider = scraperServiceFactoryProvider;
    this.appConfigProvider = appConfigProvider;
  }

  /**
   * Resolves all twenty providers on every call and builds a new RefreshController each time,
   * because this factory keeps no instance of its own. Whether two controllers share, for example,
   * the same EventBus or SliceDB depends on how the passed-in providers are scoped, not on this
   * class.
   */
  @Override
  public RefreshController get() {
    // Java evaluates the arguments left to right, so the providers are called in the listed order,
    // from applicationProvider to appConfigProvider. If one throws, the later providers are not
    // called and no RefreshController is built.
    return newInstance(
        applicationProvider.get(), dbProvider.get(), applicationControllerProvider.get(), deviceIdentifierControllerProvider.get(), orderControllerProvider.get(), itemControllerProvider.get(), merchantControllerProvider.get(), mailboxControllerProvider.get(), purchaseTypeControllerProvider.get(), categoryControllerProvider.get(), providerControllerProvider.get(), shipperControllerProvider.get(), shipmentControllerProvider.get(), updateControllerProvider.get(), userControllerProvider.get(), webPageControllerProvider.get(), eventBusProvider.get(), preferencesProvider.get(), scraperServiceFactoryProvider.get(), appConfigProvider.get());
  }

  /**
   * Does exactly what the constructor does and returns a fresh factory on each call, so two calls
   * give two independent factories over the same providers.
   */
  public static RefreshController_Factory create(
      Provider<SliceApplication> applicationProvider,
      Provider<SliceDB> dbProvider,
      Provider<ApplicationController> applicationControllerProvider,
      Provider<DeviceIdentifierController> deviceIdentifierControllerProvider,
      Provider<OrderController> orderControllerProvider,
      Provider<ItemController> itemControllerProvider,
      Provider<MerchantController> merchantControllerProvider,
      Provider<MailboxController> mailboxControllerProvider,
      Provider<PurchaseTypeController> purchaseTypeControllerProvider,
      Provider<CategoryController> categoryControllerProvider,
      Provider<ProviderController> providerControllerProvider,
      Provider<ShipperController> shipperControllerProvider,
      Provider<ShipmentController> shipmentControllerProvider,
      Provider<UpdateController> updateControllerProvider,
      Provider<UserController> userControllerProvider,
      Provider<WebPageController> webPageControllerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<Preferences> preferencesProvider,
      Provider<ScraperServiceFactory> scraperServiceFactoryProvider,
      Provider<SliceAppConfig> appConfigProvider) {
    return new RefreshController_Factory(applicationProvider, dbProvider, applicationControllerProvider, deviceIdentifierControllerProvider, orderControllerProvider, itemControllerProvider, merchantControllerProvider, mailboxControllerProvider, purchaseTypeControllerProvider, categoryControllerProvider, providerControllerProvider, shipperControllerProvider, shipmentControllerProvider, updateControllerProvider, userControllerProvider, webPageControllerProvider, eventBusProvider, preferencesProvider, scraperServiceFactoryProvider, appConfigProvider);
  }

  /**
   * Builds the controller from values that are already resolved and needs no providers. All twenty
   * parameter types differ, so passing arguments in the wrong order fails to compile rather than
   * wiring the wrong dependency.
   */
  public static RefreshController newInstance(SliceApplication application, SliceDB db, ApplicationController applicationController, DeviceIdentifierController deviceIdentifierController, OrderController orderController, ItemController itemController, MerchantController merchantController, MailboxController mailboxController, PurchaseTypeController purchaseTypeController, CategoryController categoryController, ProviderController providerController, ShipperController shipperController, ShipmentController shipmentController, UpdateController updateController, UserController userController, WebPageController webPageController, EventBus eventBus, Preferences preferences, ScraperServiceFactory scraperServiceFactory, SliceAppConfig appConfig) {
    // Forwards each argument unchanged and in the same order to the RefreshController constructor,
    // so this signature must change whenever that constructor's parameter list does.
    return new RefreshController(application, db, applicationController, deviceIdentifierController, orderController, itemController, merchantController, mailboxController, purchaseTypeController, categoryController, providerController, shipperController, shipmentController, updateController, userController, webPageController, eventBus, preferences, scraperServiceFactory, appConfig);
  }
}
