/*
 * Runs the geo-IP lookup through the service built from AppConfig's service and key, cast
 * unchecked to V; GdprHelper calls it on an I/O thread.
 */
package app.gdpr

import app.slice.order.AppConfig
import com.welsavik.network.ApiServiceFactory
import java.util.concurrent.Callable

class GeoIPCallable<V> constructor(val apiServiceFactory: ApiServiceFactory) : Callable<V> {
  override fun call(): V {
    var result: V?

    result = apiServiceFactory.provideGeoIPService(AppConfig.geoIpService, AppConfig.geoIpServiceApiKey).lookup() as V;

    return result;
  }
}
