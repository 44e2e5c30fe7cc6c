/*
 * Supplies the DependencyProvider held in a ProviderHolder, reading module.provider on every get
 * and throwing NullPointerException with a fixed message when it is null.
 */
package app.injection;

import app.injection.ComponentHolder.DependencyProvider;

import dagger.internal.Factory;

import java.util.Objects;

@SuppressWarnings({
		"unchecked",
		"rawtypes"
})
public final class ProviderFactory implements Factory<DependencyProvider> {
	public final ProviderHolder module;

	public ProviderFactory(ProviderHolder module) {
		this.module = module;
	}

	@Override
	public DependencyProvider get() {
		return Objects.requireNonNull(module.provider, "Cannot return null from a non-@Nullable @Provides method");
	}
}
