/*
 * Supplies AmazonLinkHandler instances for injection. get pulls a handler from the wrapped
 * provider, points its apiEndPoint at AppConfig.apiUrl and returns it, and create builds the
 * factory from a module and that provider.
 */
package app.di4;

import app.amazon.link.AmazonLinkHandler;
import app.slice.order.AppConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AmazonLinkHandlerFactory implements Factory<AmazonLinkHandler> {
  public final ApplicationModule module;

  public final Provider<AmazonLinkHandler> apiServiceProvider;

  public AmazonLinkHandlerFactory(
      ApplicationModule module, Provider<AmazonLinkHandler> apiServiceProvider) {
    this.module = module;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public AmazonLinkHandler get() {
    // If the provider returns a shared instance, each get overwrites that instance's endpoint.
    AmazonLinkHandler api = apiServiceProvider.get();
    // Sets the endpoint on each provided handler, so it points at the current AppConfig.apiUrl.
    api.apiEndPoint = AppConfig.apiUrl;
    return api;
  }

  public static AmazonLinkHandlerFactory create(
      ApplicationModule module, Provider<AmazonLinkHandler> apiServiceProvider) {
    return new AmazonLinkHandlerFactory(module, apiServiceProvider);
  }
}
