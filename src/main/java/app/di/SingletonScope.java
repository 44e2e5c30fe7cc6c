/*
 * Marker interface carrying javax.inject's Singleton annotation, and it declares no methods.
 */
package app.di;

import javax.inject.Singleton;

@Singleton
public interface SingletonScope
{
}
