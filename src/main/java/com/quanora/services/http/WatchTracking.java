/*
 * Holds the watch-tracking state for one playback and reports it to the server through
 * SkyService.WatchTracking. The JSON constructor reads each id under either of two key spellings,
 * picks a device id from platform checks, and sends an "Init" request. Start, Update and Stop
 * store the new position and send the whole state with their action name. Each successful response
 * overwrites the ip, position, update flag and kill-player fields. Requests are asynchronous, so a
 * response can change fields after a later call has already returned.
 */
package com.quanora.services.http;

import android.content.Context;
import android.util.Log;

import com.quanora.Utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchTracking {
	private static String WATCHTRACKING = "WatchTracking";

	private static String CSTID = "CstId";
	private static String VODID = "VodId";
	public static int ANDROIDDEVICEID = 37;
	/**
	 * Only remapped to ANDROIDDEVICEID when read from the DeviceId key; an IdDevice value of 19 is
	 * kept as is.
	 */
	public static int OLDANDROIDDEVICEID = 19;
	private static int ANDROIDTVDEVICEID = 29;
	private static int SKYDONGLEDEVICEID = 46;
	private static int SONYBRAVIADEVICEID = 43;
	private static int QUICKLINEDEVICEID = 42;
	private static int SWISSCOMDEVICEID = 39;
	private static String DEVICEID = "DeviceId";
	private static String MOVID = "MovId";
	private static String DEVICEKEY = "DeviceKey";
	private static String CURRENTPOSITION = "CurrentPosition";
	private static String FILEDURATION = "FileDuration";
	private static String IP = "Ip";
	public static String CHANNELID = "ChannelId";
	public static String EVENTID = "EventId";
	public static String HIGHLIGHTID = "HighlightId";
	public static String VIDEOID = "VideoId";
	public static String ENVIRONMENTID = "EnvironmentId";
	private static String IDVOD = "IdVod";
	private static String IDDEVICE = "IdDevice";
	private static String IDMOVIE = "IdMovie";
	private static String IDCHANNEL = "IdChannel";
	private static String IDEVENT = "IdEvent";
	private static String IDHIGHLIGHT = "IdHighlight";
	private static String IDVIDEO = "IdVideo";
	private static String IDENVIRONMENT = "IdEnvironment";
	private static String IDUSER = "IdUser";
	public static String PREFERREDLNG = "PreferredLng";
	public static String PREFERREDSUBSLNG = "PreferredSubsLng";
	public static String DO_UPDATE = "DoUpdate";
	public static String KILL_PLAYER = "KillPlayer";

	/**
	 * Set only at the end of the JSON constructor, so it stays false for the no-argument
	 * constructor and for an empty tracking string.
	 */
	private boolean isUsable = false;
	private Context context;

	private int cstId;
	private int vodId;
	private int deviceId;
	private int movId;
	private String deviceKey;
	private long currentPosition;
	private long fileDuration;
	private int channelId;
	private int highlightId;
	private int eventId;
	private int videoId;
	private int environmentId;
	private String preferredLng;
	private String preferredSubsLng;
	private boolean doUpdate;
	private boolean killPlayer;
	private String ip;
	private String killPlayerReason;

	public int GetCstId() {
		return cstId;
	}

	public void SetCstId(int cstId) {
		this.cstId = cstId;
	}

	public int GetVodId() {
		return vodId;
	}

	public void SetVodId(int vodId) {
		this.vodId = vodId;
	}

	public int GetDeviceId() {
		return deviceId;
	}

	public void SetDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int GetMovId() {
		return movId;
	}

	public void SetMovId(int movId) {
		this.movId = movId;
	}

	public String GetDeviceKey() {
		return deviceKey;
	}

	public void SetDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}

	public long GetCurrentPosition() {
		return currentPosition;
	}

	public void SetCurrentPosition(long currentPosition) {
		this.currentPosition = currentPosition;
	}

	public long GetFileDuration() {
		return fileDuration;
	}

	public void SetFileDuration(long fileDuration) {
		this.fileDuration = fileDuration;
	}

	public String GetIp() {
		return ip;
	}

	public void SetIp(String ip) {
		this.ip = ip;
	}

	public int GetChannelId() {
		return channelId;
	}

	public void SetChannelId(int channelId) {
		this.channelId = channelId;
	}

	public int GetEventId() {
		return eventId;
	}

	public void SetEventId(int eventId) {
		this.eventId = eventId;
	}

	public int GetHighlightId() {
		return highlightId;
	}

	public void SetHighlightId(int highlightId) {
		this.highlightId = highlightId;
	}

	public int GetVideoId() {
		return videoId;
	}

	public void SetVideoId(int videoId) {
		this.videoId = videoId;
	}

	public int GetEnvironmentId() {
		return environmentId;
	}

	public void SetEnvironmentId(int environmentId) {
		this.environmentId = environmentId;
	}

	public String GetPreferredSubsLng() {
		// Replaces every "ge" in the stored code with "de", so a stored "ge" is returned as "de";
		// a null field returns null rather than "".
		return preferredSubsLng != null ? preferredSubsLng.replace("ge", "de") : null;
	}

	public void SetPreferredSubsLng(String preferredSubsLng) {

		// The stored value is the language of the Locale that Utils resolves, or "" when it
		// resolves nothing; the JSON constructor skips this lookup and stores the raw trimmed
		// code.
		Locale userLng = Utils.getLocaleByIsoCode(preferredSubsLng);

		this.preferredSubsLng = userLng != null ? userLng.getLanguage() : "";
	}

	public String GetPreferredLng() {
		return preferredLng != null ? preferredLng.replace("ge", "de") : null;
	}

	public void SetPreferredLng(String preferredLng) {

		Locale userLng = Utils.getLocaleByIsoCode(preferredLng);

		this.preferredLng = userLng != null ? userLng.getLanguage() : "";
	}

	public boolean GetDoUpdate() {
		return doUpdate;
	}

	public void SetDoUpdate(boolean doUpdate) {
		this.doUpdate = doUpdate;
	}

	public boolean GetKillPlayer() {
		return killPlayer;
	}

	public void SetKillPlayer(boolean killPlayer) {
		this.killPlayer = killPlayer;
	}

	public String GetKillPlayerReason() {
		return killPlayerReason;
	}

	public void SetKillPlayerReason(String killPlayerReason) {
		this.killPlayerReason = killPlayerReason;
	}

	public boolean IsUsable() {
		return isUsable;
	}

	public WatchTracking() {

	}

	public WatchTracking(Context context, String watchTrackingStr, String deviceKey) throws JSONException {
		this.context = context;
		// Set before the length check so movId stays -1 when the string is empty or carries no
		// movie key.
		movId = -1;

		// A null string throws here; an empty string leaves every field at its default, sends no
		// request and leaves IsUsable false.
		if (watchTrackingStr.length() > 0) {
			this.deviceKey = deviceKey;
			// Platform-derived id is only a fallback; an IdDevice or DeviceId key below replaces
			// it.
			deviceId = getDeviceId(context);

			JSONObject json = new JSONObject();

			try { // malformed input leaves an empty object
				json = new JSONObject(watchTrackingStr);
			} catch (JSONException e) {

			}

			// In each pair the "Id"-prefixed key wins when both are present; a value getInt cannot
			// convert to int throws JSONException out of the constructor.
			if (json.has(IDUSER))
				cstId = json.getInt(IDUSER);
			else if (json.has(CSTID))
				cstId = json.getInt(CSTID);

			if (json.has(IDVOD))
				vodId = json.getInt(IDVOD);
			else if (json.has(VODID))
				vodId = json.getInt(VODID);

			if (json.has(IDDEVICE)) {
				deviceId = json.getInt(IDDEVICE);
			} else if (json.has(DEVICEID)) {
				deviceId = json.getInt(DEVICEID);

				// map the legacy Android device id to the current one
				if (deviceId == OLDANDROIDDEVICEID)
					deviceId = ANDROIDDEVICEID;
			}

			if (json.has(IDMOVIE))
				movId = json.getInt(IDMOVIE);
			else if (json.has(MOVID))
				movId = json.getInt(MOVID);

			if (json.has(IDENVIRONMENT))
				environmentId = json.getInt(IDENVIRONMENT);
			else if (json.has(ENVIRONMENTID))
				environmentId = json.getInt(ENVIRONMENTID);

			if (json.has(IDEVENT))
				eventId = json.getInt(IDEVENT);
			else if (json.has(EVENTID))
				eventId = json.getInt(EVENTID);

			if (json.has(IDHIGHLIGHT))
				highlightId = json.getInt(IDHIGHLIGHT);
			else if (json.has(HIGHLIGHTID))
				highlightId = json.getInt(HIGHLIGHTID);

			if (json.has(IDVIDEO))
				videoId = json.getInt(IDVIDEO);
			else if (json.has(VIDEOID))
				videoId = json.getInt(VIDEOID);

			if (json.has(IDCHANNEL))
				channelId = json.getInt(IDCHANNEL);
			else if (json.has(CHANNELID))
				channelId = json.getInt(CHANNELID);

			// isNull is true both for a missing key and for JSON null, so either gives "";
			// otherwise " DE " becomes "de".
			preferredLng = (json.isNull(PREFERREDLNG) ? "" : json.getString(PREFERREDLNG).trim().toLowerCase());
			preferredSubsLng = (json.isNull(PREFERREDSUBSLNG) ? "" : json.getString(PREFERREDSUBSLNG).trim().toLowerCase());

			// A missing key leaves the default 0, and an explicit null also gives 0.
			if (json.has(CURRENTPOSITION))
				currentPosition = json.isNull(CURRENTPOSITION) ? 0 : json.getLong(CURRENTPOSITION);

			if (json.has(DO_UPDATE))
				doUpdate = json.getBoolean(DO_UPDATE);

			// If KillPlayer is not an object, getJSONObject throws, the catch leaves killPlayerObj
			// null and both kill fields keep their defaults.
			if (json.has(KILL_PLAYER)) {
				JSONObject killPlayerObj = null;

				try {
					killPlayerObj = json.getJSONObject(KILL_PLAYER);
				} catch (JSONException e) {

				}

				if (killPlayerObj != null) {
					if (killPlayerObj.has("Kill"))
						killPlayer = killPlayerObj.getBoolean("Kill");

					if (killPlayerObj.has("ReasonString"))
						killPlayerReason = killPlayerObj.getString("ReasonString");
				}
			}

			// The Init request is queued before isUsable is set; its response is applied later on
			// the handler callback.
			httpRequest("Init");

			isUsable = true;
		}
	}

	public void Start(long currentPosition, long fileDuration) {
		this.currentPosition = currentPosition;

		// Positions under 10000 are reported as 0, so Start(9500, d) sends 0 while Start(10000, d)
		// sends 10000.
		if (currentPosition < 10000)
			this.currentPosition = 0;

		this.fileDuration = fileDuration;

		httpRequest("Start");
	}

	/**
	 * Leaves fileDuration as last set by Start, so the payload keeps that duration.
	 */
	public void Update(long currentPosition) {
		this.currentPosition = currentPosition;

		httpRequest("Update");
	}

	public void Stop(long currentPosition) {
		this.currentPosition = currentPosition;

		httpRequest("Stop");
	}

	/**
	 * Always writes the older key spellings (CstId, VodId and so on) even when the input used the
	 * Id-prefixed keys. With org.json a null deviceKey or ip leaves that key out. A JSONException
	 * stops filling and the partly filled object is still returned.
	 */
	public JSONObject ToJson() {
		JSONObject json = new JSONObject();

		try {
			json.put(CSTID, cstId);
			json.put(VODID, vodId);
			json.put(DEVICEID, deviceId);
			json.put(MOVID, movId);
			json.put(CURRENTPOSITION, currentPosition);
			json.put(FILEDURATION, fileDuration);
			json.put(DEVICEKEY, deviceKey);

			json.put(EVENTID, eventId);
			json.put(HIGHLIGHTID, highlightId);
			json.put(VIDEOID, videoId);
			json.put(CHANNELID, channelId);
			json.put(ENVIRONMENTID, environmentId);
			json.put(PREFERREDLNG, preferredLng);
			json.put(PREFERREDSUBSLNG, preferredSubsLng);
			json.put(IP, ip);
		} catch (JSONException e) {

		}

		return json;
	}

	private void updateWatchTracking(JSONObject json) throws JSONException {

		// The WatchTracking object, Ip, CurrentPosition and DoUpdate are all required; a missing
		// one throws at that read, so fields assigned before it keep their new values, e.g. a
		// response without DoUpdate still updates ip and position.
		JSONObject watchtracking = json.getJSONObject(WATCHTRACKING);

		ip = watchtracking.getString(IP);
		currentPosition = watchtracking.getLong(CURRENTPOSITION);
		doUpdate = watchtracking.getBoolean(DO_UPDATE);

		if (watchtracking.has(KILL_PLAYER)) {
			JSONObject killPlayerObj = watchtracking.getJSONObject(KILL_PLAYER);

			// ReasonString is read before Kill, so a kill object without ReasonString throws
			// before killPlayer changes.
			killPlayerReason = killPlayerObj.getString("ReasonString");
			killPlayer = killPlayerObj.getBoolean("Kill");
		}
	}

	private void httpRequest(String action) {
		// The payload is built by ToJson at call time, so it reflects whatever a previous response
		// has already written back.
		SkyService.WatchTracking(context, action, ToJson(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String responseText = new String(response);

				try {
					JSONObject json = new JSONObject(responseText);

					// Any JSONException from parsing or updating is swallowed; fields assigned
					// before the failing read stay changed.
					updateWatchTracking(json);

				} catch (JSONException e) {

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				// A failed request only logs; state is not changed and nothing is retried.
				Log.e("Error WatchTracking", "-");
			}
		});
	}

	private int getDeviceId(Context context) {

		// Non-TV devices keep ANDROIDDEVICEID; a TV device starts at ANDROIDTVDEVICEID and the box
		// checks below run in order, the first true one deciding the id and the TV id staying when
		// none matches.
		int id = ANDROIDDEVICEID;

		if (Utils.isATVDevice(context)) {

			id = ANDROIDTVDEVICEID;

			if (Utils.isSwisscomBox()) {
				id = SWISSCOMDEVICEID;
			} else if (Utils.isSonyBravia()) {
				id = SONYBRAVIADEVICEID;
			} else if (Utils.isQuickline()) {
				id = QUICKLINEDEVICEID;
			} else if (Utils.isSkyBox()) {
				id = SKYDONGLEDEVICEID;
			}
		}

		return id;
	}
}
