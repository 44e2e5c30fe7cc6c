/*
 * Implements Dagger's MembersInjector for OAuthFragment. injectMembers assigns no fields, and
 * OAuthFragment fetches its component in onCreate.
 */
package com.welsavik.auth;

import dagger.MembersInjector;

public final class OAuthFragment_MembersInjector implements MembersInjector<OAuthFragment> {

    @Override public void injectMembers(final OAuthFragment instance) {
        throw null;
    }
}
