/*
 * Checks how the JSON response classes turn server text into fields: SkyStreamObject for playback,
 * SkyDownloadObject for downloads, HollyStreamObject, and StreamTag with StreamTags for timed
 * markers. Each test writes a literal with single quotes, converts it through q, passes it to a
 * constructor, and compares groups of fields at once by wrapping expected and actual values in
 * lists. The tests cover a full success response, the defaults used when optional keys are null or
 * arrays are empty, the early stop on a non-success return code, and which missing keys or
 * malformed values make a constructor throw. Expected dates are built as fixed UTC instants by
 * utc, so the assertions do not depend on the machine's time zone.
 */
package com.quanora.services.http;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quanora.Utils.ContentType;
import com.quanora.Utils.Environment;
import com.quanora.Utils.PlayerTemplate;
import com.quanora.Utils.StreamTagType;
import com.quanora.Utils.StreamTags;
import com.quanora.Utils.StreamType;
import com.quanora.Utils.StreamUrl;
import com.quanora.Utils.StreamUrlType;

import java.time.Instant;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs on Robolectric, which gives Android framework classes working implementations on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseParsingTest {

    /** Lets the JSON literals below use single quotes. */
    private static String q(String json) {
        // Every single quote is replaced, including any inside values, so the literals must not
        // contain apostrophes in text; for example {'A':'b'} becomes {"A":"b"}.
        return json.replace('\'', '"');
    }

    /**
     * Builds the expected Date from an ISO-8601 instant with a Z suffix, so the expectation is one
     * fixed moment whatever the default time zone is.
     */
    private static Date utc(String isoInstant) {
        return new Date(Instant.parse(isoInstant).toEpochMilli());
    }

    /**
     * Three tags shared by the stream, download and tag tests: the first two overlap between 60
     * and 90, and nothing covers time 3100, the end of the last one.
     */
    private static final String TAGS = "[{'Code':'OPENING_CREDITS','Start':0,'End':90},"
            + "{'Code':'RECAP','Start':60,'End':120},{'Code':'END_CREDITS','Start':3000,'End':3100}]";

    @Test
    public void skyStreamSuccessParsesEverySection() throws JSONException {
        // The three streams cover the license date cases: main has a license_url and a date with
        // milliseconds, cast has no license_url, and d2go has a license_url but a date without
        // milliseconds.
        SkyStreamObject s = new SkyStreamObject(q("{'ReturnCode':{'Code':'SUCCESS'},"
                + "'ContentType':2,'PlayerTemplate':3,'Environment':5,'Cdn':'AKAMAI',"
                + "'Streams':[{'streamUrlType':0,'url':'https://m/main.mpd','license_url':'https://lic/1',"
                + "  'licenseExpirationDate':'2024-03-01T12:30:45.123+0100'},"
                + " {'streamUrlType':1,'url':'https://m/cast.mpd',"
                + "  'licenseExpirationDate':'2024-03-01T12:30:45.123+0100'},"
                + " {'streamUrlType':2,'url':'https://m/d2go.mpd','license_url':'https://lic/2',"
                + "  'licenseExpirationDate':'2024-03-01T12:30:45+0100'}],"
                + "'WatchTracking':{'CstId':42,'PreferredLng':'fr','PreferredSubsLng':'de'},"
                + "'YouboraParams':{'AccountCode':'acc','IsLive':true,'IsLiveNoSeek':false,"
                + "  'CustomDimensions':['SPORT','X']},"
                + "'SidePanUrls':[{'Type':'LIVE_SPORT','Url':'u/zap'},{'Type':'LIVE_STATS','Url':'u/stats'},"
                + " {'Type':'EPISODES','Url':'u/old'},{'Type':'EPISODES','Url':'u/eps'},{'Type':'OTHER','Url':'u/x'}],"
                + "'StreamTags':" + TAGS + ","
                + "'PlayerMetadatas':[{'Type':'TITLE','Value':'Match'},{'Type':'SUBTITLE','Value':'Final'},"
                + " {'Type':'IMAGE','Value':'img.jpg'},{'Type':'ENDOFRIGHTSDATE','Value':'until May'},"
                + " {'Type':'X','Value':'y'}],"
                + "'NextStream':{'Id':9,'Url':'tok123','ContentType':7,'WithCreateCommand':true},"
                + "'UserPreferences':{'SubtitlesColor':'yellow','SubtitlesSize':'l'}}"));

        // ContentType 2 maps to MOVIE, PlayerTemplate 3 to Live and Environment 5 to SKY, so this
        // assertion pins the number-to-enum mapping.
        assertEquals(asList("SUCCESS", ContentType.MOVIE, PlayerTemplate.Live, Environment.SKY, "AKAMAI"),
                asList(s.returnCode, s.contentType, s.playerTemplate, s.environment, s.cdn));
        // A Live template cannot be paused; in the next test template 1 can.
        assertFalse(s.CanBePaused());

        assertEquals(3, s.streamUrls.size());
        StreamUrl main = s.getMainStream();
        assertEquals(asList("https://m/main.mpd", "https://lic/1"), asList(main.url, main.licenseUrl));
        // 12:30:45.123 at +0100 is 11:30:45.123 UTC, so the offset in the string is applied rather
        // than ignored.
        assertEquals(utc("2024-03-01T11:30:45.123Z"), main.licenseExpirationDate);
        StreamUrl cast = s.getCastStream();
        assertEquals(asList(StreamUrlType.CAST, "https://m/cast.mpd"), asList(cast.streamUrlType, cast.url));
        assertNull(cast.licenseUrl);
        assertNull("no license_url: the date is not read", cast.licenseExpirationDate);
        StreamUrl d2go = s.streamUrls.get(2);
        assertEquals(asList(StreamUrlType.D2GO, "https://lic/2"), asList(d2go.streamUrlType, d2go.licenseUrl));
        assertNull("date without millis does not match the pattern", d2go.licenseExpirationDate);

        // watchTracking keeps the section as raw JSON text, so it is parsed again here to read
        // CstId; GetCstIdAsString returns the same number as a string.
        assertEquals(42, new JSONObject(s.watchTracking).getInt("CstId"));
        assertEquals("42", s.GetCstIdAsString());
        // The preferred languages of a stream come from inside WatchTracking, not from the top
        // level.
        assertEquals(asList("fr", "de"), asList(s.preferredLng, s.preferredSubsLng));
        assertEquals("acc", s.youboraParams.AccountCode);
        // Of the two custom dimensions only SPORT is kept, so an unknown value such as X is
        // dropped rather than stored as text.
        assertEquals(Collections.singletonList("SPORT"), s.youboraParams.CustomDimensions);

        // Side panel URLs are chosen by Type: the OTHER entry leaves no trace, and the second
        // EPISODES entry overwrites the first.
        assertEquals("last EPISODES entry wins", asList("u/zap", "u/stats", "u/eps"),
                asList(s.zappingPanelUrl, s.statsUrl, s.episodesPanelUrl));

        assertEquals(3, s.streamTags.size());
        assertEquals(StreamTagType.RECAP, s.streamTags.get(1).GetType());
        // Only the four known metadata types fill the typed fields checked next; the X entry
        // survives only in the raw text.
        assertEquals("raw text keeps every entry", 5, new JSONArray(s.playerMetadatas).length());
        assertEquals(asList("Match", "Final", "img.jpg", "until May"),
                asList(s.streamTitle, s.streamSubtitle, s.imageUrl, s.endOfRightsText));

        // ContentType 7 inside NextStream maps to VIDEO, using the same mapping as the top level.
        assertEquals(asList(9, "tok123", ContentType.VIDEO, true), asList(s.nextStream.id, s.nextStream.url,
                s.nextStream.contentType, s.nextStream.withCreateCommand));
        // The subtitle style comes from UserPreferences; the next test shows the defaults used
        // when it is absent.
        assertEquals(asList("yellow", "l"), asList(s.preferredSubsColor, s.preferredSubsSize));
    }

    @Test
    public void skyStreamSuccessWithoutOptionalSectionsKeepsDefaults() throws JSONException {
        // CstId and the optional sections are given as JSON null, which checks that null is read
        // as absent and does not throw.
        SkyStreamObject s = new SkyStreamObject(q("{'ReturnCode':{'Code':'SUCCESS'},"
                + "'ContentType':1,'PlayerTemplate':1,'Environment':2,'Cdn':'ZATTOOEU',"
                + "'Streams':[],'StreamTags':[],'WatchTracking':{'CstId':null},"
                + "'YouboraParams':null,'SidePanUrls':null,'NextStream':null}"));

        // ContentType 1 maps to SPORT and Environment 2 to SKY_SPORT.
        assertEquals(asList(ContentType.SPORT, Environment.SKY_SPORT), asList(s.contentType, s.environment));
        assertTrue(s.CanBePaused());
        assertNull("empty Streams gives null", s.streamUrls);
        assertNull("empty StreamTags gives null", s.streamTags);
        // A null CstId reads as 0.
        assertEquals("0", s.GetCstIdAsString());
        assertNull(s.youboraParams);
        assertNull(s.nextStream);
        // Absent text values default to the empty string, never to null.
        assertEquals(asList("", "", "", "", ""),
                asList(s.preferredLng, s.zappingPanelUrl, s.statsUrl, s.episodesPanelUrl, s.streamTitle));
        // Without UserPreferences the subtitle style falls back to white and m.
        assertEquals(asList("white", "m"), asList(s.preferredSubsColor, s.preferredSubsSize));

        // streamUrls is null at this point, so setMainStreamUrl has to supply a main stream itself
        // for getCastStream to find it.
        s.setMainStreamUrl("https://m/set.mpd", "");
        assertEquals("without CAST, cast falls back to MAIN", "https://m/set.mpd", s.getCastStream().url);
    }

    @Test
    public void skyStreamNonSuccessStopsParsingAndMissingRequiredKeysThrow() throws JSONException {
        // The streams in this response are valid, but the non-success code stops parsing right
        // after the return code: json still holds the whole input, cdn keeps its empty default,
        // and contentType and streamUrls stay null.
        String failed = q("{'ReturnCode':{'Code':'NOT_ALLOWED'},'Cdn':'AKAMAI',"
                + "'Streams':[{'streamUrlType':0,'url':'https://m/main.mpd'}]}");
        SkyStreamObject s = new SkyStreamObject(failed);
        assertEquals(asList("NOT_ALLOWED", failed, ""), asList(s.returnCode, s.json, s.cdn));
        assertNull(s.contentType);
        assertNull(s.streamUrls);

        // A ReturnCode without Code throws, so Code is required before the success check. A
        // success response carrying only the three enum codes also throws, so at least one of the
        // later sections is mandatory on success.
        assertThrows(JSONException.class, () -> new SkyStreamObject(q("{'ReturnCode':{}}")));
        assertThrows(JSONException.class, () -> new SkyStreamObject(q(
                "{'ReturnCode':{'Code':'SUCCESS'},'ContentType':1,'PlayerTemplate':1,'Environment':1}")));
    }

    @Test
    public void skyDownloadEpisodeTakesItsTitleFromSubtitle() throws JSONException {
        // IDSERIE makes this an episode, so TITLE is taken as the series name and SUBTITLE as the
        // episode title.
        SkyDownloadObject d = new SkyDownloadObject(q("{"
                + "'Streams':[{'streamUrlType':2,'url':'https://m/d2go.mpd','license_url':'https://lic/d',"
                + "  'licenseExpirationDate':'2024-03-01T12:30:45+0100'}],"
                + "'PlayerMetadatas':[{'Type':'TITLE','Value':'Series'},{'Type':'SUBTITLE','Value':'Pilot'},"
                + " {'Type':'ID','Value':'101'},{'Type':'IDSEASON','Value':'20'},{'Type':'SEASONNUMBER','Value':'2'},"
                + " {'Type':'EPISODENUMBER','Value':'1'},{'Type':'IDNEXTEPISODE','Value':'102'},"
                + " {'Type':'ACTORS','Value':'A, B'},{'Type':'DIRECTORS','Value':'C'},{'Type':'DURATION','Value':'45'},"
                + " {'Type':'YEAR','Value':'2020'},{'Type':'STARS','Value':'4'},{'Type':'AGE','Value':'12'},"
                + " {'Type':'SUMMARY','Value':'Plot'},{'Type':'IDSERIE','Value':'7'}],"
                + "'StreamTags':" + TAGS + ",'Environment':3,'PreferredLng':'it','PreferredSubsLng':'fr'}"));

        assertTrue("IDSERIE, even listed last, makes an episode", d.isEpisode);
        // For an episode, title holds the SUBTITLE value and titleSerie holds the TITLE value.
        assertEquals(asList("Pilot", "Series"), asList(d.title, d.titleSerie));
        // idMovie, idSerie, idSeason, seasonNb, episodeNb, nextEpisodeId, duration, year, stars, age
        assertArrayEquals(new int[] {101, 7, 20, 2, 1, 102, 45, 2020, 4, 12}, new int[] {d.idMovie, d.idSerie,
                d.idSeason, d.seasonNb, d.episodeNb, d.nextEpisodeId, d.duration, d.year, d.stars, d.age});
        assertEquals(asList("A, B", "C", "Plot"), asList(d.actors, d.director, d.synopsis));

        StreamUrl u = d.streamUrls.get(0);
        assertEquals(asList(StreamUrlType.D2GO, "https://lic/d"), asList(u.streamUrlType, u.licenseUrl));
        // The download pattern expects no milliseconds, the reverse of the stream parser: 12:30:45
        // at +0100 is read as 11:30:45 UTC.
        assertEquals(utc("2024-03-01T11:30:45Z"), u.licenseExpirationDate);
        assertEquals(StreamTagType.END_CREDITS, d.streamTags.get(2).GetType());
        // Environment 3 maps to SKY_STORE.
        assertEquals(Environment.SKY_STORE, d.environment);
        // Download objects read the preferred languages from the top level, unlike
        // SkyStreamObject, which reads them from WatchTracking.
        assertEquals(asList("it", "fr"), asList(d.preferredLng, d.preferredSubsLng));
    }

    @Test
    public void skyDownloadMovieKeepsDefaultsAndRejectsNonNumericValues() throws JSONException {
        SkyDownloadObject d = new SkyDownloadObject(q("{"
                + "'Streams':[{'streamUrlType':0,'url':'https://m/a.mpd',"
                + "  'licenseExpirationDate':'2024-03-01T12:30:45+0100'},"
                + " {'streamUrlType':0,'url':'https://m/b.mpd','license_url':'https://lic/b',"
                + "  'licenseExpirationDate':'2024-03-01T12:30:45.123+0100'}],"
                + "'PlayerMetadatas':[{'Type':'TITLE','Value':'Movie'},{'Type':'SUBTITLE','Value':'Tagline'},"
                + " {'Type':'ID','Value':'5'}],'StreamTags':[],'Environment':null}"));

        // Without IDSERIE this is a movie: title keeps TITLE, SUBTITLE is not used for it, and
        // titleSerie stays empty.
        assertFalse(d.isEpisode);
        assertEquals(asList("Movie", ""), asList(d.title, d.titleSerie));
        // Numeric metadata that is not present keeps -1, while ID 5 is read from its string value.
        assertArrayEquals(new int[] {5, -1, -1}, new int[] {d.idMovie, d.idSerie, d.age});
        assertNull(d.streamTags);
        // A null Environment falls back to SKY_SHOW.
        assertEquals(Environment.SKY_SHOW, d.environment);
        assertNull(d.streamUrls.get(0).licenseUrl);
        assertNull("no license_url: the date is not read", d.streamUrls.get(0).licenseExpirationDate);
        assertEquals("https://lic/b", d.streamUrls.get(1).licenseUrl);
        // The second stream's date has milliseconds, so it fails the download pattern and stays
        // null even though a license_url is present.
        assertNull("millis do not match the download pattern", d.streamUrls.get(1).licenseExpirationDate);

        // An empty object still parses; with no Streams key, streamUrls is null.
        assertNull(new SkyDownloadObject("{}").streamUrls);
        // Metadata numbers are parsed strictly, so '45 min' throws NumberFormatException out of
        // the constructor instead of leaving the default.
        assertThrows(NumberFormatException.class, () -> new SkyDownloadObject(
                q("{'PlayerMetadatas':[{'Type':'DURATION','Value':'45 min'}]}")));
    }

    @Test
    public void streamTagsLookUpByTimeAndTypeAndRoundTripThroughJson() throws JSONException {
        // The tags are built one by one from TAGS, so the lookups below run on the same three
        // intervals the parser tests use.
        JSONArray source = new JSONArray(q(TAGS));
        StreamTags tags = new StreamTags();
        for (int i = 0; i < source.length(); i++) {
            tags.add(new StreamTag(source.getJSONObject(i)));
        }

        // Time 75 lies inside both OPENING_CREDITS (0 to 90) and RECAP (60 to 120); the tag that
        // comes first in the list is returned.
        assertEquals(StreamTagType.OPENING_CREDITS, tags.getStreamTagAtTime(75).GetType());
        assertEquals("end bound is exclusive", StreamTagType.RECAP, tags.getStreamTagAtTime(90).GetType());
        assertNull("start bound is exclusive", tags.getStreamTagAtTime(0));
        assertNull("no tag covers it", tags.getStreamTagAtTime(3100));
        // The lookup by type returns the stored instance itself, which assertSame checks.
        assertSame(tags.get(2), tags.getStreamTag(StreamTagType.END_CREDITS));
        assertNull(tags.getStreamTag(StreamTagType.SPLASH_HOLLY));

        // ToJson writes the type under Type. Parsing its text again with StreamTag must give back
        // the same type and bounds, which ties the writer and the reader together.
        JSONArray json = tags.ToJson();
        assertEquals(3, json.length());
        assertEquals("END_CREDITS", json.getJSONObject(2).getString("Type"));
        StreamTag back = new StreamTag(new JSONArray(json.toString()).getJSONObject(2));
        assertEquals(asList(StreamTagType.END_CREDITS, 3000L, 3100L),
                asList(back.GetType(), back.GetStart(), back.GetEnd()));

        // 5000000000 is above the int maximum of 2147483647, so Start and End must be read and
        // kept as long.
        StreamTag big = new StreamTag(new JSONObject(q("{'Code':'RECAP','Start':5000000000,'End':5000000100}")));
        assertEquals(5000000000L, big.GetStart());
        // An unknown Code is rejected with IllegalArgumentException rather than mapped to a
        // default type.
        assertThrows(IllegalArgumentException.class,
                () -> new StreamTag(new JSONObject(q("{'Code':'INTRO','Start':0,'End':1}"))));
    }

    @Test
    public void hollyStreamReadsOptionalKeysWhenPresent() throws JSONException {
        // Every optional key is present here, each with a value that differs from its default.
        HollyStreamObject h = new HollyStreamObject(q("{'Url':'https://h/s.m3u8','ReturnCode':{'Code':'OK'},"
                + "'Download':{'Id':5},'LicenseUrl':'https://h/lic','CoverUrl':'c.jpg','CstId':3,'Title':'T',"
                + "'IsReplay':true,'MonitoringInfo':'mon','PlayerTemplate':5,'UrlStats':'u/stats',"
                + "'Metadatas':{'Movie':{'Id':1}},'NextUrlToken':'next',"
                + "'StreamTags':[{'Code':'SPLASH_HOLLY','Start':0,'End':5}],"
                + "'Cdn':'AKAMAI','UrlEpisodes':'u/eps','UrlZap':'u/zap','NextEpisodeId':77,"
                + "'PreferredLng':'en','PreferredSubsLng':'fr'}"));

        assertEquals(asList("https://h/s.m3u8", "OK", "https://h/lic", "c.jpg", "T", "mon", "u/stats", "next",
                        "AKAMAI", "u/eps", "u/zap", "en", "fr"),
                asList(h.GetUrl(), h.GetReturnCode(), h.GetLicenseUrl(), h.GetCoverUrl(), h.GetTitle(),
                        h.GetMonitoringInfo(), h.GetStatsUrl(), h.GetNextUrlToken(), h.GetCdn(),
                        h.GetEpisodesPanelUrl(), h.GetZappingPanelUrl(), h.GetPreferredLng(), h.GetPreferredSubsLng()));
        // Download is returned as raw JSON text, so it is parsed again to read Id.
        assertEquals("Download is kept as JSON text", 5, new JSONObject(h.GetDownloadObject()).getInt("Id"));
        assertArrayEquals(new int[] {3, 77}, new int[] {h.GetCstId(), h.GetNextEpisodeId()});
        assertTrue(h.GetIsReplay());
        // IsReplay true with PlayerTemplate 5 gives LIVE_START_OVER_STREAM; the next test shows
        // that false with template 1 gives VOD.
        assertEquals(StreamType.LIVE_START_OVER_STREAM, h.GetStreamType());
        assertNotNull(h.GetMetadatas());
        // 2 lies strictly inside the tag's 0 to 5 range.
        assertEquals(StreamTagType.SPLASH_HOLLY, h.GetStreamTags().getStreamTagAtTime(2).GetType());
    }

    @Test
    public void hollyStreamFallsBackToDefaultsAndRequiresItsMandatoryKeys() throws JSONException {
        // These keys alone still make the constructor throw, as the last assertion shows, so at
        // least one of the keys added in the first object is also mandatory, even when its value
        // is null.
        String required = "'Url':'u','ReturnCode':{'Code':'OK'},'CoverUrl':'c','CstId':1,"
                + "'IsReplay':false,'MonitoringInfo':'m','PlayerTemplate':1";
        HollyStreamObject h = new HollyStreamObject(q("{" + required + ",'Title':'T','Download':null,"
                + "'LicenseUrl':null,'UrlStats':null,'Metadatas':{'Movie':null},'StreamTags':[],'UrlZap':null}"));

        assertNull(h.GetDownloadObject());
        assertNull(h.GetLicenseUrl());
        assertEquals(StreamType.VOD, h.GetStreamType());
        // Metadatas whose Movie is null gives null metadatas rather than an empty object.
        assertNull(h.GetMetadatas());
        assertNull("empty StreamTags array gives null", h.GetStreamTags());
        // Without a Cdn key a fixed default is used, while SkyStreamObject leaves cdn empty.
        assertEquals("ZATTOOEU", h.GetCdn());
        // A missing NextEpisodeId reads as 0.
        assertEquals(0, h.GetNextEpisodeId());
        assertEquals(asList("", "", "", "", "", ""), asList(h.GetStatsUrl(), h.GetNextUrlToken(),
                h.GetEpisodesPanelUrl(), h.GetZappingPanelUrl(), h.GetPreferredLng(), h.GetPreferredSubsLng()));

        assertThrows(JSONException.class, () -> new HollyStreamObject(q("{" + required + "}")));
    }
}
