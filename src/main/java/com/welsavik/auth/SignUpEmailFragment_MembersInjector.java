/*
 * Members injector for SignUpEmailFragment; injectMembers casts the instance and then always
 * throws NullPointerException.
 */
package com.welsavik.auth;

import dagger.MembersInjector;

public final class SignUpEmailFragment_MembersInjector implements MembersInjector {

    @Override
    public void injectMembers(Object instance) {
        SignUpEmailFragment fragment = (SignUpEmailFragment) instance;
        throw null;
    }
}
