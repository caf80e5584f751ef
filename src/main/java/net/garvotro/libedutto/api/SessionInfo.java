/*
 * Process-wide holder of the signed-in user's id, tenant and language, and of the session cookie
 * that ApiClient saves and sends with every portal request.
 */
package net.garvotro.libedutto.api;

import android.content.Context;

/**
 * The signed-in user, as the main-menu request reports it, and the portal's session cookie.
 */
public class SessionInfo {
    /**
     * Created on first use and kept for the life of the process.
     */
    private static SessionInfo instance;

    private String userId;
    private String tenantId;
    private String language;
    private String cookie;

    /**
     * synchronized, so two threads asking at once still share one instance; the context argument
     * is not used.
     */
    public static synchronized SessionInfo getInstance(Context context) {
        if (instance == null) {
            instance = new SessionInfo();
        }
        return instance;
    }

    public void setUser(String userId, String tenantId, String language) {
        this.userId = userId;
        this.tenantId = tenantId;
        this.language = language;
    }

    public String getUserId() {
        return userId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getLanguage() {
        return language;
    }

    public String getCookie() {
        return cookie;
    }

    /**
     * Holds one name=value pair, for example "SID=abc", as ApiClient cuts it from Set-Cookie.
     */
    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
