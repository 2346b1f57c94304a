/*
 * Package queries answered for a Context: module description, two package lists.
 */
package com.tencent.tp;

import android.content.Context;

import java.util.List;

public interface PluginDelegate {
	String getModuleInfo(Context context);

	List listPackages(Context context);

	List listSafePackages(Context context);
}
