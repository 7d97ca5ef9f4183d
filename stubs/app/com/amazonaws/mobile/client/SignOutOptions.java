/* Stand-in for the AWS Mobile Client's SignOutOptions. */
package com.amazonaws.mobile.client;

/**
 * Only signOutGlobally here; the SDK's builder also offers invalidateTokens.
 */
public class SignOutOptions {
    private final boolean signOutGlobally;

    private SignOutOptions(boolean signOutGlobally) {
        this.signOutGlobally = signOutGlobally;
    }

    public boolean isSignOutGlobally() {
        return signOutGlobally;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean signOutGlobally;

        public Builder signOutGlobally(boolean signOutGlobally) {
            this.signOutGlobally = signOutGlobally;
            return this;
        }

        public SignOutOptions build() {
            return new SignOutOptions(signOutGlobally);
        }
    }
}
