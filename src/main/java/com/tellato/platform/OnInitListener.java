/*
 * Callback reporting whether BaseManager.init bound the security service.
 */
package com.tellato.platform;

public interface OnInitListener {
	void onSuccess();
	void onFailed();
}
