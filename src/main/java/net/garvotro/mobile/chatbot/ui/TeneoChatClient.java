/*
 * Talks to a chat service with HTTP GET requests whose parameters are all packed into the URL.
 * Each request carries a JSESSIONID cookie holding the session id from earlier replies.
 * sendRequest builds the URL, then decodes and parses the reply into a TeneoResponseVo.
 * sendMessage adds one retry after a failure reply, URL-decodes the answer text, keeps the session
 * id, and passes the result to the callback. login, sendUserInput and endSession only pick the
 * method and request arguments. setCallback must be called before any reply arrives, because the
 * callback is used without a null check.
 */
package net.garvotro.mobile.chatbot.ui;

import android.content.Context;
import android.text.TextUtils;

import com.scic3.ciw.swrkm.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import net.garvotro.libedutto.network.ApiClient;
import net.garvotro.libedutto.api.SessionInfo;
import net.garvotro.libedutto.util.JsonUtils;
import net.garvotro.libedutto.util.LogUtil;
import net.garvotro.libedutto.util.StringUtil;
import net.garvotro.mobile.activity.view.MainMenuView;
import net.garvotro.mobile.chatbot.vo.teneo.TeneoResponseVo;

public class TeneoChatClient
{
    private static final String TAG = TeneoChatClient.class.getCanonicalName();

    private final Context context;
    private final ApiClient client;

    /**
     * Replaced whenever a reply carries a different session id, and sent in the cookie of every
     * later request.
     */
    private String sessionId = "";

    /**
     * Becomes true after the first reply is passed to onResponse and is never reset here.
     */
    private boolean started = false;

    /**
     * True while a message is sent again after a failure reply, so that a second failure ends it.
     */
    private boolean retrying = false;

    /**
     * Receives every outcome of sendMessage except dropped replies.
     */
    private TeneoResponseListener callback;

    public TeneoChatClient(Context context)
    {
        this.context = context;
        client = new ApiClient(context);
    }

