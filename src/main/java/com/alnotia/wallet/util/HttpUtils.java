package com.alnotia.wallet.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class HttpUtils {

	/**
	 * User agent sent on every call: package/versionName (Android release; device model).
	 */
	public static String buildUserAgent(Context ctx) {
		String version = "";
		try {
			version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return ctx.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + "; "
				+ Build.MODEL + ")";
	}
}
