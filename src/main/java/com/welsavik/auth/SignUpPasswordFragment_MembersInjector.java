/*
 * Members injector for SignUpPasswordFragment; injectMembers casts the instance and then always
 * throws NullPointerException.
 */
package com.welsavik.auth;

import dagger.MembersInjector;

public final class SignUpPasswordFragment_MembersInjector implements MembersInjector {

    @Override
    public void injectMembers(Object instance) {
        SignUpPasswordFragment fragment = (SignUpPasswordFragment) instance;
        throw null;
    }
}
