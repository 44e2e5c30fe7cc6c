package com.welsavik.common.di;

/**
 * Implemented by contexts that create their own components to be acquired by the infrastructure.
 *
 * @see ComponentFinder
 * @param <C> Component created by the hosting context.
 */
public interface HasComponent<C> {
    /**
     * Returns the component this context built. ComponentFinder casts it to whatever type its
     * caller asks for.
     */
    C getComponent();
}
