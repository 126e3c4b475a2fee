package com.seldetra.serversultimate.packa;

import java.security.Provider;

/** The security provider MailSender registers before it opens its TLS mail sessions. */
public final class SecurityProvider extends Provider {

    /**
     * The Provider constructor taking a double version is deprecated; this keeps that warning out
     * of the build.
     */
    @SuppressWarnings("deprecation")
    public SecurityProvider() {
        // The first argument is the provider's name, the one it is found by once registered.
        super("ServersPackSecurity", 1.0, "Servers pack security provider for the mail sessions");
    }
}
