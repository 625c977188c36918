/*
 * Extends the shared browser MobileActivity with app-specific behaviour. It links the viewer's
 * customer ID to Batch once and triggers the app-rating check once per process. It handles
 * facebook-connect deep links by posting the Facebook token to the web app, and forwards lifecycle
 * events to Batch. Results from the player can carry a token or a deep link, which restarts
 * playback or navigation here.
 */
package com.sky.app.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.batch.android.Batch;
import com.batch.android.BatchMessage;
import com.quanora.Utils.Environment;
import com.quanora.Utils.StreamType;
import com.quanora.Utils.UrlHelper;
import com.quanora.browser.interfaces.OnNoDeepLinkListener;
import com.quanora.browser.utility.AppRater;
import com.quanora.browser.utility.Util;
import com.quanora.services.http.HollyStreamObject;
import com.sky.app.utility.FacebookConnect;

public class MobileActivity extends com.sky.browser.activities.MobileActivity {

	/**
	 * Also read by SkyApplication to decide whether Batch is configured at all.
	 */
	public static boolean WITH_BATCH = true;
	private FacebookConnect facebookConnect;
	private boolean isLaunchingApp=true;
	private boolean cstIdSavedInBatch = false;
	/**
	 * Static, so the rating check runs once per process even when the activity is recreated.
	 */
	private static boolean appRaterLaunched = false;
	@Override
    protected void onCreate(Bundle b) {
        facebookConnect = new FacebookConnect(this);
        super.onCreate(b);
    }

	@Override
	protected void buildPlayer(HollyStreamObject hollyStreamObject, StreamType streamType, boolean killActivity){
		saveCstIdInBatch(hollyStreamObject.GetCstId());
		super.buildPlayer(hollyStreamObject, streamType, killActivity);
	}

