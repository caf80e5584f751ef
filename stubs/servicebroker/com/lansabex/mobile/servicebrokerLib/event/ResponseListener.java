// Stand-in of the maker's closed service-broker client library (not the real one).
package com.lansabex.mobile.servicebrokerLib.event;

/**
 * Hears the reply of a request.
 */
public interface ResponseListener {
    void receive(ResponseEvent responseEvent);
}
