/*
 * Wraps a DependencyProvider in a mutable field that Java code can read directly.
 */
package app.injection

class ProviderHolder(provider: ComponentHolder.DependencyProvider) {
    @JvmField
    var provider: ComponentHolder.DependencyProvider = provider
}
