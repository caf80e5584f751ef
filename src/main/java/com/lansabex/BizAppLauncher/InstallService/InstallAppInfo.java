/*
 * Carries one app's install details between components as a Parcelable. Setters fill the fields,
 * writeToParcel flattens them in a fixed order, and CREATOR rebuilds an instance through the
 * Parcel constructor, which calls readFromParcel with that same order. Two flags are kept as bytes
 * and exposed through boolean accessors, and only mShowPermissionInfo travels in the parcel.
 */
package com.lansabex.BizAppLauncher.InstallService;

import android.os.Parcel;
import android.os.Parcelable;

public class InstallAppInfo implements Parcelable {

	/**
	 * Flags are stored as 0 or 1, and the accessors treat any positive value as true; by default
	 * failures are not ignored and permission info is shown.
	 */
	private byte mIgnoreFailure = 0;
	private byte mShowPermissionInfo = 1;
	private String mAppId = ""; 
	private String mUrl = ""; 
	private String mVersion = "";
	private String mAppName = "";
	private String mFileName = "";
	private String mFileSize = "";
	private String mPackageName = "";
	private Boolean mDownloaded = false;
	private String mIsPrimaryApp = "";

	
	public InstallAppInfo() {
		
	}

	/**
	 * Field initializers run before readFromParcel, so an unparcelled copy keeps the defaults for
	 * the two fields the parcel leaves out: ignoreFailure() returns false and getDownloaded()
	 * returns false.
	 */
	public InstallAppInfo(Parcel in) {
		readFromParcel(in);
	}

	public void enableIgnoreFailure(boolean ignore) {
		mIgnoreFailure = (byte) (ignore ? 1 : 0);
	}

	public void enableShowPermissionInfo(boolean enable) {
		mShowPermissionInfo = (byte) (enable ? 1 : 0);
	}
	
	public boolean showPermissionInfo() {
		return mShowPermissionInfo > 0;
	}
	
	public boolean ignoreFailure() {
		return mIgnoreFailure > 0;
	}
	
	public int describeContents() {
		return 0;
	}

	// mIgnoreFailure and mDownloaded are not part of the parcel
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(mShowPermissionInfo);
		dest.writeString(mUrl);
		dest.writeString(mAppId);
		dest.writeString(mAppName);
		dest.writeString(mFileName);
		dest.writeString(mFileSize);
		dest.writeString(mVersion);
		dest.writeString(mPackageName);
		dest.writeString(mIsPrimaryApp);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		public Object createFromParcel(Parcel source) {
			return new InstallAppInfo(source);
		}

		public Object[] newArray(int size) {
			return new InstallAppInfo[size];
		}
	};
	
	/**
	 * Must read the same types in the same order writeToParcel wrote them: one byte, then eight
	 * strings from mUrl to mIsPrimaryApp; adding or moving a field on one side only shifts every
	 * later value.
	 */
	public void readFromParcel(Parcel source) {
		mShowPermissionInfo = source.readByte();
		mUrl = source.readString();
		mAppId = source.readString();
		mAppName = source.readString();
		mFileName = source.readString();
		mFileSize = source.readString();
		mVersion = source.readString();
		mPackageName = source.readString();
		mIsPrimaryApp = source.readString();
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public String getAppId() {
		return mAppId;
	}

	public void setAppId(String mAppId) {
		this.mAppId = mAppId;
	}

	public String getAppName() {
		return mAppName;
	}

	public void setAppName(String mAppName) {
		this.mAppName = mAppName;
	}

	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String mFileName) {
		this.mFileName = mFileName;
	}
	
	public String getFileSize() {
		return mFileSize;
	}

	public void setFileSize(String mFileSize) {
		this.mFileSize = mFileSize;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String mVersion) {
		this.mVersion = mVersion;
	}
	
	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String mPackageName) {
		this.mPackageName = mPackageName;
	}
	
	public Boolean getDownloaded() {
		return mDownloaded;
	}

	public void setDownloaded(Boolean mDownloaded) {
		this.mDownloaded = mDownloaded;
	}
	
	public String getIsPrimaryApp() {
		return mIsPrimaryApp;
	}

	public void setIsPrimaryApp(String mIsPrimaryApp) {
		this.mIsPrimaryApp = mIsPrimaryApp;
	}
}
