/*
 * Answers PluginDelegate queries from PackageManager and Build. It gives a pipe-separated
 * description of this app, every installed package, and a filtered list of system or
 * same-signature packages.
 */
package com.tencent.tp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * The delegate that PluginManager loads by name: answers from the device's package manager.
 */
public class SMI implements PluginDelegate {
	public SMI() {
	}

	/** "name=<package>|ver=<versionName>|code=<versionCode>|abi=<abi>|sdk=<api level>". */
	@Override
	public String getModuleInfo(Context context) {
		String name = context.getPackageName();
		String ver = "";
		long code = 0;
		// If the package isn't found, ver stays "" and code stays 0, giving e.g.
		// "name=p|ver=|code=0|abi=arm64-v8a|sdk=33".
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(name, 0);
			ver = info.versionName;
			code = info.getLongVersionCode();
		} catch (PackageManager.NameNotFoundException e) {
		}
		// The first entry is the device's preferred ABI; an empty list gives "".
		String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
		return "name=" + name + "|ver=" + ver + "|code=" + code + "|abi=" + abi + "|sdk=" + Build.VERSION.SDK_INT;
	}

	@Override
	public List listPackages(Context context) {
		return context.getPackageManager().getInstalledPackages(0);
	}

	/**
	 * The packages installed with the system image, and those signed with this app's own
	 * certificate.
	 */
	@Override
	public List listSafePackages(Context context) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> safe = new ArrayList<PackageInfo>();
		for (PackageInfo info : pm.getInstalledPackages(0)) {
			// A package without applicationInfo counts as not system.
			boolean system = info.applicationInfo != null
					&& (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			// The check compares each package with this app's own, so this app itself matches too.
			if (system || pm.checkSignatures(context.getPackageName(), info.packageName) == PackageManager.SIGNATURE_MATCH) {
				safe.add(info);
			}
		}
		return safe;
	}
}
