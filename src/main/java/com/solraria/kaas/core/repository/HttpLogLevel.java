package com.solraria.kaas.core.repository;

/**
 * How much of each REST exchange the repository's HTTP client logs (mapped to OkHttp's levels).
 */
public enum HttpLogLevel {
    NONE,
    BASIC,
    HEADERS,
    BODY
}
