/*
 * Dagger factory whose get returns the AppDependencies held by the module. It throws
 * NullPointerException with a fixed message when that field is null.
 */
package app.di;

import dagger.internal.Factory;

import java.util.Objects;

public final class AppDependenciesFactory implements Factory<AppDependencies>
{
    public final AppModule module;
    
    public AppDependenciesFactory(final AppModule module) {
        super();
        this.module = module;
    }
    
    @Override
    public AppDependencies get() {
        AppDependencies appDependencies = this.module.appDependencies;
        Objects.requireNonNull(appDependencies, "Cannot return null from a non-@Nullable @Provides method");
        return appDependencies;
    }
}
