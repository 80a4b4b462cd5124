package com.norvirel.auriga.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.open.udid.OpenUDIDmanager;

/**
 * Utility methods for getting device id and info
 */
public class DeviceHelper {

	/** Helper to get the device id */
	public static String getEntityId() {
        // This returns null until OpenUDID has finished initializing, so callers must handle null.
        if (!OpenUDIDmanager.isInitialized()) {
            return null;
        }
        return OpenUDIDmanager.getOpenUDID();
	}

	/** Helper to get the device model together with the build id */
	public static String getEntityMakeAndModel() {
		// This produces the format "MODEL (ID)". The same pattern is used for the OS and app
		// version strings.
		return Build.MODEL + " (" + Build.ID + ")";
	}

	/** Helper to get OS version */
	public static String getEntityOSVersion() {
		return Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
	}

	/** Helper to get App version */
	public static String getEntityAppVersion(Context ctx) {
		PackageInfo pInfo;
		try {
			// Flags 0 request only the basic package info.
			pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
					0);
			return pInfo.versionName + " (" + pInfo.versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// This is reached only when the app's own package is not found, and callers then get null.
		return null;
	}

}
