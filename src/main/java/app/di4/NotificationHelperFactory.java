/*
 * Supplies the shared NotificationController. On the first request it creates the controller from
 * the application, its name, the notification icon, and a NotificationRouter. That router is built
 * from the app component's database, analytics helper, preferences and several controllers. Later
 * calls return the stored controller, which keeps the router it was created with.
 */
package app.di4;

import com.welsavik.R;
import com.welsavik.SliceApplication;

import app.di3.AppComponent;
import app.notification.NotificationController;
import app.notification.NotificationRouter;

import dagger.internal.Factory;

import java.util.Objects;

public final class NotificationHelperFactory implements Factory<NotificationController> {
  public final ApplicationModule module;

  public NotificationHelperFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public NotificationController get() {
    SliceApplication application = module.application;
    // The application's component must already be set, because its getters are called below on
    // every get().
    AppComponent appComponent = application.appComponent;
    String applicationName = application.getApplicationName();
    NotificationRouter router = new NotificationRouter(
        module.application,
        appComponent.getDatabase(),
        appComponent.getAmplitudeHelper(),
        appComponent.getPreferences(),
        appComponent.getWebPageController(),
        appComponent.getItemController(),
        appComponent.getShipmentController(),
        appComponent.getScraperServiceFactory());
    // Lazily create the shared controller instance
    if (NotificationController.instance == null) {
      NotificationController.instance = new NotificationController(
          application, applicationName, R.drawable.notification_icon, router);
    }
    NotificationController controller = NotificationController.instance;
    Objects.requireNonNull(controller);
    return controller;
  }

  public static NotificationHelperFactory create(ApplicationModule module) {
    return new NotificationHelperFactory(module);
  }
}
