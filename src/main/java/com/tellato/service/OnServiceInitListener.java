/*
 * Callback through which RemoteApi hands back the bound SecurityApi or reports failure.
 */
package com.tellato.service;

import com.tellato.aidl.SecurityApi;

public interface OnServiceInitListener {
	void onSuccess(SecurityApi api);
	void onFailed();
}