	@Override
	protected void init() {
		super.init();
		if (!appRaterLaunched) {
			appRaterLaunched = true;
			AppRater.app_launched(this, partnerCode);
		}
		// Only the first init of this instance schedules the save, and the web view's customer ID
		// is read 10 s (10 * 1000 ms) later. saveCstIdInBatch ignores the ID if it is not positive
		// or was already saved.
		if(this.isLaunchingApp){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					saveCstIdInBatch(webView.getCstId());
				}
			},10 * 1000);
		}
		this.isLaunchingApp=false;
	}

	@Override
	protected void initDeepLink(OnNoDeepLinkListener listener) {
		// handle deep link
		Intent intent = getIntent();
		Uri data = intent.getData();
		if (data == null) {

			if(listener!=null)
				listener.onNoDeepLink();
			return;
		}
		// The URI host selects the handler and the first path segment is the token. For example,
		// host facebook-connect with path /abc123 gives tokenType "facebook-connect" and token
		// "abc123".
		this.params = data.getPathSegments();
		if(this.params==null || this.params.size() < 1){
			if(listener!=null)
				listener.onNoDeepLink();
			return;
		}
		this.tokenType = data.getHost();
		if(params.get(0)!=null) {
			this.token = params.get(0);
		}
		if (tokenType==null) {
			return;
		}

		switch (tokenType){
			case "facebook-connect": {
				String returnUrl = "";
				// Keeps the text after the first "returnUrl=" up to any later occurrence. For
				// example, a url ending "?returnUrl=/account" yields "/account"; without the
				// marker, returnUrl stays empty.
				if(urlFormated != null && urlFormated.contains("returnUrl="))
					returnUrl = urlFormated.split("returnUrl=")[1];

				this.facebookConnect.connect(params.get(0), returnUrl);
				break;
			}
			default:
				super.initDeepLink(listener);
		}


	}

	@Override
	protected void openPlayer(Intent intent, boolean killActivity){
		super.openPlayer(intent, killActivity);
		if (killActivity)
			finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Player results carrying a token or deep link are handled here and never reach the base
		// class or the Facebook handler. A non-empty token wins over a deep link. A deep link is
		// put on the current intent so initDeepLink parses it.
		if (requestCode == REQUEST_PLAYER_CODE && data != null && (data.hasExtra("token") || data.hasExtra("deeplink")) ) {
			showLoader(3000);
			String extraToken = data.getExtras().getString("token");
			String extraDeepLink = data.getExtras().getString("deeplink");
			if (extraToken != null && !extraToken.equals("")) {
				launchStream(extraToken, true);
			} else if (extraDeepLink != null && !extraDeepLink.equals("")){
				getIntent().setData(Uri.parse(extraDeepLink));
				initDeepLink(new OnNoDeepLinkListener() {
					@Override
					public void onNoDeepLink() {

					}
				});
			}
		} else {
    		super.onActivityResult(requestCode, resultCode, data);
    		this.facebookConnect.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected Intent getNewIntent(){
		return new Intent(getApplicationContext(),MobileActivity.class);
	}

	@Override
	protected Context getContext() {
		return this;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (WITH_BATCH) {	
			Batch.onStart(this);
			// Batch messages held back by do-not-disturb since start-up are released now, and one
			// pending message is shown.
			Batch.Messaging.setDoNotDisturbEnabled(false);
			BatchMessage message = Batch.Messaging.popPendingMessage();
		    if (message != null) {
		    	Batch.Messaging.show(getContext(), message);
		    }
		}
	}
	
	@Override
	protected void onStop() {
		if (WITH_BATCH) {
			Batch.onStop(this);
		}
		super.onStop();	
		this.facebookConnect.stopTracking();
	}
	
	@Override
	protected void onDestroy() {
		if (WITH_BATCH) {	
			Batch.onDestroy(this);
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (WITH_BATCH) {	
			Batch.onNewIntent(this, intent);
		}
		super.onNewIntent(intent);
		// setIntent makes initDeepLink read this intent's data instead of the launch intent's.
		setIntent(intent);
		initDeepLink(null);
	}

	/**
	 * Saves at most once per activity instance and only for positive IDs; if the save throws, the
	 * flag stays false so a later call retries.
	 */
	private void saveCstIdInBatch(int cstId){
		 if (WITH_BATCH && !this.cstIdSavedInBatch && cstId > 0) {
				try {
					Batch.User.editor().setIdentifier(Integer.toString(cstId)).save();
					this.cstIdSavedInBatch=true;
				} catch (Exception e) {
				}
		 }
	}
	public void connectWithFacebook(String token, String origin,String returnUrl) {
		String newUrl = String.format(UrlHelper.getSkyWebAppBaseUrl(this,null), Util.getWebSiteLanguage(this));
		
		// A null origin throws NullPointerException in this switch. Any origin other than "Login"
		// or "Link" becomes a path segment, e.g. "premium" gives
		// "/subscription/step-3-facebook/premium".
		switch (origin){
			case "Login": {
				newUrl += "/Authentication/FacebookConnect";
				break;
			}
			case "Link": {
				newUrl += "/Account/FacebookConnect";
				break;
			}
			default: {
				newUrl += "/subscription/step-3-facebook/" + origin;
				break;
			}
		}

		String postData = "culture=" + Util.getWebSiteLanguage(this);
		postData += "&accessToken=" + token;
		// The returnUrl pair is added only when non-empty, giving e.g.
		// "culture=fr&accessToken=T&returnUrl=R".
		if(!"".equals(returnUrl)) {
			postData += "&returnUrl="+returnUrl;
		}

		this.webView.postUrl(newUrl, postData.getBytes());
	}
	
	public void stopFacebookConnect() {
		goBackHome(Environment.SKY);
	}
	
	@Override
	public void loadHomePage(){
		super.loadHomePage();
	}

	@Override
	protected void doNotOpenPlayer(boolean killActivity) {
		super.doNotOpenPlayer(killActivity);
		if(killActivity) {
			finish();
		}

	}
}
