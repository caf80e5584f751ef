/*
 * Asks the server whether the running app has a newer version and can hand that update to an
 * external installer activity. getInstance stores the context and user map in static fields that
 * checkUpdate and doUpdate read. checkUpdate sends a checkAppVersion request through
 * RequestBroker, turns the reply into a status code for the caller and, on an upgrade reply,
 * stores an InstallAppInfo that doUpdate later sends. Calling doUpdate before such a reply only
 * shows a toast.
 */
package com.lansabex.ems.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.lansabex.BizAppLauncher.InstallService.AppManagerRequestKey;
import com.lansabex.BizAppLauncher.InstallService.InstallAppInfo;
import com.lansabex.ems.network.CommonValue;
import com.lansabex.ems.network.RequestBroker;
import com.lansabex.ems.network.ResponseListener;
import com.lansabex.mobile.servicebrokerLib.event.ResponseEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateApplication {
	
	private final String TAG = "UpdateApplication";
	
	private static Context mContext = null;
	private static HashMap userInfo = null;
	private static InstallAppInfo installAppInfo = null;
	private static UpdateApplication updateApplication = null;
	
	public static final int PER_USER_RANGE = 100000; 
	
	/**
	 * The context and user map are replaced on every call, even when the instance already exists,
	 * so the latest caller's values serve all holders.
	 */
	public static UpdateApplication getInstance(Context context, HashMap userData){
		
		mContext = context;
		userInfo = userData;
		
		if(updateApplication == null){
			updateApplication = new UpdateApplication();
		}
		
		return updateApplication;
	}
	
	/**
	 * Always returns true; the outcome reaches responseListener later as C200 (upgrade), C201
	 * (current), C001 (server error code) or C002 (unparseable reply).
	 */
	public boolean checkUpdate(String appId, String displayClass, final ResponseListener responseListener, boolean isLiveServer){
	
		List<NameValuePair> requestParam = new ArrayList<NameValuePair>();
		requestParam.add(new BasicNameValuePair(CommonValue.KEY_JSON_ISDEC, CommonValue.ISDEC));
		requestParam.add(new BasicNameValuePair(RequestBroker.KEY_SERVICE_ID, "checkAppVersion"));
	
		requestParam.add(new BasicNameValuePair(CommonValue.KEY_JSON_APPID,appId));
		requestParam.add(new BasicNameValuePair(CommonValue.KEY_JSON_LOGDATA, displayClass));
		requestParam.add(new BasicNameValuePair(CommonValue.KEY_JSON_APPVERSIONNAME, getVersionName()));
		requestParam.add(new BasicNameValuePair(CommonValue.KEY_JSON_BUSICODE, ""));
		requestParam.add(new BasicNameValuePair(CommonValue.KEY_JSON_SUBORGCODE, ""));

	    // Only Korean gives "ko"; any other language, for example "ja", is sent as "en".
	    Locale systemLocale = mContext.getResources().getConfiguration().locale;
	    String strLanguage = systemLocale.getLanguage();
	    String phoneLang = "en";
	    if(strLanguage.equals("ko") || strLanguage.equals("KO")){
	    	phoneLang = "ko";
	    }
	    
	    requestParam.add(new BasicNameValuePair(CommonValue.KEY_JSON_PHONELANG, phoneLang));
		new RequestBroker(mContext, new ResponseListener() {
			
				public void receive(Object obj) {
				
					final String RESPOND_IS_OK = "C201";
					final String RESPOND_IS_FAIL = "C001";
					final String RESPOND_IS_UPGRADE = "C200";
					final String RESPOND_IS_PARSE_ERROR = "C002";
				
					String status;
				
					JSONObject jsonObject = null;
					// RequestBroker never passes null here: a network failure arrives as
					// {"errorCode":"C000"}, which has no "response" object, so getJSONObject
					// throws and the status becomes C002.
					ResponseEvent  responseEvent = (ResponseEvent)obj; 
					String responseData = responseEvent.getResultData();	 
					Log.d(TAG, "responseData : " + responseData);
				
					try {
						jsonObject = new JSONObject(responseData);
						// Expected shape:
						// {"response":{"message":{"errorCode":"0","isUpdate":"Y","application":{...}}}};
						// any missing key throws JSONException.
						jsonObject = jsonObject.getJSONObject(RequestBroker.RESPONSE);
						jsonObject = jsonObject.getJSONObject(RequestBroker.RESPONSE_MESSAGE);
					
						String res = jsonObject.getString(RequestBroker.RESULT_CODE);
						
						if (RequestBroker.SUCCESS_CODE.equals(res)) {
		
							final String IS_UPDATE = "Y";

							// Only an exact "Y" means upgrade; any other value is treated as up to
							// date.
							if(IS_UPDATE.equals(jsonObject.getString(RequestBroker.RESPONSE_MESSAGE_ISUPDATE))){
		
								Log.e(TAG, "UPGRADE");
			
								status =  RESPOND_IS_UPGRADE;						
								jsonObject = jsonObject.getJSONObject(RequestBroker.RESPONSE_MESSAGE_APPLICATION);
								
								// The static field is replaced only here, so after a later
								// up-to-date or failed reply, doUpdate still uses the last upgrade
								// info.
								installAppInfo = new InstallAppInfo();						
								installAppInfo.setAppId(jsonObject.getString(RequestBroker.RESPONSE_MESSAGE_APPLICATION_APPID));
								installAppInfo.setVersion(jsonObject.getString(RequestBroker.RESPONSE_MESSAGE_APPLICATION_VERSION));
								installAppInfo.setAppName(jsonObject.getString(RequestBroker.RESPONSE_MESSAGE_APPLICATION_APPNAME));
								installAppInfo.setFileSize(jsonObject.getString(RequestBroker.RESPONSE_MESSAGE_APPLICATION_FILESIZE));
								// The package name is taken from the fileId field.
								installAppInfo.setPackageName(jsonObject.getString(RequestBroker.RESPONSE_MESSAGE_APPLICATION_FILEID));
								installAppInfo.setFileName("pass");
								installAppInfo.setUrl("pass");
								// writeToParcel leaves out mIgnoreFailure, so
								// enableIgnoreFailure(true) is not carried in the intent extra
								// sent by doUpdate.
								installAppInfo.enableShowPermissionInfo(false);
								installAppInfo.enableIgnoreFailure(true);
	
							}else{
								Log.e(TAG, "IS OK");
								status =  RESPOND_IS_OK;
						
							}
						}else{
							Log.e(TAG, "IS OK");
							status =  RESPOND_IS_FAIL;
						}
					
					} catch (JSONException e) {
						Log.e(TAG, Log.getStackTraceString(e));
						status = RESPOND_IS_PARSE_ERROR;
					}
					responseListener.receive(status);
				}
			}).request((String) userInfo.get("userId"), "checkAppVersion", requestParam, isLiveServer);

		return true;
	}	
	
	public void doUpdate(){
			
		if(installAppInfo != null){
			doUpdate(installAppInfo);
		}else{
			Toast.makeText(mContext, "No app info", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void doUpdate(InstallAppInfo installAppInfo){

		ArrayList<InstallAppInfo> arrayList = new ArrayList<InstallAppInfo>();	
		arrayList.add(installAppInfo);
		
		Intent intent = new Intent();
		// Needed because mContext may be an application context, and startActivity from such a
		// context requires a new task.
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		intent.setComponent(new ComponentName("com.lansabex.BizAppLauncher", "com.lansabex.BizAppLauncher.InstallService.BizAppInstaller"));
		intent.putExtra("mReturnIntentName", "UpdateApplication");
		intent.putExtra("externalUrl", true);
		// A one-element list, rebuilt on the receiving side through InstallAppInfo.CREATOR.
		intent.putParcelableArrayListExtra(AppManagerRequestKey.INTENT_EXTRA_INSTALL_APP_INFO_LIST, arrayList);
		mContext.startActivity( intent );
	}
	
	/**
	 * Returns the app's own versionName, or an empty string if the lookup throws.
	 */
	private String getVersionName() {   
		
		PackageManager packageManager = mContext.getPackageManager();  
		String version = "";  
		
		try  
		{   
			PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(),PackageManager.GET_META_DATA);   
			version = packInfo.versionName;
		}catch (Exception e) {   
			Log.e("UpdateApplication" ,"e.printStackTrace() = " + e.getMessage())   ;
		}   
		return version;  
	} 	
}
