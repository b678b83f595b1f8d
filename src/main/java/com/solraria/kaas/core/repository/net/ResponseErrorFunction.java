/*
 * Checks each Retrofit response in an RxJava map step: a successful response passes through
 * unchanged, and any other response is thrown as an exception. checkResponse reads the error body
 * as a BaseResponse to choose the exception type; isUnauthorized, isClientError and isServerError
 * classify the HTTP status code.
 */
package com.solraria.kaas.core.repository.net;

import com.solraria.kaas.core.repository.exception.ApiException;
import com.solraria.kaas.core.repository.exception.ApiUnauthorizedException;
import com.solraria.kaas.core.repository.net.response.BaseResponse;
import com.solraria.kaas.logging.Plop;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.functions.Function;

import retrofit2.HttpException;
import retrofit2.Response;

final class ResponseErrorFunction<T> implements Function<Response<T>, Response<T>> {

    public ResponseErrorFunction() {}

    @Override
    public Response<T> apply(Response<T> response) throws Exception {
        return checkResponse(response);
    }

    private static <T> Response<T> checkResponse(Response<T> response) throws Exception {
        if (response.isSuccessful()) {
            return response;
        }

        // Stays null when the body is not valid JSON, and Gson also yields null for an empty body;
        // either way the code below falls through to HttpException.
        BaseResponse errorResponse = null;
        try {
            errorResponse = new Gson().fromJson(response.errorBody().string(), BaseResponse.class);
        } catch (JsonSyntaxException ex) {
            Plop.e("Could not parse JSON error message: %s", ex.getMessage());
        }

        // The 401/412 test runs first, so those codes become ApiUnauthorizedException rather than
        // ApiException. For example, a parsed 403 gives ApiException, a parsed 412 gives
        // ApiUnauthorizedException, and a 3xx or an unparsed 500 gives HttpException carrying the
        // raw response.
        if (errorResponse != null && (isUnauthorized(response.code()))) {
            throw new ApiUnauthorizedException(errorResponse.getCode(), errorResponse.getMessage());
        } else if (errorResponse != null && (isClientError(response.code()) || isServerError(response.code()))) {
            throw new ApiException(errorResponse.getCode(), errorResponse.getMessage());
        } else {
            throw new HttpException(response);
        }
    }

    private static boolean isServerError(int httpCode) {
        return httpCode >= 500 && httpCode < 600;
    }

    private static boolean isClientError(int httpCode) {
        return httpCode >= 400 && httpCode < 500;
    }

    private static boolean isUnauthorized(int httpCode) {
        return httpCode == 401 || httpCode ==  412;
    }
}
