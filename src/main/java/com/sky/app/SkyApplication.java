/*
 * Sets up process-wide state at app start. A connectivity callback keeps the shared Properties
 * internet and Wi‑Fi flags current, and device info is read on Sky boxes. It also sets the URL
 * environment, configures the Batch push SDK with three grouped notification channels, and starts
 * casting on non-TV devices. All Batch setup, including the push routing interceptor, runs only
 * when MobileActivity.WITH_BATCH is true. onTerminate unregisters the callback that onCreate
 * registered.
 */
package com.sky.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.batch.android.Batch;
import com.batch.android.BatchActivityLifecycleHelper;
import com.batch.android.BatchNotificationChannelsManager;
import com.batch.android.BatchPushPayload;
import com.batch.android.Config;
import com.bitmovin.player.cast.BitmovinCastManager;
import com.quanora.Utils.Properties;
import com.quanora.Utils.SkyDeviceInfo;
import com.quanora.Utils.UrlHelper;
import com.quanora.Utils.Utils;
import com.sky.app.activities.MobileActivity;

public class SkyApplication extends Application {

	/**
	 * Kept as fields so onTerminate can unregister the same callback instance that
	 * initNetworkManager registered.
	 */
	private ConnectivityManager cManager;
	private ConnectivityManager.NetworkCallback mCallback;

	/**
	 * These IDs are shared between channel creation and the push interceptor, so an ID the
	 * interceptor returns always names a channel created in initNotificationChannel.
	 */
	private final String CHANNEL_GROUP_SPORT = "CHANNEL_GROUP_SPORT";
	private final String CHANNEL_GROUP_STORE = "CHANNEL_GROUP_STORE";
	private final String CHANNEL_GROUP_SHOW = "CHANNEL_GROUP_SHOW";
	private final String CHANNEL_SPORT_GENERAL = "CHANNEL_SPORT_GENERAL";
	private final String CHANNEL_SHOW_GENERAL = "CHANNEL_SHOW_GENERAL";
	private final String CHANNEL_STORE_GENERAL = "CHANNEL_STORE_GENERAL";

	@Override
	public void onCreate() {

		// Runs before super.onCreate, so the callback is registered and the connectivity flag is
		// set before the rest of start-up.
		initNetworkManager();

		if (Utils.isSkyBox()) {
			SkyDeviceInfo.getInstance().readDeviceInfo(this);
		}

		super.onCreate();
		UrlHelper.setAppEnvironment(this, UrlHelper.forcedAppEnvironment);

		if (MobileActivity.WITH_BATCH)
			initBatch();

		if (!Utils.isATVDevice(getApplicationContext())) {
			BitmovinCastManager.initialize();
		}
	}

	/**
	 * Do-not-disturb is switched on here so Batch in-app messages are held back;
	 * MobileActivity.onStart switches it off and shows any pending message.
	 */
	private void initBatch() {
		Batch.setConfig(new Config("YOUR_BATCH_API_KEY"));
		Batch.Push.setSmallIconResourceId(R.drawable.ic_notif_sky);
		registerActivityLifecycleCallbacks(new BatchActivityLifecycleHelper());
		Batch.Messaging.setDoNotDisturbEnabled(true);
		initNotificationChannel();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Both stay null if initNetworkManager threw before registering, and then there is nothing
		// to unregister.
		if(cManager != null && mCallback != null){
			try {
				cManager.unregisterNetworkCallback(mCallback);
			} catch (Exception e) {
			}
		}
	}

	private void initNetworkManager() {
		try {
			cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// An empty builder gives a request with default capabilities, so the callback follows
			// networks in general rather than one transport.
			NetworkRequest networkRequest = new NetworkRequest.Builder().build();
			mCallback = new ConnectivityManager.NetworkCallback() {
				@Override
				public void onAvailable(Network network) {
					super.onAvailable(network);
					Properties.getInstance().hasInternetConnection = true;
					// An unmetered active network counts as Wi‑Fi; a metered one sets isWifi to
					// false.
					Properties.getInstance().isWifi = !cManager.isActiveNetworkMetered();
				}

				@Override
				public void onLost(Network network) {
					super.onLost(network);
					onLosingOnLost();
				}

				@Override
				public void onLosing(Network network, int maxMsToLive) {
					super.onLosing(network, maxMsToLive);
					onLosingOnLost();
				}

				@Override
				public void onUnavailable() {
					super.onUnavailable();
					Properties.getInstance().hasInternetConnection = false;
					Properties.getInstance().isWifi = false;
				}

				// Losing one network is not treated as going offline. For example, if Wi‑Fi is
				// lost while mobile data is up, getAllNetworks has length 1. hasInternetConnection
				// then stays true, and isWifi follows whether the remaining active network is
				// metered.
				private void onLosingOnLost() {
					boolean hasNetwork = cManager.getAllNetworks().length > 0;
					Properties.getInstance().hasInternetConnection = hasNetwork;
					if (hasNetwork) {
						Properties.getInstance().isWifi = !cManager.isActiveNetworkMetered();
					} else {
						Properties.getInstance().isWifi = false;
					}
				}
			};
			cManager.registerNetworkCallback(networkRequest, mCallback);
			// Callbacks only report changes, so the starting flag is taken from the networks
			// present at registration; isWifi keeps its prior value until the first callback.
			Properties.getInstance().hasInternetConnection = cManager.getAllNetworks().length > 0;
		} catch (Exception e) {
		}
	}

