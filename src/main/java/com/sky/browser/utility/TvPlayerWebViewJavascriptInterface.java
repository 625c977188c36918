/*
 * Exposes playback controls to JavaScript running in a WebView through @JavascriptInterface
 * methods. start fills the one SkyStreamObject that the instance keeps and hands it to
 * TvActivity.startSkyPlayer. setYouboraParams writes into that same object, so parameters set
 * before start go out with the stream. The remaining calls forward to the bitmovinPlayer of the
 * SkyPlayer read from the activity at construction, and track lists go back to the page as Gson
 * JSON strings.
 */
package com.sky.browser.utility;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.quanora.Utils.YouboraParams;
import com.quanora.services.http.SkyStreamObject;
import com.sky.browser.activities.TvActivity;
import com.sky.player.SkyPlayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TvPlayerWebViewJavascriptInterface {

    private TvActivity tvActivity;
    /**
     * Captured once in the constructor; if the activity later assigns a different skyPlayer, this
     * field still points at the old one.
     */
    private SkyPlayer skyPlayer;
    /**
     * Reused across start calls, so values such as youboraParams persist from one stream to the
     * next.
     */
    private SkyStreamObject streamObject;

    public TvPlayerWebViewJavascriptInterface(TvActivity tvActivity) {
        this.tvActivity = tvActivity;
        this.skyPlayer = tvActivity.skyPlayer;
        streamObject = new SkyStreamObject();
    }

    @JavascriptInterface
    public void start(String url, String licenseUrl){
        Log.i("myLog", "TvPlayerWebViewJavascriptInterface - start url=" + url + " licenseUrl="+licenseUrl);

        // A null or empty url gives an ERROR return code, yet the object is still passed to
        // startSkyPlayer, and streamUrls from an earlier call is left as it was in that case.
        if (url != null && !url.equals("")) {
            streamObject.returnCode = "SUCCESS";
            // A fresh list drops the previous stream's URLs before the new main URL is added.
            streamObject.streamUrls = new ArrayList<>();
            streamObject.setMainStreamUrl(url, licenseUrl);
        } else {
            streamObject.returnCode = "ERROR";
        }
        tvActivity.startSkyPlayer(streamObject);
    }

    @JavascriptInterface
    public void play(){
        skyPlayer.bitmovinPlayer.play();
    }
    @JavascriptInterface
    public void pause() { skyPlayer.bitmovinPlayer.pause(); }
    @JavascriptInterface
    public void stop(){
        tvActivity.hidePlayer();
        skyPlayer.bitmovinPlayer.unload();
    }
    @JavascriptInterface
    public double getMaxTimeShift(){
        return skyPlayer.bitmovinPlayer.getMaxTimeShift();
    }
    @JavascriptInterface
    public void timeShift(double time){
        skyPlayer.bitmovinPlayer.timeShift(time);
    }
    @JavascriptInterface
    public void seek(double time){
        skyPlayer.bitmovinPlayer.seek(time);
    }
    @JavascriptInterface
    public double getCurrentTime(){
        return skyPlayer.bitmovinPlayer.getCurrentTime();
    }
    @JavascriptInterface
    public double getDuration(){
        return skyPlayer.bitmovinPlayer.getDuration();
    }
    @JavascriptInterface
    public String getAudios(){
        // JavaScript bridge methods can return only primitives and strings, so the track list is
        // serialized to JSON with Gson.
        return new Gson().toJson(skyPlayer.bitmovinPlayer.getAvailableAudio());
    }
    @JavascriptInterface
    public String getAudio(){
        return new Gson().toJson(skyPlayer.bitmovinPlayer.getAudio());
    }
    @JavascriptInterface
    public void setAudio(String language){
        skyPlayer.bitmovinPlayer.setAudio(language);
    }
    @JavascriptInterface
    public String getSubtitles(){
        return new Gson().toJson(skyPlayer.bitmovinPlayer.getAvailableSubtitles());
    }
    @JavascriptInterface
    public String getSubtitle(){
        return new Gson().toJson(skyPlayer.bitmovinPlayer.getSubtitle());
    }
    @JavascriptInterface
    public void setSubtitle(String language){
        skyPlayer.bitmovinPlayer.setSubtitle(language);
    }
    @JavascriptInterface
    public void setSize(int size){
        tvActivity.resizePlayer(size);
    }

    @JavascriptInterface
    public int getStatus(){
        // Returns 2 only when the player is not paused and is stalled; paused, playing and every
        // other state return 1.
        int status = 1;
        if (skyPlayer.bitmovinPlayer.isPaused()) {
            status = 1;
        } else {
            if (skyPlayer.bitmovinPlayer.isStalled()) {
                status = 2;
            } else if (skyPlayer.bitmovinPlayer.isPlaying()) {

            }
        }
        return status;
    }

    @JavascriptInterface
    public void setYouboraParams(String youboraParams){
        Log.i("myLog", "initYoubora youboraParams="+youboraParams);

        // Malformed JSON is logged and leaves any earlier youboraParams on streamObject in place.
        try {
            JSONObject jsonYoubora = new JSONObject(youboraParams);
            streamObject.youboraParams = new YouboraParams(jsonYoubora);
        } catch (JSONException e) {
            Log.e("myLog",e.getLocalizedMessage());
        }
    }

    @JavascriptInterface
    public void log(String message) {
        Log.i("myLog", "TvPlayerWebViewJavascriptInterface - log : "+message);
    }

}
