/*
 * Fills the fields of the Amazon login, survey, captcha and scraper classes by hand, as
 * ApplicationComponent requires. A single DependencyProvider is taken from ProviderHolder through
 * ProviderFactory, cached by DoubleCheck, and handed to every target. By contrast, each
 * AmazonLoginHelper is built fresh from the holder's context and that shared provider.
 */
package app.injection;

import android.content.Context;

import app.amazon.link.dialog.AmazonLoginPresenter;
import app.amazon.link.dialog.AmazonSurveyDialog;
import app.amazon.link.dialog.CaptchaExampleDialog;
import app.amazon.link.dialog.LinkAmazonDialog;
import app.amazon.link.dialog.SessionHelper;
import app.amazon.login.AmazonLoginHelper;

import com.welsavik.amazon.scraper.ScraperService;
import com.welsavik.amazon.ui.AmazonLearnMoreFragment;
import com.welsavik.amazon.ui.AmazonLoginFragment;
import com.welsavik.amazon.ui.AmazonSkipConfirmationFragment;

import java.util.Objects;

import app.injection.ComponentHolder.DependencyProvider;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;

public final class AmazonInjector implements ApplicationComponent {
  /**
   * Its provider supplies the context, read again each time providerloginHelper or the
   * AmazonLoginPresenter injection runs.
   */
  public final ProviderHolder providerHolder;

  public Provider<DependencyProvider> dependencyProvider;

  public AmazonInjector(ProviderHolder builder) {
    this.providerHolder = builder;
    Provider<DependencyProvider> provider = new ProviderFactory(builder);
    // Wrap the factory so the provided instance is cached
    this.dependencyProvider = DoubleCheck.provider(provider);
  }

  @Override
  public void inject(AmazonSkipConfirmationFragment target) {
    target.dpProvider = dependencyProvider.get();
  }

  @Override
  public void inject(AmazonSurveyDialog target) {
    target.analyticsProvider = dependencyProvider.get();
  }

  @Override
  public void inject(CaptchaExampleDialog target) {
    target.analyticsProvider = dependencyProvider.get();
  }

  @Override
  public void inject(ScraperService target) {
    // ScraperService receives both the shared provider and its own newly built AmazonLoginHelper.
    target.component = dependencyProvider.get();
    target.amazonClient = providerloginHelper();
  }

  @Override
  public void inject(AmazonLearnMoreFragment target) {
    target.dpProvider = dependencyProvider.get();
  }

  @Override
  public void inject(AmazonLoginPresenter target) {
    target.appComponent = dependencyProvider.get();
    Context context = providerHolder.provider.getContext();
    // A null context throws NullPointerException with this message before any SessionHelper is
    // built.
    Objects.requireNonNull(context, "Cannot return null from a non-@Nullable @Provides method");
    DependencyProvider provider = dependencyProvider.get();
    SessionHelper sessionHelper = new SessionHelper(context, provider);
    // This is a separate AmazonLoginHelper instance from the one any ScraperService gets, because
    // providerloginHelper builds a new one on each call.
    sessionHelper.amazonService = providerloginHelper();
    target.sessionHelper = sessionHelper;
  }

  @Override
  public void inject(AmazonLoginFragment target) {
    target.dpProvider = dependencyProvider.get();
  }

  @Override
  public void inject(LinkAmazonDialog target) {
    target.analyticsProvider = dependencyProvider.get();
  }

  /**
   * Only the DependencyProvider is shared between the helpers this returns; the context is read
   * from the holder at call time.
   */
  public final AmazonLoginHelper providerloginHelper() {
    Context context = providerHolder.provider.getContext();
    Objects.requireNonNull(context, "Cannot return null from a non-@Nullable @Provides method");
    DependencyProvider provider = dependencyProvider.get();
    return new AmazonLoginHelper(context, provider);
  }
}
