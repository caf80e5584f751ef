/*
 * Gathers named request values and turns them into a UTF-8 form body.
 */
package net.garvotro.libedutto.data;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters, sent form-encoded in their order of insertion.
 */
public class RequestParams {
    /**
     * A LinkedHashMap keeps insertion order; putting a name again replaces its value but keeps its
     * first position.
     */
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void put(String name, Object value) {
        values.put(name, value);
    }

    /** "a=1&b=x+y"; a null value is sent empty. */
    public String toFormBody() {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                // A separator goes before every pair but the first.
                if (body.length() > 0) {
                    body.append('&');
                }
                Object value = entry.getValue();
                // Values are written with toString, for example 3 as "3"; spaces become "+" and
                // other special characters are percent-escaped.
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }
}
