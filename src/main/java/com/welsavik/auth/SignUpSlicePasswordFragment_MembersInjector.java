/*
 * Members injector for SignUpSlicePasswordFragment; injectMembers casts the instance and then
 * always throws NullPointerException.
 */
package com.welsavik.auth;

import dagger.MembersInjector;

public final class SignUpSlicePasswordFragment_MembersInjector implements MembersInjector {

    @Override
    public void injectMembers(Object instance) {
        SignUpSlicePasswordFragment fragment = (SignUpSlicePasswordFragment) instance;
        throw null;
    }
}
