/*
 * Holds one playable item whose stream kind is chosen once, by a constructor: the URL constructor
 * reads the extension, the source constructors go by class, and both end in a private setter that
 * sets the type and exactly one stream field. Everything else is set afterwards through setters
 * and add methods, and SourceItemAdapter handles JSON.
 */
package com.bitmovin.player.config.media;

import com.bitmovin.player.config.drm.DRMConfiguration;
import com.bitmovin.player.config.labeling.LabelingConfiguration;
import com.bitmovin.player.config.track.SubtitleTrack;
import com.bitmovin.player.config.track.ThumbnailTrack;
import com.bitmovin.player.config.vr.VRConfiguration;
import com.bitmovin.player.json.SourceItemAdapter;
import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * One playable media item: its stream (the field of its type is set), DRM configurations,
 * side-loaded tracks and metadata.
 */
@JsonAdapter(SourceItemAdapter.class)
public class SourceItem {
    /**
     * Tells which stream field is set: dashSource for DASH, hlsSource for HLS, smoothSource for
     * SMOOTH, progressiveSources for PROGRESSIVE; the others stay null.
     */
    private MediaSourceType type;
    private DASHSource dashSource;
    private AdaptiveSource hlsSource;
    private AdaptiveSource smoothSource;
    /**
     * A copy made in setProgressiveSources, so later changes to the caller's list do not reach it;
     * the getter hands out this copy itself.
     */
    private List<ProgressiveSource> progressiveSources;
    private String title;
    private String description;
    private PosterSource posterSource;
    private boolean posterPersistent;
    /**
     * Both lists start empty in every constructor, the no-argument one included, so the add
     * methods need no null check.
     */
    private List<SubtitleTrack> subtitleTracks = new ArrayList<>();
    private List<DRMConfiguration> drmConfigurations = new ArrayList<>();
    private ThumbnailTrack thumbnailTrack;
    private LabelingConfiguration labelingConfiguration;
    private VRConfiguration vrConfiguration;
    /**
     * Null until set; arrays are stored and returned as passed, without copying.
     */
    private String[] videoCodecPriority;
    private String[] audioCodecPriority;
    private Map<String, String> metadata;

    /** For Gson. */
    private SourceItem() {
    }

    /**
     * The type is taken from the URL's extension: .mpd is DASH, .m3u8 HLS, .ism Smooth Streaming,
     * anything else a progressive file.
     */
    public SourceItem(String url) {
        // Lowercasing with Locale.ROOT keeps the check independent of the device language, and the
        // regex cuts from the first ? or #, so Master.M3U8?token=abc is checked as master.m3u8 and
        // becomes HLS.
        String path = url.toLowerCase(Locale.ROOT).replaceAll("[?#].*", "");
        if (path.endsWith(".mpd")) {
            setAdaptiveSource(new DASHSource(url));
        } else if (path.endsWith(".m3u8") || path.contains(".ism")) {
            // setAdaptiveSource decides between HLS and Smooth Streaming again from the URL;
            // contains rather than endsWith lets a path such as video.ism/manifest count.
            setAdaptiveSource(new AdaptiveSource(url));
        } else {
            // A URL with any other ending, or none at all, becomes a single progressive source.
            setProgressiveSources(Collections.singletonList(new ProgressiveSource(url)));
        }
    }

    /**
     * A source that is not a {@link DASHSource} is Smooth Streaming if its URL names an .ism
     * manifest, HLS otherwise.
     */
    public SourceItem(AdaptiveSource adaptiveSource) {
        // A DASHSource passed under the AdaptiveSource type is still found by its class.
        setAdaptiveSource(adaptiveSource);
    }

    public SourceItem(ProgressiveSource progressiveSource) {
        // The immutable singleton list is copied into a mutable one by setProgressiveSources.
        this(Collections.singletonList(progressiveSource));
    }

    public SourceItem(List<ProgressiveSource> progressiveSources) {
        setProgressiveSources(progressiveSources);
    }

