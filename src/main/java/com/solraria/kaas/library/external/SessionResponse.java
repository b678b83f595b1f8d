package com.solraria.kaas.library.external;

/**
 * The session response token from the integrator's backend, handed to KAAS#openSession.
 */
public class SessionResponse {

    private final String token;

    private SessionResponse(String token) {
        this.token = token;
    }

    public static SessionResponse with(String token) {
        return new SessionResponse(token);
    }

    public String getToken() {
        return token;
    }
}
