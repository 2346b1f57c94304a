/*
 * Logs details of installed packages taken from PluginManager in two passes, between begin and end
 * log markers. The first pass writes one record per package with its name, source directory and
 * two 0/1 flags, at most once every 180 seconds. The second pass logs the signing key number of
 * each non-system package through CertificateChecker. Any Throwable is swallowed, so a failure in
 * the first pass skips the second, but the end marker is still logged.
 */
package com.tencent.tp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.List;

class PackageScanner {
	public static void reportAllPackages(Context context) {
		Logger.log("i_beg");
		try {
			reportPackageList(context);
			// true limits this pass to packages without FLAG_SYSTEM.
			scanPackages(context, true);
		} catch (Throwable e) {
		}
		Logger.log("i_end");
	}

	private static void scanPackages(Context context, boolean onlyUserApp) {
		List<PackageInfo> packages = PluginManager.getInstance()
				.listPackages(context);
		if (packages != null) {
			for (PackageInfo packageInfo : packages) {
				if (packageInfo == null) {
					continue;
				}
				if (onlyUserApp) {
					if ((packageInfo.applicationInfo.flags
							& ApplicationInfo.FLAG_SYSTEM) > 0) {
						continue;
					}
				}
				String name = packageInfo.applicationInfo.packageName;
				CertificateChecker signChecker = new CertificateChecker(
						context, name);
				String modulus = signChecker.getPublicKeyInfo();
				// A package whose certificate can't be read, or whose key algorithm matches
				// neither branch, yields null and is not logged.
				if (modulus != null) {
					Logger.log((new StringBuilder("moduls=")).append(modulus)
							.append("|name=").append(name).toString());
				}
			}
		}
	}

	/**
	 * Time of the last list report in seconds, shared by all calls in the process; it starts at 0,
	 * so the first call always reports.
	 */
	private static long lastReportTime = 0L;

	private static void reportPackageList(Context context) {
		long now = System.currentTimeMillis() / 1000L;
		// E.g. with a last report at 1000, now = 1100 gives 100 < 180 and returns, while 1180
		// reports; the time is stored before listing, so an empty list still opens a new window.
		if ((now - lastReportTime) < 180L) {
			return;
		}
		lastReportTime = now;
		List<PackageInfo> packages = PluginManager.getInstance()
				.listPackages(context);
		if (packages != null) {
			String key1 = StringUtils.decode("vkf_ivhz=");
			String key2 = StringUtils.decode("|vkf_kvoc=");
			String key3 = StringUtils.decode("|dn_ntn=");
			String key4 = StringUtils.decode("|dn_zso=");
			for (PackageInfo packageInfo : packages) {
				if (packageInfo == null) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				sb.append(key1).append(packageInfo.applicationInfo.packageName);
				sb.append(key2).append(packageInfo.applicationInfo.sourceDir);
				// The first flag is "1" when the FLAG_SYSTEM bit is set and "0" otherwise.
				sb.append(key3);
				if ((packageInfo.applicationInfo.flags
						& ApplicationInfo.FLAG_SYSTEM) > 0) {
					sb.append("1");
				} else {
					sb.append("0");
				}
				sb.append(key4);
				// The second flag is "1" only when PackageInfo.packageName is null.
				if (packageInfo.packageName == null) {
					sb.append("1");
				} else {
					sb.append("0");
				}
				Logger.log(sb.toString());
			}
		}
	}

}
