/*
 * Outcomes reported by RuntimePermissionChecker.
 */
package com.talverix.utility;

public interface RuntimePermissionListener {
	
	void onSucceed();
	
	void onUserRefuse();

	void onUserRefuseAndDontRemind();
}
