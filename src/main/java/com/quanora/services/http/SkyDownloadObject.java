/*
 * Builds an offline-playback description from a JSON download response. It collects the stream
 * URLs with their licence data, a flat set of typed metadata values, stream tags, the environment
 * and the preferred languages. Fields start as sentinels (-1 for numbers, "" for text, null for
 * the lists), so any key that is missing keeps its sentinel. Sections are parsed in a fixed order.
 * The final title assignment must come last because it depends on whether an IDSERIE entry turned
 * up during the metadata pass.
 */
package com.quanora.services.http;

import com.quanora.Utils.Environment;
import com.quanora.Utils.StreamTags;
import com.quanora.Utils.StreamUrl;
import com.quanora.Utils.StreamUrlType;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkyDownloadObject implements Serializable {

    /**
     * -1 marks a numeric value the response did not supply. None of the numeric fields is read
     * from anywhere but the PlayerMetadatas entries.
     */
    public int idMovie = -1;
    private String metadataTitle = "";
    private String metadataSubitle = "";
    public String title = "";
    public String titleSerie = "";
    public List<StreamUrl> streamUrls = null;
    public int idSerie = -1;
    public int idSeason = -1;
    public int episodeNb = -1;
    public int seasonNb = -1;
    public int nextEpisodeId = -1;
    public boolean isEpisode = false;
    public String actors = "";
    public String director = "";
    public int duration = -1;
    public int year = -1;
    public int stars = -1;
    public String synopsis = "";
    public int age = -1;
    public StreamTags streamTags = null;
    public Environment environment = Environment.SKY_SHOW;
    public String preferredLng = "";
    public String preferredSubsLng = "";

    public SkyDownloadObject(String jsonText) throws JSONException {
        JSONObject json = new JSONObject(jsonText);

        // An absent, null or empty Streams array leaves streamUrls null rather than an empty list.
        if (json.has("Streams") && !json.isNull("Streams")) {
            JSONArray streamUrlsJson = json.getJSONArray("Streams");

            if (streamUrlsJson.length() > 0) {
                streamUrls = new ArrayList<>();
                for (int i = 0; i < streamUrlsJson.length(); i++) {
                    JSONObject streamUrlJson = streamUrlsJson.getJSONObject(i);
                    StreamUrl streamUrl = new StreamUrl();
                    // Each stream object must have an integer streamUrlType and a url string, or
                    // JSONException ends the whole constructor.
                    streamUrl.streamUrlType = StreamUrlType.from(streamUrlJson.getInt("streamUrlType"));
                    streamUrl.url = streamUrlJson.getString("url");
                    if (!streamUrlJson.isNull("license_url")) {
                        streamUrl.licenseUrl = streamUrlJson.getString("license_url");
                        // The expiration date is only looked at when license_url is present. A
                        // stream without a licence never gets a date, even if the key exists.
                        if (!streamUrlJson.isNull("licenseExpirationDate")) {
                            try {
                                String myDate = streamUrlJson.getString("licenseExpirationDate");
                                // The Z pattern letter expects a numeric offset without a colon,
                                // such as +0100. Any parse failure is swallowed, so
                                // licenseExpirationDate stays unset while the URL and licence are
                                // still kept.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                                streamUrl.licenseExpirationDate = sdf.parse(myDate);
                            } catch (Exception ex) {

                            }
                        }
                    }
                    streamUrls.add(streamUrl);
                }
            }
        }

        if (json.has("PlayerMetadatas") && !json.isNull("PlayerMetadatas")) {
            JSONArray metadatasJson = json.getJSONArray("PlayerMetadatas");
            if (metadatasJson.length() > 0) {
                for (int i = 0; i < metadatasJson.length(); i++) {
                    JSONObject metaData = metadatasJson.getJSONObject(i);

                    // Entries are dispatched on their Type string. Unknown types are ignored, and
                    // a repeated type overwrites the earlier value, so the last one wins. Value is
                    // always read as a string, even for numeric types.
                    switch (metaData.getString("Type")) {
                        case "ACTORS":
                            actors = metaData.getString("Value");
                            break;
                        case "AGE":
                            // Integer.parseInt throws NumberFormatException on a non-numeric
                            // Value. This is not a JSONException, so it escapes the constructor
                            // uncaught.
                            age = Integer.parseInt(metaData.getString("Value"));
                            break;
                        case "DIRECTORS":
                            director = metaData.getString("Value");
                            break;
                        case "DURATION":
                            duration = Integer.parseInt(metaData.getString("Value"));
                            break;
                        case "EPISODENUMBER":
                            episodeNb = Integer.parseInt(metaData.getString("Value"));
                            break;
                        case "ID":
                            idMovie = Integer.parseInt(metaData.getString("Value"));
                            break;
                        case "IDNEXTEPISODE":
                            nextEpisodeId = Integer.parseInt(metaData.getString("Value"));
                            break;
                        case "IDSEASON":
                            idSeason = Integer.parseInt(metaData.getString("Value"));
                            break;
                        // IDSERIE is the only entry that sets isEpisode, and that flag later
                        // decides how title and titleSerie are filled.
                        case "IDSERIE":
                            idSerie = Integer.parseInt(metaData.getString("Value"));
                            isEpisode = true;
                            break;
                        case "SEASONNUMBER":
                            seasonNb = Integer.parseInt(metaData.getString("Value"));
                            break;
                        case "STARS":
                            stars = Integer.parseInt(metaData.getString("Value"));
                            break;
                        case "SUBTITLE":
                            metadataSubitle = metaData.getString("Value");
                            break;
                        case "SUMMARY":
                            synopsis = metaData.getString("Value");
                            break;
                        case "TITLE":
                            metadataTitle = metaData.getString("Value");
                            break;
                        case "YEAR":
                            year = Integer.parseInt(metaData.getString("Value"));
                            break;
                    }
                }
            }
        }

        // As with Streams, an empty array leaves streamTags null. Each element must be an object.
        if (json.has("StreamTags") && !json.isNull("StreamTags")) {
            JSONArray streamTagsJson = json.getJSONArray("StreamTags");
            if (streamTagsJson.length() > 0) {
                streamTags = new StreamTags();
                for (int i = 0; i < streamTagsJson.length(); i++) {
                    JSONObject streamTagJson = streamTagsJson.getJSONObject(i);
                    streamTags.add(new StreamTag(streamTagJson));
                }
            }
        }

        // Without an Environment value, the field keeps its SKY_SHOW initial value.
        if (json.has("Environment") && !json.isNull("Environment")) {
            environment = Environment.from(json.getInt("Environment"));
        }

        if (json.has("PreferredLng") && !json.isNull("PreferredLng")) {
            preferredLng = json.getString("PreferredLng");
        }
        if (json.has("PreferredSubsLng") && !json.isNull("PreferredSubsLng")) {
            preferredSubsLng = json.getString("PreferredSubsLng");
        }

        // For an episode with TITLE "Show" and SUBTITLE "Pilot", title becomes "Pilot" and
        // titleSerie becomes "Show". For a non-episode, title is the TITLE value and titleSerie is
        // "".
        title = isEpisode ? metadataSubitle : metadataTitle;
        titleSerie = isEpisode ? metadataTitle : "";
    }
}