    /**
     * A null method builds the end-session URL. A non-null method with a null request builds the
     * login URL, and a non-null request builds a user-input URL. For example, "hi" produces
     * "...?viewname=STANDARDJSON&command=request&userinput=hi" followed by the cookie and user
     * fields.
     */
    private void sendRequest(String method, String request, final String sessionId, final ApiClient.Callback listener)
    {
        // Returns with no callback at all, so the caller is never told.
        if(context == null || listener == null) return;

        // Service API URL.
        String serviceApiUrl;

        if("release".equalsIgnoreCase("release"))
            serviceApiUrl = "https://assistant.example/va-1/";
        else if("stage".equalsIgnoreCase("release"))
            serviceApiUrl = "https://assistant-qa.example/va-1/";
        else
            serviceApiUrl = "https://assistant-dev.example/va-1/";

        // User info.
        SessionInfo userInfo = SessionInfo.getInstance(context);

        if(method != null)
        {
            // Starts with the parameter name, so an encoding failure still appends "&username="
            // with an empty value.
            String userName = "&username=";

            try
            {
                userName += URLEncoder.encode(StringUtil.nullToEmpty(MainMenuView.username), "UTF-8");

            }
            catch(UnsupportedEncodingException e)
            {
                LogUtil.error(TAG, e);
            }

            // Only this branch adds a query string; the end-session URL carries none.
            serviceApiUrl += "?viewname=STANDARDJSON";
            serviceApiUrl += "&command=";

            if(request != null)
            {
                serviceApiUrl += "request";
                serviceApiUrl += "&userinput=";

                try
                {
                    serviceApiUrl += URLEncoder.encode(request, "UTF-8");
                }
                catch(UnsupportedEncodingException e)
                {
                    LogUtil.error(TAG, e);
                }
            }
            else
            {
                // Login also fires the main-menu request, whose result is discarded.
                serviceApiUrl += "login";

                // Requests the mobile main menu; the result is ignored.
                client.request("/cmm/eco/frm/PortalFrame/selectMobileMainMenu.mob", null, null,new ApiClient.Callback()
                {
                    @Override
                    public void onSuccess(Object payload, String url)
                    {

                    }

                    @Override
                    public void onFailure(String message, String errorCode)
                    {

                    }
                });
            }

            // Keeps only the language part before the first underscore; for example, "en_US" gives
            // "&userlangcd=en".
            String lang = (userInfo == null || userInfo.getLanguage() == null) ? "" : "&userlangcd=" + StringUtil.nullToEmpty(userInfo.getLanguage()).split("_")[0];
            String clientType = (userInfo == null || userInfo.getLanguage() == null) ? "" : "&userlangcd=" + StringUtil.nullToEmpty(userInfo.getLanguage()).split("_")[0];
            // Keeps only the first cookie pair; for example, "A=1; Path=/" gives "&cookie=A=1".
            String cookie = (userInfo == null || userInfo.getCookie() == null) ? "" : "&cookie=" + StringUtil.nullToEmpty(userInfo.getCookie()).split(";")[0];
            String userId = (userInfo == null || userInfo.getUserId() == null) ? "" : "&userid=" + StringUtil.nullToEmpty(userInfo.getUserId());
            String tenantId = (userInfo == null || userInfo.getTenantId() == null) ? "" : "&tenantid=" + StringUtil.nullToEmpty(userInfo.getTenantId());
            String orgnId = MainMenuView.orgnid != null ? "&orgnid=" + MainMenuView.orgnid : "";    // Organization id.
            String build = "&build=" + "release";

            serviceApiUrl += cookie;   // Cookie
            serviceApiUrl += userId;   // User Id.
            serviceApiUrl += userName; // User name.
            serviceApiUrl += lang;     // User language.
            serviceApiUrl += tenantId; // Tenant id.
            serviceApiUrl += orgnId;   // Sub organization code.
            serviceApiUrl += clientType;    // User language, sent a second time.
            serviceApiUrl += build;    // Build type.

        }
        else
            serviceApiUrl += "endsession";

        // Only the part before the cookie and user fields is logged.
        LogUtil.debug(TAG, "Teneo request : " + serviceApiUrl.split("&cookie=")[0]);

        // The reply arrives as a raw string and is parsed below rather than by the client.
        client.requestWithCookie(serviceApiUrl, null, TeneoResponseVo.class, new ApiClient.Callback()
        {
            @Override
            public void onSuccess(Object payload, String url)
            {
                String response = (String) payload;

                try
                {
                    // Decoding is followed by unquoting embedded objects, so `"x":"{"y":1}"`
                    // becomes `"x":{"y":1}` and parses as a nested object. <em> tags are then
                    // removed.
                    response = URLDecoder.decode(response, "UTF-8").replace("\"{", "{").replace("}\"", "}").replace("<em>", "").replace("</em>", "");
                }
                catch(UnsupportedEncodingException e)
                {
                    // If decoding fails, the undecoded text still goes on to parsing.
                    LogUtil.error(TAG, e);
                }

                LogUtil.debug(TAG, "Teneo response : " + response);

                try
                {
                    // Any exception while parsing is reported as the generic network error
                    // message.
                    Map<String, Object> dataMap = JsonUtils.toMap(response); // Return data to map.

                    if(dataMap == null)
                    {
                        // Error
                        listener.onFailure(context.getString(R.string.network_error_message_1), "");
                    }
                    else
                    {
                        // Only the responseData field is serialized again and mapped onto the
                        // value object.
                        String responseData = JsonUtils.toJson(dataMap.get("responseData"));

                        TeneoResponseVo responseVo;

                        // An empty responseData is reported as success with a null payload, which
                        // sendMessage then ignores.
                        if(TextUtils.isEmpty(responseData))
                        {
                            // Null
                            listener.onSuccess(null, null);
                        }
                        else
                        {
                            Object vo = JsonUtils.fromJson(responseData, TeneoResponseVo.class);

                            // A parse result of any other type produces no callback.
                            if(vo instanceof TeneoResponseVo)
                            {
                                // Success
                                responseVo = (TeneoResponseVo) vo;

                                listener.onSuccess(responseVo, "");
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                    // Error
                    listener.onFailure(context.getString(R.string.network_error_message_1), "");
                }
            }

            @Override
            public void onFailure(String message, String errorCode)
            {
                // Transport failures pass through with their own message and code.
                listener.onFailure(message, errorCode);
            }
        }, "JSESSIONID=" + sessionId, true);
    }

    /**
     * Sends one message and handles its response. Number result "-1" or action "FAILURE" triggers
     * the main-menu call, and on its success the same message is sent again, once: a second failure
     * in a row reports the network error. If the main-menu call fails, the message is dropped with
     * no callback.
     */
    public void sendMessage(final String method, final String request, final boolean voiceMode)
    {
        // Reads the current session id at send time, so a resend after a retry uses whatever id is
        // stored by then.
        sendRequest(method, request, sessionId, new ApiClient.Callback()
        {
            @Override
            public void onSuccess(Object payload, String url)
            {
                TeneoResponseVo response = (TeneoResponseVo) payload;

                // A reply without responseData carries nothing to show.
                if(response == null)
                    return;

                // A number result of "-1" or an action of "FAILURE" in any letter case counts as a
                // failed reply.
                if("-1".equals(response.getExtraData().getNumberResult())
                        || "FAILURE".equalsIgnoreCase(response.getExtraData().getActionType()))
                {
                    // A second failure in a row clears the flag before reporting, so the next
                    // message starts with no retry pending.
                    if(retrying)
                    {
                        retrying = false;
                        TeneoChatClient.this.callback.onError(context.getString(R.string.network_error_message_1), "");
                        return;
                    }

                    // Failed: request the main menu, then retry.
                    client.request("/cmm/eco/frm/PortalFrame/selectMobileMainMenu.mob", null, null,new ApiClient.Callback()
                    {
                        @Override
                        public void onSuccess(Object payload, String url)
                        {
                            // Set before the resend, so a failure reply to the resend counts as
                            // the second failure.
                            retrying = true;
                            sendMessage(method, request, voiceMode);
                        }

                        @Override
                        public void onFailure(String message, String errorCode)
                        {

                        }
                    });

                    return;
                }

                // Any good reply clears a pending retry.
                retrying = false;
                response.isVoiceMode = voiceMode;

                try
                {
                    // Keeps literal '+' from being decoded as a space.
                    String answer = response.getAnswer()
                            .replace("+", "%2B");

                    // For example, "a+b%20c" becomes "a%2Bb%20c" and then decodes to "a+b c",
                    // where plain decoding would give "a b c".
                    answer = URLDecoder.decode(answer, "UTF-8")
                            .replace("%2B", "+");
                    response.setAnswer(answer);
                }
                catch(UnsupportedEncodingException e)
                {
                    LogUtil.error(TAG, e);
                }

                // Keeps the reply's session id when none is stored yet or when it differs from the
                // stored one.
                if(TextUtils.isEmpty(TeneoChatClient.this.sessionId) || !TextUtils.equals(response.getResponseSession().getId(), TeneoChatClient.this.sessionId))
                {
                    TeneoChatClient.this.sessionId = response.getResponseSession().getId();
                }

                // response 결과 처리 이벤트.
                TeneoChatClient.this.callback.onResponse(response);

                // 대화 시작 체크.
                if(!TeneoChatClient.this.started)
                {
                    // Set only after onResponse returns, so isStarted is still false inside the
                    // first onResponse.
                    TeneoChatClient.this.started = true;
                }
            }

            @Override
            public void onFailure(String message, String errorCode)
            {
                // Transport errors go to the callback with no retry.
                TeneoChatClient.this.callback.onError(message, errorCode);
            }
        });
    }

    public void sendUserInput(String userInput, boolean voiceMode)
    {
        // A null userInput would take the login branch in sendRequest, because the method here is
        // not null.
        sendMessage("request", userInput, voiceMode);
    }

    public void setCallback(TeneoResponseListener callback)
    {
        this.callback = callback;
    }

    public boolean isStarted()
    {
        return started;
    }

    /**
     * The null request makes sendRequest send the login command and also fire the main-menu
     * request.
     */
    public void login()
    {
        // 로그인.
        sendMessage("login", null, false);
    }

    /**
     * The null method makes sendRequest send a bare end-session URL with no user fields, still
     * carrying the session cookie.
     */
    public void endSession()
    {
        // 로그아웃.
        sendMessage(null, null, false);
    }

    /**
     * onError gets either a transport failure's own message and code, or the generic network error
     * message with an empty code.
     */
    public interface TeneoResponseListener
    {
        void onResponse(TeneoResponseVo responseVo);

        void onError(String message, String errorCode);
    }
}
