/*
 * Constants for the request JSON keys and the two server endpoints; RequestBroker picks the live
 * host, port and protocol when isLiveServer is true and the stage ones otherwise.
 */
package com.lansabex.ems.network;

public class CommonValue {
	
	public static final boolean TEST_MODE = false;

	public static final String KEY_JSON_ISDEC 	= "isDec";
	public static final String KEY_JSON_LOGDATA = "logData";
	public static final String KEY_JSON_APPID 	= "appId";
	public static final String KEY_JSON_APPVERSIONNAME = "appVersionName";
	public static final String KEY_JSON_BUSICODE	   = "busiCode";
	public static final String KEY_JSON_SUBORGCODE	   = "subOrgCode";
	public static final String KEY_JSON_PHONELANG	   = "phoneLang";
	
	/**
	 * Sent under KEY_JSON_ISDEC in every checkUpdate request.
	 */
	public static final String ISDEC = "N";
	public static final String SERVER_IP 	= "www.server.example";
	public static final String SERVER_IP_STAGE 	= "203.0.113.10";
	public static final String SERVER_PORT		= "443"; 
	public static final String SERVER_PORT_STAGE = "8093"; 
	public static final String PROTOCOL_TYPE	= "https";
	public static final String PROTOCOL_TYPE_STAGE	= "http";
}
