// Stand-in of the maker's closed service-broker client library (not the real one).
package com.lansabex.mobile.servicebrokerLib.event;

/**
 * The server's reply to one request: its body, empty when the server could not be reached.
 */
public class ResponseEvent {
    private final String resultData;

    public ResponseEvent(String resultData) {
        this.resultData = resultData;
    }

    public String getResultData() {
        return resultData;
    }
}
