/*
 * Holds the string keys shared by app-manager requests and install intents; UpdateApplication uses
 * INTENT_EXTRA_INSTALL_APP_INFO_LIST to name the parcelled list it sends.
 */
package com.lansabex.BizAppLauncher.InstallService;

public final class AppManagerRequestKey {

	/* appmanager request key */
	public static final String APPMGR_APPID			= "appId";
	public static final String APPMGR_APPCURRVERSION = "appCurrVersion";
	public static final String APPMGR_APPSERVERURL	= "appServerURL";
	public static final String APPMGR_APPNAME		= "appName";
	public static final String APPMGR_TIMESTAMP		= "appTimestamp";

	/* appmanager installed app request key */
	public static final String APPMGR_INSTALLED_APPID			= "appId";
	public static final String APPMGR_INSTALLED_APP_URL			= "appServerURL";
	public static final String APPMGR_INSTALLED_APP_TIMESTAMP	= "timestamp";
	public static final String APPMGR_INSTALLED_APP_VERSION		= "version";
	public static final String APPMGR_INSTALLED_PACAKGE_NAME	= "packageName";
	
	public static final String INTENT_EXTRA_INSTALL_APP_INFO	= "installAppInfo";
	public static final String INTENT_EXTRA_INSTALL_APP_INFO_LIST	= "installAppInfoList";
	
	public static final String INTENT_EXTRA_DO_NOT_INSTALL_SAME_PACKAGES	= "doNotInstallSamePackages";
	
	public static final String INTENT_EXTRA_REFRESH_LAUNCHER	= "refeshLauncher";

}
