package com.lorneto.canak101okey.models;

import android.os.Build;

import com.google.gson.Gson;

/**
 * Device description posted with the login request as the "deviceInfo" form field.
 */
public class InitialPostData {

	private String deviceId;

	private String appVersion;

	/** MANUFACTURER-MODEL-PRODUCT, the same form the other requests send as deviceInfo. */
	private String model;

	private String osVersion;

	private int sdkVersion;

	/**
	 * Always "android"; Gson writes it like any other field, so every JSON carries it.
	 */
	private String platform = "android";

	public InitialPostData(String deviceId, String appVersionName) {
		this.deviceId = deviceId;
		this.appVersion = appVersionName;
		// Read once at construction; every later getJson call sends these same device values.
		this.model = Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.PRODUCT;
		this.osVersion = Build.VERSION.RELEASE;
		this.sdkVersion = Build.VERSION.SDK_INT;
	}

	/**
	 * A JSON object such as {"deviceId":"..","appVersion":"1.0","model":"..","osVersion":"..",
	 * "sdkVersion":35,"platform":"android"}; null values are left out.
	 */
	public String getJson() {
		return new Gson().toJson(this);
	}
}
