/*
 * Runs a Facebook login for the activity and hands the access token, origin and return URL back to
 * it; failure or cancellation ends in stopFacebookConnect. connect initializes the SDK if needed,
 * registers callbacks on the CallbackManager and requests only the email permission. The activity
 * must forward onActivityResult here, because the CallbackManager delivers the login outcome to
 * the callbacks. stopTracking removes the callbacks once the activity is finishing.
 */
package com.sky.app.utility;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.sky.app.activities.MobileActivity;

import java.util.Collections;

public class FacebookConnect {

	private final MobileActivity activity;
	private final CallbackManager callbackManager = CallbackManager.Factory.create();
	private LoginManager loginManager;

	public FacebookConnect(MobileActivity activity) {
		this.activity = activity;
	}

	// origin is the deep link's token: "Login", "Link" or a subscription step
	public void connect(final String origin, final String returnUrl) {
		// If the SDK cannot start, the flow ends here, before any callback is registered.
		try {
			if (!FacebookSdk.isInitialized())
				FacebookSdk.sdkInitialize(activity.getApplicationContext());
			loginManager = LoginManager.getInstance();
		} catch (Exception e) {
			activity.stopFacebookConnect();
			return;
		}
		loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				activity.connectWithFacebook(result.getAccessToken().getToken(), origin, returnUrl);
			}

			@Override
			public void onCancel() {
				activity.stopFacebookConnect();
			}

			@Override
			public void onError(FacebookException error) {
				activity.stopFacebookConnect();
			}
		});
		loginManager.logInWithReadPermissions(activity, Collections.singletonList("email"));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public void stopTracking() {
		if (loginManager != null && activity.isFinishing())
			loginManager.unregisterCallback(callbackManager);
	}
}
