/*
 * Implements Dagger's raw, untyped Factory interface through a single get method.
 */
package com.welsavik.di.module;

import dagger.internal.Factory;

public final class ActivityModule_ProvideFragmentManagerFactory implements Factory {
    @Override
    public Object get() {
        throw null;
    }
}
