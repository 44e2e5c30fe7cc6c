/*
 * Wraps the module's factory in DoubleCheck, so the first AppDependencies obtained is cached and
 * later changes to the module's field go unseen.
 */
package app.di;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;

public final class DependencyProvider implements SingletonScope
{
    public Provider<AppDependencies> dependenciesProvider;
    
    public DependencyProvider(AppModule appModule) {
        super();
        Provider<AppDependencies> provider = new AppDependenciesFactory(appModule);
        // Wrap the factory unless it is already wrapped
        this.dependenciesProvider = DoubleCheck.provider(provider);
    }
}