	private void initNotificationChannel() {
		// Channel groups exist only from Android O, so on older versions no channels are created
		// and no interceptor is installed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = getSystemService(NotificationManager.class);

			// Create sport channel group
			CharSequence channelGroupSport = getString(R.string.channel_group_sport_name);
			NotificationChannelGroup notificationChannelGroupSport = new NotificationChannelGroup(
					CHANNEL_GROUP_SPORT, channelGroupSport);
			notificationManager.createNotificationChannelGroup(notificationChannelGroupSport);

			// Create sport channel
			CharSequence channelSport = getString(R.string.channel_sport_name);
			String descriptionSport = getString(R.string.channel_sport_description);

			NotificationChannel channelNotificationSport = new NotificationChannel(
					CHANNEL_SPORT_GENERAL, channelSport, NotificationManager.IMPORTANCE_DEFAULT);
			channelNotificationSport.setDescription(descriptionSport);
			channelNotificationSport.setGroup(CHANNEL_GROUP_SPORT);
			notificationManager.createNotificationChannel(channelNotificationSport);

			// Create show channel group
			CharSequence channelGroupShow = getString(R.string.channel_group_show_name);
			NotificationChannelGroup notificationChannelGroupShow = new NotificationChannelGroup(
					CHANNEL_GROUP_SHOW, channelGroupShow);
			notificationManager.createNotificationChannelGroup(notificationChannelGroupShow);

			// Create show channel
			CharSequence channelShow = getString(R.string.channel_show_name);
			String descriptionShow = getString(R.string.channel_show_description);

			NotificationChannel channelNotificationShow = new NotificationChannel(
					CHANNEL_SHOW_GENERAL, channelShow, NotificationManager.IMPORTANCE_DEFAULT);
			channelNotificationShow.setDescription(descriptionShow);
			channelNotificationShow.setGroup(CHANNEL_GROUP_SHOW);
			notificationManager.createNotificationChannel(channelNotificationShow);

			// Create store channel group
			CharSequence channelGroupStore = getString(R.string.channel_group_store_name);
			NotificationChannelGroup notificationChannelGroupStore = new NotificationChannelGroup(
					CHANNEL_GROUP_STORE, channelGroupStore);
			notificationManager.createNotificationChannelGroup(notificationChannelGroupStore);

			// Create store channel
			CharSequence channelStore = getString(R.string.channel_store_name);
			String descriptionStore = getString(R.string.channel_store_description);

			NotificationChannel channelNotificationStore = new NotificationChannel(
					CHANNEL_STORE_GENERAL, channelStore, NotificationManager.IMPORTANCE_DEFAULT);
			channelNotificationStore.setDescription(descriptionStore);
			channelNotificationStore.setGroup(CHANNEL_GROUP_STORE);
			notificationManager.createNotificationChannel(channelNotificationStore);

			// Picks a channel from string flags in the push bundle, compared case-insensitively,
			// checking sport, then show, then store. A payload with sky_sport="TRUE" and
			// sky_store="true" therefore goes to CHANNEL_SPORT_GENERAL. A payload with none of the
			// flags keeps Batch's default channel.
			Batch.Push.getChannelsManager().setChannelIdInterceptor(new BatchNotificationChannelsManager.NotificationChannelIdInterceptor() {
				@Override
				public String getChannelId(BatchPushPayload payload, String defaultChannelId) {
					if ("true".equalsIgnoreCase(payload.getPushBundle().getString("sky_sport"))) {
						return CHANNEL_SPORT_GENERAL;
					}
					if("true".equalsIgnoreCase(payload.getPushBundle().getString("sky_show"))){
						return CHANNEL_SHOW_GENERAL;
					}
					if("true".equalsIgnoreCase(payload.getPushBundle().getString("sky_store"))){
						return CHANNEL_STORE_GENERAL;
					}
					return defaultChannelId; // Nothing to do
				}
			});
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs as soon as the base context is attached, before onCreate.
		MultiDex.install(this);
	}
}
