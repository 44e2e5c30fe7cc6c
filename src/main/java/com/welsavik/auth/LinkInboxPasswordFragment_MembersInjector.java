/*
 * Dagger MembersInjector for LinkInboxPasswordFragment, casting the given object to that fragment
 * type.
 */
package com.welsavik.auth;

import dagger.MembersInjector;

public final class LinkInboxPasswordFragment_MembersInjector
        implements MembersInjector {

    @Override
    public void injectMembers(Object instance) {
        LinkInboxPasswordFragment fragment = (LinkInboxPasswordFragment) instance;
        throw null;
    }

}
