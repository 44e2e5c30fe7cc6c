/*
 * Holds the AppDependencies instance that AppDependenciesFactory returns on every get.
 */
package app.di;

public class AppModule
{
    public AppDependencies appDependencies;
    
    public AppModule(final AppDependencies appDependencies) {
        this.appDependencies = appDependencies;
    }
}
