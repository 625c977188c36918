/*
 * Keeps the process-wide list of downloaded movies and series (series hold seasons, seasons hold
 * episodes). Both lists are stored as Gson JSON in private SharedPreferences and read once, when
 * the singleton is built. addItem and the remove methods change the in-memory lists, then
 * SaveListInStorage writes both lists back and can notify up to two registered listeners.
 * Downloads go through one OfflineContentManager per asset id, cached in a map. PrepareDownload
 * asks for track options, and onOptionsAvailable calls Download for a prepared asset; later
 * progress, completion, error, suspend and resume callbacks find the asset by its SourceItem,
 * update it and save.
 */
package com.sky.d2Go.utility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.bitmovin.player.IllegalOperationException;
import com.bitmovin.player.NoConnectionException;
import com.bitmovin.player.api.event.data.ErrorEvent;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.offline.OfflineContentManager;
import com.bitmovin.player.offline.OfflineContentManagerListener;
import com.bitmovin.player.offline.options.AudioOfflineOptionEntry;
import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.bitmovin.player.offline.options.OfflineOptionEntryAction;
import com.bitmovin.player.offline.options.TextOfflineOptionEntry;
import com.bitmovin.player.offline.options.VideoOfflineOptionEntry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanora.services.http.SkyDownloadObject;
import com.quanora.browser.utility.Util;
import com.sky.d2Go.MainActivity;
import com.sky.player.MobilePlayerActivity;
import com.sky.player.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class D2GoManager
{
	/**
	 * Created on the first getInstance call and then shared for the life of the process.
	 */
	private static D2GoManager instance;
	/**
	 * Application context from the constructor, used for toasts, file paths and starting the
	 * player from listener callbacks.
	 */
	private Context context;
	private SharedPreferences sharedPreferences;
	/**
	 * One editor is made once and reused by every save.
	 */
	private SharedPreferences.Editor sharedPreferencesEditor;
	private Gson gson;

	/**
	 * Filled from storage at construction; a missing key gives an empty list.
	 */
	private List<D2GoSerie> listSeries;
	private List<D2GoMovie> listMovies;
	/**
	 * Two listener slots let a MainActivity and one other screen both receive onListChanged.
	 */
	private D2GoListMetadatasListener listMetadatasListener;
	private D2GoListMetadatasListener listMetadatasListenerListView;
	private File rootFolder;
	/**
	 * Keyed by asset id; an entry stays until ReleaseOfflineContentManager removes it, which
	 * Delete does.
	 */
	private final Map<Integer, OfflineContentManager> offlineContentManagers = new HashMap<>();

	public static final String DATA_STORAGE_NAME = "D2GoDatas";
	public static final int NB_DOWNLOADING_ITEMS_MAX = 20;
	public static final String FOLDER_PATH = "D2GoFiles";
	public static final boolean useNbDonwloadMax = true;

	/**
	 * Read by onDrmLicenseUpdated: when itemForRetry's licence is updated while this is true, the
	 * player is started again once and both fields are reset.
	 */
	public boolean retryOfflinePlayback = true;
	public D2GoMetadata itemForRetry = null;


	/**
	 * Each call re-registers the caller as a listener. MainActivity fills the list-view slot and
	 * any other context fills the other slot. A context that does not implement the listener
	 * leaves the earlier listener in place.
	 */
	public static D2GoManager getInstance(Context context)
	{
		// Only the first caller's context builds the instance; later contexts only register
		// listeners.
		if (instance == null)
		{
			instance = new D2GoManager(context);
		}

		try {
			// The cast throws ClassCastException for a context without the listener interface, and
			// the empty catch swallows it.
			if (context instanceof MainActivity) {
				instance.listMetadatasListenerListView = (D2GoListMetadatasListener) context;
			}
			else {
				instance.listMetadatasListener = (D2GoListMetadatasListener) context;
			}
		}
		catch (Exception e)
		{}

		return instance;
	}

	/**
	 * Drops a listener that is going away, such as a destroyed screen, from whichever slot holds it.
	 */
	public void RemoveListMetadatasListener(D2GoListMetadatasListener listener)
	{
		// Compared by reference, so a listener held in both slots is cleared from both.
		if (listMetadatasListener == listener)
			listMetadatasListener = null;
		if (listMetadatasListenerListView == listener)
			listMetadatasListenerListView = null;
	}

	private D2GoManager(Context context)
	{
		// Preferences and gson must be set before the two loads below, which read through them.
		this.sharedPreferences = context.getSharedPreferences(DATA_STORAGE_NAME, Context.MODE_PRIVATE);
		this.sharedPreferencesEditor = sharedPreferences.edit();
		this.gson = new Gson();
		this.getSeriesListFromStorage();
		this.getMoviesListFromStorage();
		this.context = context.getApplicationContext();
		// getDir creates the folder if needed; its path is the storage root handed to every
		// offline manager.
		this.rootFolder = context.getDir(FOLDER_PATH, Context.MODE_PRIVATE);
		// Registered before any OfflineContentManager is built in GetOfflineContentManager.
		OfflineContentManager.setDownloadServiceClass(BitmovinDownloadService.class);
	}

	private void getSeriesListFromStorage()
	{
		// The key must match the one written in SaveListInStorage.
		String json = this.sharedPreferences.getString("myDownloadedSeries", null);
		if(json != null)
		{
			// A TypeToken keeps the element type through erasure so Gson builds D2GoSerie objects
			// rather than maps.
			Type jsonType = new TypeToken<ArrayList<D2GoSerie>>(){}.getType();
			this.listSeries = this.gson.fromJson(json, jsonType);
		}
		else
		{
			this.listSeries = new ArrayList<D2GoSerie>();
		}
	}

	private void getMoviesListFromStorage()
	{
		String json = this.sharedPreferences.getString("myDownloadedMovies", null);
		if(json != null)
		{
			Type jsonType = new TypeToken<ArrayList<D2GoMovie>>(){}.getType();
			this.listMovies = this.gson.fromJson(json, jsonType);
		}
		else
		{
			this.listMovies = new ArrayList<D2GoMovie>();
		}
	}

	/**
	 * Both lists are written in full on every call, whatever changed; itemChanged is only passed
	 * on to listeners, and null stands for a change to the list itself, as removeSerie sends.
	 */
	public void SaveListInStorage(D2GoMetadata itemChanged, boolean notifyList)
	{
		String seriesJson = this.gson.toJson(this.listSeries);
		this.sharedPreferencesEditor.putString("myDownloadedSeries", seriesJson);

		String moviesJson = this.gson.toJson(this.listMovies);
		this.sharedPreferencesEditor.putString("myDownloadedMovies", moviesJson);

		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// callers do not block.
		this.sharedPreferencesEditor.apply();

		Log.i("myLog", "listMetadatasListener.onListChanged");
		if(notifyList)
		{
			if (this.listMetadatasListener != null) {
				this.listMetadatasListener.onListChanged(itemChanged);
			}
			if (this.listMetadatasListenerListView != null) {
				this.listMetadatasListenerListView.onListChanged(itemChanged);
			}
		}
	}

	/**
	 * Does nothing for an asset already stored. An episode is placed under an existing series and
	 * season found by id, and missing levels are created; the code relies on a new D2GoSerie
	 * holding one season with one episode, and a new D2GoSeason holding one episode, all built
	 * from the same asset.
	 */
	public void addItem(SkyDownloadObject dAsset)
	{
		if (!this.fileAlreadyExist(dAsset))
		{
			if (dAsset.isEpisode)
			{
				D2GoSerie serie = null;
				D2GoSeason season = null;
				D2GoEpisode episode = null;

				int serieId = dAsset.idSerie;
				for (D2GoSerie tmpSerie : this.listSeries) {
					if (tmpSerie.id == serieId) {
						serie = tmpSerie;
						break;
					}
				}

				if (serie != null) {
					int seasonId = dAsset.idSeason;
					for (D2GoSeason tmpSeason : serie.seasons) {
						if (tmpSeason.id == seasonId) {
							season = tmpSeason;
							break;
						}
					}
				}
				else
				{
					serie = new D2GoSerie(dAsset);
					serie.DownloadFiles(this.context);
					this.listSeries.add(serie);

					season = serie.seasons.get(0);
					episode = season.episodes.get(0);
				}

				if (season == null)
				{
					season = new D2GoSeason(dAsset);
					serie.AddSeason(season);

					episode = season.episodes.get(0);
				}

				// Reached with both levels already present, e.g. series 3 and season 31 stored and
				// episode 310 new: a fresh episode is appended to season 31.
				if (episode == null)
				{
					episode = new D2GoEpisode(dAsset);
					season.AddEpisode(episode);
				}

				episode.DownloadFiles(this.context);

			}
			else
			{
				D2GoMovie movie = new D2GoMovie(dAsset);
				movie.DownloadFiles(this.context);
				this.listMovies.add(movie);
			}

			// Saved without notifying listeners.
			this.SaveListInStorage(null, false);
		}
	}

	public void RemoveMetadata(D2GoMetadata metadata)
	{
		// A season matches none of the branches, so nothing is removed, but the toast below still
		// shows.
		if (metadata.IsEpisode()) {
			D2GoEpisode episode = (D2GoEpisode) metadata;
			this.removeEpisode(episode);
		}
		else if (metadata.IsMovie()) {
			D2GoMovie movie = (D2GoMovie) metadata;
			this.removeMovie(movie);
		}
		else if (metadata.IsSerie()) {
			D2GoSerie serie = (D2GoSerie) metadata;
			this.removeSerie(serie);
		}

		Toast.makeText(this.context, String.format(this.context.getResources().getString(R.string.HAS_BEEN_REMOVED), metadata.title), Toast.LENGTH_SHORT).show();
	}

	private void removeSerie(D2GoSerie serie)
	{
		// The series stays in the list and in storage when its files could not be deleted.
		boolean deleteSuccess = serie.DeleteFiles(this.context);
		if(deleteSuccess)
		{
			this.listSeries.remove(serie);
			this.SaveListInStorage(null, true);
		}
	}

	private void removeEpisode(D2GoEpisode episode)
	{
		boolean deleteSuccess = episode.DeleteFiles(this.context);
		if(deleteSuccess)
		{
			// Removing the last episode removes its season, and removing the last season removes
			// the whole series through removeSerie.
			boolean serieIsEmpty = false;

			for (D2GoSerie serie : this.listSeries)
			{
				if (serie.id == episode.serieId)
				{
					for (D2GoSeason season : serie.seasons)
					{
						if (season.id == episode.seasonId)
						{
							season.episodes.remove(episode);

							if (season.episodes.isEmpty())
							{
								serie.seasons.remove(season);

								if (serie.seasons.isEmpty())
								{
									this.removeSerie(serie);
									serieIsEmpty = true;
								}
							}

							// Both breaks leave the loops right after a list has been changed, so
							// no iterator goes on over a modified list.
							break;
						}
					}

					break;
				}
			}

			// When the series is gone, listeners get null instead of an episode whose parent no
			// longer exists; removeSerie has already saved once in that case.
			if(serieIsEmpty)
			{
				this.SaveListInStorage(null, true);
			}
			else
			{
				this.SaveListInStorage(episode, true);
			}
		}
	}

	private void removeMovie(D2GoMovie movie)
	{
		boolean deleteSuccess = movie.DeleteFiles(this.context);
		if(deleteSuccess)
		{
			this.listMovies.remove(movie);
			this.SaveListInStorage(movie, true);
		}
	}

	/**
	 * Depth-first search over series, then seasons, then episodes, then movies; the first id match
	 * wins, so a series and a movie sharing id 12 give the series.
	 */
	public D2GoMetadata GetMetadata(int id)
	{
		for(D2GoSerie serie : this.listSeries)
		{
			if(serie.id == id)
				return serie;

			if(!serie.seasons.isEmpty())
			{
				for (D2GoSeason season : serie.seasons)
				{
					if(season.id == id)
						return season;

					if(!season.episodes.isEmpty())
					{
						for (D2GoEpisode episode : season.episodes)
						{
							if(episode.id == id)
								return episode;
						}
					}
				}
			}
		}

		for(D2GoMovie movie : this.listMovies)
		{
			if(movie.id == id)
				return movie;
		}

		return null;
	}

	private boolean fileAlreadyExist(SkyDownloadObject dAsset)
	{
		if(dAsset.isEpisode)
		{
			for (D2GoSerie serie : this.listSeries) {
				if (dAsset.idSerie == serie.id) {
					for (D2GoSeason season : serie.seasons) {
						if (season.id == dAsset.idSeason) {
							for (D2GoEpisode episode : season.episodes) {
								// Episodes are matched on idMovie because D2GoMetadata takes its
								// id from that field.
								if (episode.id == dAsset.idMovie) {
									return true;
								}
							}
						}
					}
				}
			}
		}
		else
		{
			for (D2GoMovie movie : this.listMovies)
			{
				if(dAsset.idMovie == movie.id)
					return true;
			}
		}
		return false;
	}

	public List<D2GoMetadata> GetListItems()
	{
		// Double-brace initialisation builds an anonymous ArrayList subclass holding the same item
		// objects as the stored lists.
		List<D2GoMetadata> result = new ArrayList<D2GoMetadata>() {{
			addAll(listMovies);
			addAll(listSeries);
		}};

		// Case-insensitive order by title, e.g. "alpha" before "Beta"; compareToIgnoreCase throws
		// on a null title.
		Collections.sort(result, new Comparator<D2GoMetadata>() {
			@Override
			public int compare(D2GoMetadata item1, D2GoMetadata item2) {
				String title1 = item1.title;
				String title2 = item2.title;

				if(item1.IsSerie())
					title1 = ((D2GoSerie)item1).title;
				else if(item1.IsMovie())
					title1 = ((D2GoMovie)item1).title;

				if(item2.IsSerie())
					title2 = ((D2GoSerie)item2).title;
				else if(item2.IsMovie())
					title2 = ((D2GoMovie)item2).title;

				return title1.compareToIgnoreCase(title2);
			}
		});

		return result;
	}

	/**
	 * Turns items left at DOWNLOADING with progress exactly 100 into DOWNLOADED; 99.9 stays
	 * DOWNLOADING.
	 */
	private void cleanDownloadingFinished() {
		// clean movies list
		for (D2GoMovie movie : this.listMovies) {
			if (movie.status == D2GoStatus.DOWNLOADING
			&& movie.progress == 100) {
				movie.status = D2GoStatus.DOWNLOADED;
			}
		}

		// clean series list
		for (D2GoSerie serie : this.listSeries) {
			for (D2GoSeason season : serie.seasons) {
				for (D2GoEpisode episode : season.episodes) {
					if (episode.status == D2GoStatus.DOWNLOADING
					&& episode.progress == 100) {
						episode.status = D2GoStatus.DOWNLOADED;
					}
				}
			}
		}
	}

	/**
	 * Builds a JSON-like array with single-quoted keys by string joining, with each series
	 * flattened into its episodes. Movie 5 at 40 and an episode 9 at 100 give
	 * "[{'id':5,'progress':40},{'id':9,'progress':100}]", and empty lists give "[]".
	 */
	public String GetListItemsWithDownloadProgress()
	{
		String result = "[";

		List<D2GoMetadata> list = new ArrayList<D2GoMetadata>()
		{{
			addAll(listMovies);
			addAll(listSeries);
		}};

		String json = "";
		if (list.size() > 0)
		{
			for(D2GoMetadata meta : list)
			{
				if(meta.IsSerie())
				{
					D2GoSerie serie = (D2GoSerie)meta;
					for (D2GoSeason season : serie.seasons)
					{
						for (D2GoEpisode episode : season.episodes)
						{
							// A comma goes only before entries after the first.
							json += json.isEmpty() ? "" : ",";
							json += "{'id':" + episode.id + ",'progress':" + episode.GetDownloadProgressAsInt() + "}";
						}
					}
				}
				else if(meta.IsMovie())
				{
					D2GoMovie movie = (D2GoMovie)meta;
					json += json.isEmpty() ? "" : ",";
					json += "{'id':" + movie.id + ",'progress':" + movie.GetDownloadProgressAsInt() + "}";
				}
			}

			result += json;
		}

		result += "]";

		return result;
	}

	public void PrepareDownload(D2GoAssetViewable asset)
	{
		OfflineContentManager offlineContentManager = GetOfflineContentManager(asset);
		if (offlineContentManager == null) {
			return;
		}
		// the options come back through onOptionsAvailable
		offlineContentManager.getOptions();
		// The flag tells onOptionsAvailable to go straight on to Download once the options arrive.
		asset.preparedForDownload = true;
		this.SaveListInStorage(asset, false);
	}

	public void Download(D2GoAssetViewable asset)
	{
		OfflineContentManager offlineContentManager = GetOfflineContentManager(asset);
		if (offlineContentManager == null) {
			return;
		}

		// Options exist only after onOptionsAvailable has stored them; before that, Download
		// returns without doing anything.
		if (asset.offlineContentOptions == null) {
			return;
		}

		try {
			try {
				// select every video, audio and text track
				for (VideoOfflineOptionEntry videoOption : asset.offlineContentOptions.getVideoOptions()) {
					videoOption.setAction(OfflineOptionEntryAction.DOWNLOAD);
				}
				for (AudioOfflineOptionEntry audioOption : asset.offlineContentOptions.getAudioOptions()) {
					audioOption.setAction(OfflineOptionEntryAction.DOWNLOAD);
				}
				for (TextOfflineOptionEntry textOption : asset.offlineContentOptions.getTextOptions()) {
					textOption.setAction(OfflineOptionEntryAction.DOWNLOAD);
				}
			} catch (IllegalOperationException e) {
				Log.e("myLog", e.getLocalizedMessage());
			}

			// When process throws NoConnectionException, the flag and status below stay unchanged.
			offlineContentManager.process(asset.offlineContentOptions);
			asset.preparedForDownload = false;
			asset.status = D2GoStatus.DOWNLOADING;
			this.SaveListInStorage(asset, true);
		}
		catch (NoConnectionException e)
		{
			e.printStackTrace();
		}
	}

	public void Delete(D2GoAssetViewable asset) {
		try {
			OfflineContentManager offlineContentManager = GetOfflineContentManager(asset);
			// A null manager makes this throw, and the catch only logs it, as it does for any
			// deleteAll failure.
			offlineContentManager.deleteAll();
			ReleaseOfflineContentManager(asset);
			Log.i("myLog", "Asset Deleted " + asset.title);
		}
		catch (Exception ex) {
			Log.e("myLog", "Asset has not been deleted " + asset.title+ ". Reason : " + ex.getLocalizedMessage());
		}
	}

	public void Pause(D2GoAssetViewable asset)
	{
		try {
			OfflineContentManager offlineContentManager = GetOfflineContentManager(asset);
			// The PAUSED status is set later, when onSuspended fires; Resume's DOWNLOADING
			// likewise waits for onResumed.
			offlineContentManager.suspend();
			Log.i("myLog", "Asset Paused " + asset.title);
		}
		catch (Exception ex)
		{
			Log.e("myLog", "Asset has not been paused " + asset.title + ". Reason : " + ex.getLocalizedMessage());
		}
	}

	public void Resume(D2GoAssetViewable asset)
	{
		try {
			OfflineContentManager offlineContentManager = GetOfflineContentManager(asset);
			offlineContentManager.resume();
			Log.i("myLog", "Asset Resumed " + asset.title);
		}
		catch (Exception ex)
		{
			Log.e("myLog", "Asset has not been resumed " + asset.title + ". Reason : " + ex.getLocalizedMessage());
		}
	}

	/**
	 * Returns the cached manager for the asset id or creates and caches one; null on failure,
	 * which PrepareDownload and Download check.
	 */
	public OfflineContentManager GetOfflineContentManager(D2GoAssetViewable asset) {
		OfflineContentManager offlineContentManager = offlineContentManagers.get(asset.id);
		if (offlineContentManager != null) {
			return offlineContentManager;
		}
		try {
			// The asset id, as a string, names this asset's entry under rootFolder. One manager per
			// asset is kept until it is released, so that pause, resume and delete reach the one
			// downloading.
			offlineContentManager = OfflineContentManager.getOfflineContentManager(asset.sourceItem, rootFolder.getPath(), "" + asset.id, this.offlineContentManagerListener, context);
			offlineContentManagers.put(asset.id, offlineContentManager);
			return offlineContentManager;
		} catch (Exception ex)
		{
			Log.e("myLog", "OfflineContentManager has not been fetched. Reason : " + ex.getLocalizedMessage());
			return null;
		}
	}

	public void ReleaseOfflineContentManager(D2GoAssetViewable asset) {
		// Removed from the map before release, so the next GetOfflineContentManager call builds a
		// fresh manager.
		OfflineContentManager offlineContentManager = offlineContentManagers.remove(asset.id);
		if (offlineContentManager != null) {
			offlineContentManager.release();
		}
	}

	/**
	 * One listener is shared by every manager, and each callback maps back to its asset through
	 * GetAssetBySourceItem.
	 */
	public OfflineContentManagerListener offlineContentManagerListener = new OfflineContentManagerListener() {

		@Override
		public void onCompleted(final SourceItem sourceItem, final OfflineContentOptions options) {
			D2GoAssetViewable asset = GetAssetBySourceItem(sourceItem);
			if (asset != null) {
				Log.i("myLog", "D2GoListener onCompleted for this asset : " + asset.title);
				asset.offlineContentOptions = options;
				asset.progress = 100;
				// Used storage is read once more so the saved size matches the finished download.
				asset.size = GetOfflineContentManager(asset).getUsedStorage();
				asset.status = D2GoStatus.DOWNLOADED;
				SaveListInStorage(asset, true);
			}
			else {
				Log.e("myLog", "D2GoListener onCompleted but can't get the asset");
			}
		}

		@Override
		public void onError(final SourceItem sourceItem, final ErrorEvent errorEvent) {
			D2GoAssetViewable asset = GetAssetBySourceItem(sourceItem);
			// a DRM session error (code 4000) is only logged, the asset keeps its status
			if (errorEvent.getCode() == 4000) {
				Log.e("myLog","DRM session error" + errorEvent.getMessage());
			}
			else if (asset != null) {
				Log.e("myLog", "D2GoListener onError for this asset : " + asset.title);
				asset.status = D2GoStatus.FAILED;
				SaveListInStorage(asset, true);

				//Providing feedback to the user if there is an error with the download
				String message = errorEvent.getMessage();

				// Only messages with the {{0}} placeholder reach the user, with the title put in
				// its place; others show no toast.
				if (message.contains("{{0}}")) {
					final String formattedMessage = message.replace("{{0}}", asset.title);
					Toast.makeText(context, formattedMessage, Toast.LENGTH_SHORT).show();
				}
			}
			else {
					Log.e("myLog", "D2GoListener onError but can't get the asset");
			}
		}

		@Override
		public void onProgress(final SourceItem sourceItem, final float progress) {
			D2GoAssetViewable asset = GetAssetBySourceItem(sourceItem);
			if (asset != null) {
				// asset.progress changes only when saved, so previousProgress is the last saved
				// value, not the last reported one.
				float previousProgress = asset.progress;
				if (progress > 0) {
					boolean saveAsset = false;

					// Below 2 any positive progress is saved; e.g. previous 0, progress 0.5 is
					// saved.
					if (previousProgress < 2) // first onProgress
					{
						saveAsset = true;
					}
					else if (previousProgress + 2 < progress && progress < 100) // continue onProgress, every 2 percents below 100
					{
						saveAsset = true;
					}

					// don't save on progress if not needed
					if (saveAsset) {
						asset.progress = progress;

						// the size is refreshed each time the progress passes a multiple of 10
						if ((int) (progress / 10) > (int) (previousProgress / 10)) {
							asset.size = GetOfflineContentManager(asset).getUsedStorage();
						}

						SaveListInStorage(asset, true);
					}
				}
			}
		}

		@Override
		public void onOptionsAvailable(SourceItem sourceItem, OfflineContentOptions options) {
			D2GoAssetViewable asset = GetAssetBySourceItem(sourceItem);
			if (asset != null) {
				Log.i("myLog", "D2GoListener onOptionsAvailable for this asset : " + asset.title);
				asset.offlineContentOptions = options;

				SaveListInStorage(asset, false);

				// Download clears the flag, so the options callback starts one download per
				// preparation.
				if (asset.preparedForDownload)
					Download(asset);
			}
			else {
				Log.e("myLog", "D2GoListener onOptionsAvailable but can't get the asset");
			}
		}

		@Override
		public void onDrmLicenseUpdated(SourceItem sourceItem) {
			if (retryOfflinePlayback)
			{
				// Compared by reference with the asset found for this source item.
				if (itemForRetry == GetAssetBySourceItem(sourceItem))
				{
					D2GoMetadata itemToRetry = itemForRetry;
					retryOfflinePlayback = false;
					itemForRetry = null;
					// With the renewed licence, the player opens the title again.
					D2GoAssetViewable asset = (D2GoAssetViewable) itemToRetry;
					String language = Util.getApplicationLanguage(context);
					// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
					// application context, not from an activity.
					context.startActivity(new Intent(context, MobilePlayerActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							.putExtra("Language", language)
							.putExtra("StreamObject", asset.GetSkyStreamObject(language))
							.putExtra("D2GoOfflineSourceMetadataId", asset.id));
				}
			}
		}

		@Override
		public void onSuspended(SourceItem sourceItem) {
			D2GoAssetViewable asset = GetAssetBySourceItem(sourceItem);
			if (asset != null) {
				Log.i("myLog", "D2GoListener onSuspended for this asset : " + asset.title);
				asset.status = D2GoStatus.PAUSED;
				SaveListInStorage(asset, true);
				Toast.makeText(context, context.getString(R.string.DOWNLOAD_SUSPENDED) + " : " + asset.title, Toast.LENGTH_SHORT).show();
			}
			else {
				Log.e("myLog", "D2GoListener onSuspended but can't get the asset");
			}
		}

		@Override
		public void onResumed(SourceItem sourceItem) {
			D2GoAssetViewable asset = GetAssetBySourceItem(sourceItem);
			if (asset != null) {
				Log.i("myLog", "D2GoListener onResumed for this asset : " + asset.title);
				asset.status = D2GoStatus.DOWNLOADING;
				SaveListInStorage(asset, true);
				Toast.makeText(context, context.getString(R.string.DOWNLOAD_RESUMED) + " : " + asset.title, Toast.LENGTH_SHORT).show();
			}
			else {
				Log.e("myLog", "D2GoListener onResumed but can't get the asset");
			}
		}
	};

	/**
	 * SourceItems are matched by reference, so only the objects held by stored assets match;
	 * movies are searched before episodes.
	 */
	public D2GoAssetViewable GetAssetBySourceItem(final SourceItem sourceItem) {
		// Search in movies
		if (this.listMovies != null && !this.listMovies.isEmpty()) {
			D2GoAssetViewable foundAsset = null;
			for (D2GoMovie asset : this.listMovies
			) {
				if (asset.sourceItem == sourceItem) {
					foundAsset = asset;
					break;
				}
			}
			if (foundAsset != null)
				return foundAsset;
		}

		// Search in episodes
		if (this.listSeries != null && !this.listSeries.isEmpty()) {
			for (D2GoSerie serie : this.listSeries) {
				D2GoAssetViewable foundAsset = null;
				if (foundAsset == null && serie.seasons != null && !serie.seasons.isEmpty()) {
					for (D2GoSeason season : serie.seasons) {
						D2GoAssetViewable foundAssetInSeason = null;
						if (foundAssetInSeason == null && season.episodes != null && !season.episodes.isEmpty())
						{
							for (D2GoAssetViewable episode : season.episodes)
							{
								if (episode.sourceItem == sourceItem) {
									foundAssetInSeason = episode;
									break;
								}
							}
						}
						// The first season with a match sets foundAsset; later seasons are still
						// scanned but cannot replace it.
						if (foundAsset == null)
							foundAsset = foundAssetInSeason;
					}
				}
				if (foundAsset != null)
					return foundAsset;
			}
		}
		return null;
	}

	/**
	 * Counts every episode and movie below 100 percent whatever its status, so paused and failed
	 * items count too; e.g. a movie at 100 and two episodes at 30 and 99 give 2.
	 */
	public int GetNbOfDownloadingItems()
	{
		int nbOfDwl = 0;

		List<D2GoMetadata> list = new ArrayList<D2GoMetadata>() {{
			addAll(listMovies);
			addAll(listSeries);
		}};

		if (list.size() > 0)
		{
			for(D2GoMetadata meta : list)
			{
				if(meta.IsSerie())
				{
					D2GoSerie serie = (D2GoSerie)meta;
					for (D2GoSeason season : serie.seasons)
					{
						for (D2GoEpisode episode : season.episodes)
						{
							if(episode.GetDownloadProgressAsInt() < 100)
							{
								nbOfDwl++;
							}
						}
					}
				}
				else if(meta.IsMovie())
				{
					D2GoMovie movie = (D2GoMovie)meta;
					if(movie.GetDownloadProgressAsInt() < 100)
					{
						nbOfDwl++;
					}
				}
			}
		}

		return nbOfDwl;
	}

	private void logInStorage(String fileName, String text) {
		boolean appendContent = false;
		File file = new File(context.getFilesDir(), fileName);
		try {
			String contentToWrite = text;
			// An existing file is appended to, with a CRLF line break before the new text;
			// otherwise the file is created.
			if (file.exists() && !file.isDirectory()) {
				appendContent = true;
				contentToWrite = "\r\n" + contentToWrite;
			}

			PrintWriter pw = new PrintWriter(new FileOutputStream(new File(context.getFilesDir(), fileName), appendContent));
			pw.append(contentToWrite);
			pw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
