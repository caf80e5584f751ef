/*
 * Checks ApiClient against the test portal, which is started before each test. A good reply
 * reaches onSuccess, parsed into the class given or as the raw string when no class is given. A
 * server error reaches onFailure with its code and message, and an unreachable host gives the
 * network error message with an empty code. The stored session cookie is cleared before each test,
 * so the first request in a test starts without one.
 */
package net.garvotro.libedutto.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garvotro.cms.bcm.ctg.mvo.CateMvo;

import java.net.ServerSocket;

import net.garvotro.libedutto.api.SessionInfo;
import net.garvotro.libedutto.data.RequestParams;
import net.garvotro.mobile.TestServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Slot 0 holds the parsed object or the error message, and slot 1 holds the error code. Tests
     * wait on slot 0 and set it back to null before each new request.
     */
    private final Object[] reply = new Object[2];

    private final ApiClient.Callback callback = new ApiClient.Callback() {
        @Override
        public void onSuccess(Object responseObject, String url) {
            reply[0] = responseObject;
        }

        @Override
        public void onFailure(String errorMsg, String errorCode) {
            reply[0] = errorMsg;
            reply[1] = errorCode;
        }
    };

    @Before
    public void startPortal() throws Exception {
        TestServers.startPortal();
        SessionInfo.getInstance(context).setCookie(null);
    }

    @Test
    public void parsesTheReplyIntoItsClassAndKeepsTheSessionCookie() {
        // With no class given, the reply arrives as a string, which the assertion searches for a
        // userId field.
        new ApiClient(context).request("/cmm/eco/frm/PortalFrame/selectMobileMainMenu.mob", null, null, callback);
        TestServers.waitFor(() -> reply[0] != null);
        assertTrue((String) reply[0], ((String) reply[0]).contains("\"userId\""));
        String cookie = SessionInfo.getInstance(context).getCookie();
        assertTrue(cookie, cookie.startsWith("JSESSIONID="));

        reply[0] = null;
        new ApiClient(context).request("/cms/bcm/ctg/CateMob/selectListTopCate.mob", null, CateMvo[].class, callback);
        TestServers.waitFor(() -> reply[0] != null);
        CateMvo[] categories = (CateMvo[]) reply[0];
        assertEquals(101, categories[0].getCtgrNid());
        assertEquals("Programming", categories[0].getCtgrNm());

        reply[0] = null;
        new ApiClient(context).request("/cmm/eco/frm/PortalFrame/selectMobileMainMenu.mob", null, null, callback);
        TestServers.waitFor(() -> reply[0] != null);
        // The third request sends the cookie stored by the first, and the stored value must come
        // back unchanged.
        assertEquals("a known session gets no new cookie", cookie, SessionInfo.getInstance(context).getCookie());
    }

    @Test
    public void aServerErrorReachesOnFailureWithTheServersMessage() {
        RequestParams params = new RequestParams();
        params.put("ctgrNid", 999);
        new ApiClient(context).request("/ptl/ctg/lst/CategoryMob/selectListCategoryItem.mob", params,
                CateMvo[].class, callback);
        TestServers.waitFor(() -> reply[0] != null);
        assertEquals("E410", reply[1]);
        assertTrue((String) reply[0], ((String) reply[0]).contains("999"));
    }

    @Test
    public void noServerGivesTheNetworkError() throws Exception {
        int port;
        // Binding port 0 gets a free port, and closing it at once leaves nothing listening when
        // the request is made.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        new ApiClient(context).requestWithCookie("http://127.0.0.1:" + port + "/x.mob", null, CateMvo[].class,
                callback, null, false);
        TestServers.waitFor(() -> reply[0] != null);
        assertEquals(context.getString(com.scic3.ciw.swrkm.R.string.network_error_message_1), reply[0]);
        // A connection failure carries no server code, so the code slot holds the empty string.
        assertEquals("", reply[1]);
    }
}
