/*
 * Dagger MembersInjector implementation for LogInFragment, casting the injected object to that
 * fragment type.
 */
package com.welsavik.auth;

import dagger.MembersInjector;

public final class LogInFragment_MembersInjector
        implements MembersInjector {

    @Override
    public void injectMembers(Object instance) {
        LogInFragment fragment = (LogInFragment) instance;
        throw null;
    }

}
