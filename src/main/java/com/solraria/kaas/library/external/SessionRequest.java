package com.solraria.kaas.library.external;

/**
 * The session request token that the integrator's backend exchanges for a SessionResponse.
 */
public class SessionRequest {

    private final String token;

    public SessionRequest(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
