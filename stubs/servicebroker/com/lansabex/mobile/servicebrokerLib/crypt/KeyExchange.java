// Stand-in of the maker's closed service-broker client library (not the real one): the stand-in
// sends requests unencrypted, so it holds no keys.
package com.lansabex.mobile.servicebrokerLib.crypt;

import java.util.HashMap;
import java.util.Map;

/**
 * The keys agreed with the server; resetKeyStore forgets them before a new request.
 */
public class KeyExchange {
    private static final Map<String, byte[]> KEY_STORE = new HashMap<String, byte[]>();

    public void resetKeyStore() {
        KEY_STORE.clear();
    }
}
