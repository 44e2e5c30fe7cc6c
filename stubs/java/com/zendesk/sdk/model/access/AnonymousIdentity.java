// Stand-in for Zendesk SDK 1.x com.zendesk.sdk.model.access.AnonymousIdentity (Zendesk 1.x is not served).
package com.zendesk.sdk.model.access;

public class AnonymousIdentity implements Identity {
    public final String name;
    public final String email;

    private AnonymousIdentity(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public static class Builder {
        private String name;
        private String email;

        public Builder withNameIdentifier(String name) {
            this.name = name;
            return this;
        }

        public Builder withEmailIdentifier(String email) {
            this.email = email;
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity(name, email);
        }
    }
}