    private void setAdaptiveSource(AdaptiveSource source) {
        // The class is checked first, so a DASHSource whose URL mentions .ism still counts as
        // DASH.
        if (source instanceof DASHSource) {
            type = MediaSourceType.DASH;
            dashSource = (DASHSource) source;
        } else if (source.getUrl().toLowerCase(Locale.ROOT).contains(".ism")) {
            type = MediaSourceType.SMOOTH;
            smoothSource = source;
        } else {
            type = MediaSourceType.HLS;
            hlsSource = source;
        }
    }

    private void setProgressiveSources(List<ProgressiveSource> sources) {
        // Both private setters are called only from the constructors, once each.
        type = MediaSourceType.PROGRESSIVE;
        progressiveSources = new ArrayList<>(sources);
    }

    public MediaSourceType getType() {
        return type;
    }

    public DASHSource getDashSource() {
        return dashSource;
    }

    public AdaptiveSource getHlsSource() {
        return hlsSource;
    }

    public AdaptiveSource getSmoothSource() {
        return smoothSource;
    }

    public List<ProgressiveSource> getProgressiveSources() {
        return progressiveSources;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public PosterSource getPosterSource() {
        return posterSource;
    }

    /**
     * A persistent poster stays visible during playback. A null URL removes the poster.
     */
    public void setPosterImage(String url, boolean keepPersistent) {
        // A null URL leaves no poster, yet keepPersistent is stored anyway.
        posterSource = url == null ? null : new PosterSource(url);
        posterPersistent = keepPersistent;
    }

    public boolean isPosterPersistent() {
        return posterPersistent;
    }

    public List<SubtitleTrack> getSubtitleTracks() {
        // Returns the live list, so changes made through it show up in the item.
        return subtitleTracks;
    }

    public void addSubtitleTrack(SubtitleTrack subtitleTrack) {
        subtitleTracks.add(subtitleTrack);
    }

    public List<DRMConfiguration> getDrmConfigurations() {
        return drmConfigurations;
    }

    public void addDRMConfiguration(DRMConfiguration drmConfiguration) {
        drmConfigurations.add(drmConfiguration);
    }

    /**
     * The first added configuration of the DRM system, or null.
     */
    public DRMConfiguration getDrmConfiguration(UUID uuid) {
        // Matches by UUID value equality, not identity, so an equal newly built UUID finds the
        // configuration.
        for (DRMConfiguration configuration : drmConfigurations) {
            if (configuration.getUuid().equals(uuid)) {
                return configuration;
            }
        }
        return null;
    }

    public ThumbnailTrack getThumbnailTrack() {
        return thumbnailTrack;
    }

    public void setThumbnailTrack(ThumbnailTrack thumbnailTrack) {
        this.thumbnailTrack = thumbnailTrack;
    }

    public LabelingConfiguration getLabelingConfiguration() {
        return labelingConfiguration;
    }

    public void setLabelingConfiguration(LabelingConfiguration labelingConfiguration) {
        this.labelingConfiguration = labelingConfiguration;
    }

    public VRConfiguration getVrConfiguration() {
        return vrConfiguration;
    }

    public void setVrConfiguration(VRConfiguration vrConfiguration) {
        this.vrConfiguration = vrConfiguration;
    }

    public String[] getVideoCodecPriority() {
        return videoCodecPriority;
    }

    public void setVideoCodecPriority(String[] videoCodecPriority) {
        this.videoCodecPriority = videoCodecPriority;
    }

    public String[] getAudioCodecPriority() {
        return audioCodecPriority;
    }

    public void setAudioCodecPriority(String[] audioCodecPriority) {
        this.audioCodecPriority = audioCodecPriority;
    }

    /**
     * Key-value pairs sent along when the item is cast.
     */
    public Map<String, String> getMetadata() {
        // Null until setMetadata is called; the map is stored and returned as passed.
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }
}
