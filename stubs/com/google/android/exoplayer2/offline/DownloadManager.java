// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): downloads
// content into a cache, for real, over HTTP. For a DASH request it stores the manifest and the
// media file of each representation the request's stream keys name (all of them without keys);
// any other request is one file. Downloads run a few at a time and move through queued,
// downloading, completed or failed; they can be paused and resumed all together and removed (their
// files go with them unless another download still uses them). The downloads are kept in the cache
// itself, so a manager made later on the same cache knows them and resumes unfinished ones. The
// listeners hear each change on the looper of the thread that made the manager.
package com.google.android.exoplayer2.offline;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.upstream.HttpFetcher;
import com.google.android.exoplayer2.upstream.cache.Cache;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadManager {
    public static final int DEFAULT_MAX_PARALLEL_DOWNLOADS = 3;
    /** The cache key under which the manager keeps its downloads. */
    private static final String INDEX_KEY = "exoplayer-stand-in:download-index";

    /**
     * Only three callbacks exist here; ExoPlayer's listener also has onIdle,
     * onDownloadsPausedChanged and the requirement callbacks, which this stub never raises.
     */
    public interface Listener {
        default void onInitialized(DownloadManager downloadManager) {}

        /** finalException is the error of a failed download, else null. */
        default void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {}

        default void onDownloadRemoved(DownloadManager downloadManager, Download download) {}
    }

    private final Cache cache;
    private final Handler handler;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    /** Changed on the handler's thread only; read elsewhere through the snapshots. */
    private final Map<String, Download> downloads = new LinkedHashMap<>();
    /** The cache keys of what each download has stored. */
    private final Map<String, List<String>> keysById = new HashMap<>();
    private final Map<String, AtomicBoolean> running = new HashMap<>();
    private volatile List<Download> snapshot = Collections.emptyList();
    private volatile boolean initialized;
    private boolean downloadsPaused;
    private int maxParallelDownloads = DEFAULT_MAX_PARALLEL_DOWNLOADS;
    private boolean released;

    /**
     * The context argument is ignored, and there is no DatabaseProvider, DataSource.Factory or
     * Executor as ExoPlayer's constructor takes; fetching goes through HttpFetcher.
     */
    public DownloadManager(Context context, Cache cache) {
        this.cache = cache;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        readIndex();
        handler.post(() -> {
            initialized = true;
            for (Listener listener : listeners) listener.onInitialized(this);
            for (Download download : new ArrayList<>(downloads.values())) {
                if (download.state == Download.STATE_REMOVING) {
                    startRemoval(download);
                }
            }
            startDownloads();
        });
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** The downloads that are not completed or failed. */
    public List<Download> getCurrentDownloads() {
        List<Download> current = new ArrayList<>();
        for (Download download : snapshot) {
            if (!download.isTerminalState()) current.add(download);
        }
        return current;
    }

    public DownloadIndex getDownloadIndex() {
        return new DownloadIndex() {
            @Override
            public DownloadCursor getDownloads() {
                return new Cursor(snapshot);
            }
        };
    }

    public void setMaxParallelDownloads(int maxParallelDownloads) {
        handler.post(() -> {
            this.maxParallelDownloads = maxParallelDownloads;
            startDownloads();
        });
    }

    /** Stops the running downloads (they go back to the queue) until resumeDownloads. */
    public void pauseDownloads() {
        handler.post(() -> {
            downloadsPaused = true;
            for (String id : new ArrayList<>(running.keySet())) {
                running.remove(id).set(true);
                update(downloads.get(id).withState(Download.STATE_QUEUED, Download.FAILURE_REASON_NONE), null);
            }
        });
    }

    public void resumeDownloads() {
        handler.post(() -> {
            downloadsPaused = false;
            startDownloads();
        });
    }

    /** Queues the request; a download with the same id takes the request's streams too and starts again. */
    public void addDownload(DownloadRequest request) {
        handler.post(() -> {
            Download existing = downloads.get(request.id);
            AtomicBoolean task = running.remove(request.id);
            if (task != null) {
                task.set(true);
            }
            DownloadRequest merged = existing == null ? request : existing.request.copyWithMergedRequest(request);
            long now = System.currentTimeMillis();
            update(new Download(merged, Download.STATE_QUEUED, existing == null ? now : existing.startTimeMs, now,
                    Download.FAILURE_REASON_NONE, new Download.Progress()), null);
            startDownloads();
        });
    }

    public void removeDownload(String id) {
        handler.post(() -> {
            Download download = downloads.get(id);
            if (download != null && download.state != Download.STATE_REMOVING) {
                startRemoval(download);
            }
        });
    }

    /**
     * This returns as soon as the work is posted, while ExoPlayer's release blocks until its
     * internal thread has stopped the downloads.
     */
    public void release() {
        handler.post(() -> {
            released = true;
            for (AtomicBoolean task : running.values()) task.set(true);
            running.clear();
            executor.shutdown();
        });
    }

    private void startDownloads() {
        // No Requirements are checked, so downloads start whatever the network or battery state,
        // unlike ExoPlayer, which by default waits for a network (Requirements.NETWORK).
        if (!initialized || downloadsPaused || released) {
            return;
        }
        for (Download download : new ArrayList<>(downloads.values())) {
            if (running.size() >= maxParallelDownloads) {
                return;
            }
            if (download.state == Download.STATE_QUEUED) {
                AtomicBoolean cancelled = new AtomicBoolean();
                running.put(download.request.id, cancelled);
                Download started = download.withState(Download.STATE_DOWNLOADING, Download.FAILURE_REASON_NONE);
                update(started, null);
                executor.execute(() -> download(started, cancelled));
            }
        }
    }

    private void startRemoval(Download download) {
        String id = download.request.id;
        AtomicBoolean task = running.remove(id);
        if (task != null) {
            task.set(true);
        }
        Download removing = download.withState(Download.STATE_REMOVING, Download.FAILURE_REASON_NONE);
        update(removing, null);
        List<String> keys = new ArrayList<>(keysById.getOrDefault(id, Collections.emptyList()));
        for (Map.Entry<String, List<String>> other : keysById.entrySet()) {
            if (!other.getKey().equals(id)) keys.removeAll(other.getValue());
        }
        executor.execute(() -> {
            for (String key : keys) {
                cache.removeResource(key);
            }
            handler.post(() -> {
                if (downloads.get(id) != removing) {
                    return;
                }
                downloads.remove(id);
                keysById.remove(id);
                changed();
                for (Listener listener : listeners) listener.onDownloadRemoved(this, removing);
                startDownloads();
            });
        });
    }

    /** Runs on the executor: stores every file of the download, then reports the outcome. */
    private void download(Download download, AtomicBoolean cancelled) {
        DownloadRequest request = download.request;
        List<String> keys = new ArrayList<>();
        Exception error = null;
        try {
            List<Uri> files = new ArrayList<>();
            if (isDash(request)) {
                byte[] manifestBytes = HttpFetcher.fetch(request.uri);
                store(request.uri.toString(), manifestBytes);
                keys.add(request.uri.toString());
                DashManifest manifest = new DashManifestParser().parse(request.uri, new ByteArrayInputStream(manifestBytes));
                for (Representation representation : representations(manifest, request.streamKeys)) {
                    // Each representation is stored as the single file at its base URL, whereas
                    // ExoPlayer's DASH downloader fetches every segment of each representation.
                    files.add(Uri.parse(representation.baseUrl));
                }
            } else {
                files.add(request.uri);
            }
            Download.Progress progress = download.progress;
            long doneBytes = 0;
            for (int i = 0; i < files.size(); i++) {
                // The cache is keyed by URI even when the request has a customCacheKey, which
                // ExoPlayer's progressive downloader uses as the cache key.
                String key = files.get(i).toString();
                keys.add(key);
                File cached = cache.getCachedFile(key);
                if (cached == null) {
                    final int index = i;
                    final long before = doneBytes;
                    File file = cache.startFile(key);
                    try (OutputStream out = new FileOutputStream(file)) {
                        HttpFetcher.fetch(files.get(i), out, (loaded, length) -> {
                            progress.bytesDownloaded = before + loaded;
                            float fraction = length > 0 ? Math.min(1f, (float) loaded / length) : 0f;
                            progress.percentDownloaded = (index + fraction) * 100f / files.size();
                        }, cancelled);
                    } catch (IOException e) {
                        file.delete();
                        throw e;
                    }
                    cache.commitFile(key, file);
                    cached = cache.getCachedFile(key);
                }
                doneBytes += cached.length();
                progress.bytesDownloaded = doneBytes;
                progress.percentDownloaded = (i + 1) * 100f / files.size();
            }
        } catch (IOException | RuntimeException e) {
            // Any error fails the download at once, while ExoPlayer retries a failing download
            // (minRetryCount, five by default) before marking it failed.
            error = e;
        }
        Exception failure = error;
        handler.post(() -> {
            Download known = downloads.get(request.id);
            if (known != null && known.state != Download.STATE_REMOVING) {
                List<String> stored = keysById.computeIfAbsent(request.id, id -> new ArrayList<>());
                for (String key : keys) {
                    if (!stored.contains(key) && cache.getCachedFile(key) != null) stored.add(key);
                }
            }
            if (running.get(request.id) != cancelled) {
                return;
            }
            running.remove(request.id);
            Download current = downloads.get(request.id);
            if (failure == null) {
                update(current.withState(Download.STATE_COMPLETED, Download.FAILURE_REASON_NONE), null);
            } else {
                update(current.withState(Download.STATE_FAILED, Download.FAILURE_REASON_UNKNOWN), failure);
            }
            startDownloads();
        });
    }

    private static boolean isDash(DownloadRequest request) {
        String path = request.uri.getPath();
        return request.mimeType != null ? request.mimeType.contains("dash") : path != null && path.endsWith(".mpd");
    }

    /** The representations the stream keys name, or every one without keys. */
    private static List<Representation> representations(DashManifest manifest, List<StreamKey> streamKeys) {
        List<Representation> result = new ArrayList<>();
        if (!streamKeys.isEmpty()) {
            for (StreamKey key : streamKeys) {
                result.add(manifest.getRepresentation(key));
            }
            return result;
        }
        for (int p = 0; p < manifest.getPeriodCount(); p++) {
            Period period = manifest.getPeriod(p);
            for (AdaptationSet set : period.adaptationSets) {
                result.addAll(set.representations);
            }
        }
        return result;
    }

    private void store(String key, byte[] data) throws IOException {
        File file = cache.startFile(key);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        cache.commitFile(key, file);
    }

    /** Records the download's new state, keeps the index and tells the listeners. */
    private void update(Download download, Exception finalException) {
        downloads.put(download.request.id, download);
        changed();
        for (Listener listener : listeners) listener.onDownloadChanged(this, download, finalException);
    }

    private void changed() {
        snapshot = Collections.unmodifiableList(new ArrayList<>(downloads.values()));
        try {
            writeIndex();
        } catch (IOException e) {
            android.util.Log.w("DownloadManager", "cannot keep the download index", e);
        }
    }

    private void writeIndex() throws IOException {
        File file = cache.startFile(INDEX_KEY);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(downloads.size());
            for (Download download : downloads.values()) {
                DownloadRequest request = download.request;
                out.writeUTF(request.id);
                out.writeUTF(request.uri.toString());
                writeString(out, request.mimeType);
                writeString(out, request.customCacheKey);
                out.writeInt(request.streamKeys.size());
                for (StreamKey key : request.streamKeys) {
                    out.writeInt(key.periodIndex);
                    out.writeInt(key.groupIndex);
                    out.writeInt(key.trackIndex);
                }
                out.writeInt(request.data == null ? -1 : request.data.length);
                if (request.data != null) out.write(request.data);
                out.writeInt(download.state);
                out.writeInt(download.failureReason);
                out.writeLong(download.startTimeMs);
                out.writeLong(download.updateTimeMs);
                out.writeLong(download.getBytesDownloaded());
                out.writeFloat(download.getPercentDownloaded());
                List<String> keys = keysById.getOrDefault(request.id, Collections.emptyList());
                out.writeInt(keys.size());
                for (String key : keys) out.writeUTF(key);
            }
        }
        cache.commitFile(INDEX_KEY, file);
    }

    /** Unfinished downloads come back queued. */
    private void readIndex() {
        File file = cache.getCachedFile(INDEX_KEY);
        if (file == null) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                DownloadRequest.Builder builder = new DownloadRequest.Builder(in.readUTF(), Uri.parse(in.readUTF()))
                        .setMimeType(readString(in)).setCustomCacheKey(readString(in));
                List<StreamKey> keys = new ArrayList<>();
                for (int k = in.readInt(); k > 0; k--) {
                    keys.add(new StreamKey(in.readInt(), in.readInt(), in.readInt()));
                }
                int length = in.readInt();
                byte[] data = length < 0 ? null : new byte[length];
                if (data != null) in.readFully(data);
                DownloadRequest request = builder.setStreamKeys(keys).setData(data).build();
                int state = in.readInt();
                int failureReason = in.readInt();
                long startTimeMs = in.readLong();
                long updateTimeMs = in.readLong();
                Download.Progress progress = new Download.Progress();
                progress.bytesDownloaded = in.readLong();
                progress.percentDownloaded = in.readFloat();
                List<String> stored = new ArrayList<>();
                for (int k = in.readInt(); k > 0; k--) {
                    stored.add(in.readUTF());
                }
                if (state == Download.STATE_DOWNLOADING) {
                    state = Download.STATE_QUEUED;
                }
                downloads.put(request.id, new Download(request, state, startTimeMs, updateTimeMs, failureReason, progress));
                keysById.put(request.id, stored);
            }
        } catch (IOException e) {
            downloads.clear();
            keysById.clear();
        }
        snapshot = Collections.unmodifiableList(new ArrayList<>(downloads.values()));
    }

    private static void writeString(DataOutputStream out, String value) throws IOException {
        out.writeBoolean(value != null);
        if (value != null) out.writeUTF(value);
    }

    private static String readString(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    private static final class Cursor implements DownloadIndex.DownloadCursor {
        private final List<Download> downloads;
        private int position = -1;

        Cursor(List<Download> downloads) {
            this.downloads = downloads;
        }

        @Override
        public boolean moveToFirst() {
            position = 0;
            return position < downloads.size();
        }

        @Override
        public boolean moveToNext() {
            position++;
            return position < downloads.size();
        }

        @Override
        public Download getDownload() {
            return downloads.get(position);
        }

        @Override
        public void close() {}
    }
}
