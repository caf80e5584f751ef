/*
 * Sends one request through the service-broker library per call to request. Each call resets the
 * key store, wraps the caller's listener, flattens the parameter list into a query-style string,
 * and puts that string with server and protocol settings into an Intent handed to
 * ServiceBrokerLib.request. The caller's listener hears back only through the wrapper.
 */
package com.lansabex.ems.network;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lansabex.mobile.servicebrokerLib.ServiceBrokerLib;
import com.lansabex.mobile.servicebrokerLib.ServiceBrokerMobileInfo;
import com.lansabex.mobile.servicebrokerLib.crypt.KeyExchange;
import com.lansabex.mobile.servicebrokerLib.event.ResponseEvent;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one service-broker request per call and passes the ResponseEvent to the caller's
 * listener, or on a network error one carrying CLIENT_NETWORK_ERROR_CODE.
 */
public class RequestBroker 
{
	private static final String TAG 				= "RequestBroker";
	public  static final String NULL_STRING   		= ""; 	
	public static final String KEY_SERVICE_ID 		= "serviceId";
	public static final String CLIENT_NETWORK_ERROR_CODE = "C000";
	
	private static final String SETTING_CONTEXTURL 	    = "semp";
	private static final String SETTING_STYPE 		    = "rest";
	private static final String SETTING_DATATYPE 	    = "json";
	private static final String SETTING_COMPRESS 	    = "true";
	private static final String SETTING_ENCRYPTION	    = "true";
	private static final String SETTING_ADVENCRYPTION   = "false";
	private static final boolean	SETTING_DEBUGMODE	= false;
	private static final String SETTING_EKEYTYPE 		= "0";
	
	/**
	 * Static, so every RequestBroker shares one context and each constructor call replaces it;
	 * request uses whichever context was passed most recently.
	 */
	private static Context mContext = null;
	private ResponseListener listener;
	
	
	public static final String RESPONSE = "response";
	public static final String RESPONSE_MESSAGE = "message";
	
	public static final String SUCCESS_CODE 		= "0"; 
	public static final String RESULT_CODE 			= "errorCode";
	public static final String RESULT_MESSAGE 		= "errorMsg";
	
	
	public static final String RESPONSE_MESSAGE_ISUPDATE = "isUpdate";
	public static final String RESPONSE_MESSAGE_APPLICATION = "application";
	public static final String RESPONSE_MESSAGE_APPLICATION_FILEID = "fileId";
	public static final String RESPONSE_MESSAGE_APPLICATION_APPID = "appId";
	public static final String RESPONSE_MESSAGE_APPLICATION_APPNAME = "appName";
	public static final String RESPONSE_MESSAGE_APPLICATION_VERSION = "appVersion";
	public static final String RESPONSE_MESSAGE_APPLICATION_FILESIZE = "fileSize";
		
	public RequestBroker(Context context, ResponseListener listener)
	{
		this.mContext = context;
		this.listener = listener;
	}

	/**
	 * params must be non-null, since its toString is read to build the parameter string.
	 */
	public void request(String userId, String serviceId, List<NameValuePair> params, boolean isLiveServer) 
	{
		ServiceBrokerMobileInfo serviceBrokerMobileInfo = new ServiceBrokerMobileInfo(mContext);
		serviceBrokerMobileInfo.setDebugMode(SETTING_DEBUGMODE);
		
		KeyExchange keyExchange = new KeyExchange();
		keyExchange.resetKeyStore();
		
		ServiceBrokerLib serviceBrokerLib = new ServiceBrokerLib(new com.lansabex.mobile.servicebrokerLib.event.ResponseListener() {
			@Override
			public void receive(ResponseEvent responseEvent) {
				// Built on every response but used only when the event is null or its result data
				// is empty; then it becomes {"errorCode":"C000"}.
				JSONObject errorObject = new JSONObject();
				if (responseEvent == null || "".equals(responseEvent.getResultData())) {
					try {
						errorObject.put(RESULT_CODE, CLIENT_NETWORK_ERROR_CODE);
					} catch (JSONException e) {
						Log.e(TAG, Log.getStackTraceString(e));
					}
					responseEvent = new ResponseEvent(errorObject.toString());
				}
				
				// A null or empty event is forwarded as one carrying the network error code.
				if(listener != null){
					listener.receive(responseEvent);	
				}
				
			}
		});
		
		Intent intent = new Intent();
		
		// "[a=1, b=2]" -> "a=1&b=2"
		Pattern p = Pattern.compile("\\[|\\]|\\s");	
		Matcher m = p.matcher(params.toString());
		String paramData = m.replaceAll(NULL_STRING).replaceAll(",", "&");	

		// Live and stage targets differ in host, port and protocol, so all three extras are
		// switched together.
		if(isLiveServer){
			intent.putExtra("ipAddress"		, CommonValue.SERVER_IP);
			intent.putExtra("portNumber"	, CommonValue.SERVER_PORT);
			intent.putExtra("connectionType", CommonValue.PROTOCOL_TYPE);
		}else{
			intent.putExtra("ipAddress"		, CommonValue.SERVER_IP_STAGE);
			intent.putExtra("portNumber"	, CommonValue.SERVER_PORT_STAGE);
			intent.putExtra("connectionType", CommonValue.PROTOCOL_TYPE_STAGE);
		}
		
		// The remaining extras are fixed settings except userId, sCode and parameter; the
		// serviceId argument goes out as sCode.
		intent.putExtra("contextUrl"	, SETTING_CONTEXTURL);
		intent.putExtra("userId"		, userId);
		intent.putExtra("sType"			, SETTING_STYPE);
		intent.putExtra("sCode"			, serviceId);
		intent.putExtra("dataType"		, SETTING_DATATYPE);
		intent.putExtra("paramCompressed", SETTING_COMPRESS);
		intent.putExtra("useAdvancedKey", SETTING_ADVENCRYPTION);
		intent.putExtra("paramEncrypted", SETTING_ENCRYPTION);
		intent.putExtra("eKeyType"		, SETTING_EKEYTYPE);
		intent.putExtra("parameter"		, paramData );

		// The result comes back only through the listener built above, not as a return value.
		serviceBrokerLib.request(intent);
	}

	
	
	
}
