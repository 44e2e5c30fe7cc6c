package app.di;

import javax.inject.Provider;

/**
 * Builds the AppDependencies provider from appModule's factory and keeps it in
 * dependenciesProvider for later lookups.
 */
public final class DependencyProvider implements SingletonScope
{
    public Provider<AppDependencies> dependenciesProvider;
    
    public DependencyProvider(AppModule appModule, DependencyProvider$Builder builder) {
        super();
        Provider<AppDependencies> provider = new AppDependenciesFactory(appModule);
        Object marker = g.a.a.c;
        // Wrap the factory unless it is already wrapped
        this.dependenciesProvider = !(provider instanceof g.a.a) ? new g.a.a(provider) : provider;
    }
}
