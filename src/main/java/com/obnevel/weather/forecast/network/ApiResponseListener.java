package com.obnevel.weather.forecast.network;

/**
 * Answers of a request to the weather server.
 */
public interface ApiResponseListener {

    void onRequestStarted();

    /**
     * @param source   the response body (JSON)
     * @param cityName the id of the address the request was for
     */
    void onSuccess(RequestType requestType, String source, String cityName);

    void onError(RequestType requestType, int errorCode, String errorMessage);
}
