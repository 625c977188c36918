/*
 * A Sky-branded mobile browser activity built on the base browser activity. It routes deep-link
 * token types to the stream player, to the in-app review, to downloads or to home pages per
 * environment. A download runs in this order: initD2Go applies a cap of 20, SkyService returns a
 * download object, askIfContinueD2GoOutOfWifi may ask about mobile data, and then D2GoManager gets
 * the item or the web view drops it. getSkyUrl fetches stream data and either builds the player or
 * reports an error. The partner code, set first in onCreate, is sent with both requests and
 * chooses what getHomeUrl puts into the home URL.
 */
package com.sky.browser.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.quanora.Utils.ContentType;
import com.quanora.Utils.Environment;
import com.quanora.Utils.UrlHelper;
import com.quanora.Utils.Utils;
import com.quanora.browser.interfaces.OnNoDeepLinkListener;
import com.quanora.browser.utility.Util;
import com.quanora.services.http.SkyDownloadObject;
import com.quanora.services.http.SkyService;
import com.quanora.services.http.SkyStreamObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sky.browser.R;
import com.sky.d2Go.MainActivity;
import com.sky.d2Go.utility.D2GoListMetadatasListener;
import com.sky.d2Go.utility.D2GoManager;
import com.sky.d2Go.utility.D2GoMetadata;

import org.json.JSONException;

/**
 * Sky subclass of the base browser activity. It is registered as a D2Go metadata listener type,
 * but onListChanged does nothing, and onDestroy unregisters it.
 */
public class MobileActivity extends com.quanora.browser.activities.MobileActivity implements D2GoListMetadatasListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so the value is in place for the whole creation;
        // getHomeUrl and both SkyService requests read it.
        partnerCode = "SKY";
        super.onCreate(savedInstanceState);

        // Keeps the display on for as long as this activity's window is visible, for example
        // during long downloads or playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    public void onResume() {
        // If playback was flagged when the activity left the foreground, the web view is told the
        // player stopped before the base resume runs.
        if (isPlaying)
            webView.playerHasStopped();

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the same singleton, fetched with the application context, so the
        // manager drops its reference to this activity.
        D2GoManager.getInstance(getApplicationContext()).RemoveListMetadatasListener(this);
        super.onDestroy();
    }

    /* Deeplinks */

    @Override
    protected void initDeepLink(OnNoDeepLinkListener onNoDeepLinkListener) {

        // With no token type there is no deep link, and onNoDeepLinkListener is not called either.
        if (tokenType == null)
            return;

        switch (tokenType) {
            case "player":
            case "player-channel":
            case "player-event":
            case "launchstream":
                // Only "player-channel" asks for the stream by channel id, not by in-app token.
                boolean isInApp = !tokenType.equals("player-channel");
                // For example, "player-channel" gives isInApp false and "launchstream" gives true;
                // the URL is never requested encrypted here.
                getSkyUrl(token, false, isInApp);
                break;
            case "player-url":
                // The token carries an encoded stream URL, so the player is built locally without
                // calling SkyService.
                String url = Util.decodeUrl(token);
                // Only a params list of exactly three elements yields a license URL, decoded from
                // params.get(1); every other size gives an empty string.
                String licenseUrl = (params.size() <= 1 || params.size() == 2 || params.size() != 3) ? "" : Util.decodeUrl(params.get(1));
                SkyStreamObject skyStreamObject = new SkyStreamObject();
                skyStreamObject.setMainStreamUrl(url, licenseUrl);
                // No service response exists on this path, so the success code is set by hand; the
                // stream is never treated as sport.
                skyStreamObject.returnCode = "SUCCESS";
                buildSkyPlayer(skyStreamObject, false);
                break;
            case "app-rating":
                launchAppRating();
                break;
            case "download":
                // params.get(1) must be a decimal integer; a link without one is ignored.
                int idMovie;
                try {
                    idMovie = Integer.parseInt(params.get(1));
                } catch (IndexOutOfBoundsException | NumberFormatException e) {
                    Log.e("myLog", "download link without a title id: " + params);
                    break;
                }
                // The token is the media id; a token of "0" makes initD2Go cancel instead of
                // download.
                initD2Go(token, idMovie);
                break;
            case "view":
                // Only the "download" view is handled; any other token here is ignored without
                // falling back to the base class.
                if (token.equals("download"))
                    goToD2GoView();
                break;
            case "link":
                Environment environment = Environment.SKY;
                switch (params.get(0)) {
                    case "home":
                    case "home-store":
                    case "home-sport":
                    case "home-show":
                        // Maps the home variant to its environment, e.g. "home-show" gives
                        // SKY_SHOW; "home" keeps SKY.
                        switch (params.get(0)) {
                            case "home-sport":
                                environment = Environment.SKY_SPORT;
                                break;
                            case "home-show":
                                environment = Environment.SKY_SHOW;
                                break;
                            case "home-store":
                                environment = Environment.SKY_STORE;
                                break;
                            case "home":
                            default:
                                environment = Environment.SKY;
                                break;
                        }
                        break;
                    case "url":
                    case "contact":
                        // Cleared so the home navigation below is skipped after the base class
                        // handles the URL or the contact page.
                        environment = null;
                        super.initDeepLink(onNoDeepLinkListener);
                        break;
                    default:
                        break;
                }

                // Any other first param starting with "home", e.g. "homepage", falls to the
                // default branch with environment still SKY and so also goes to the SKY home. The
                // chosen environment is stored before navigating, so later home loads use it.
                if (params.get(0).startsWith("home") && environment != null) {
                    Utils.setEnvironment(MobileActivity.this, environment);
                    goBackHome(environment);
                }
                break;
            default:
                // Token types not listed above are left to the base implementation.
                super.initDeepLink(onNoDeepLinkListener);
                break;
        }
    }

    private void launchAppRating() {
        // Kept in a local because inside the anonymous listener "this" is the listener, not the
        // activity.
        final MobileActivity activity = this;
        final ReviewManager manager = ReviewManagerFactory.create(MobileActivity.this);
        // Both the request and the launch are asynchronous; the result is only logged, and nothing
        // is shown to the user on failure.
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                try {
                    if (task.isSuccessful()) {
                        // We can get the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // The review flow has finished.
                                Log.i("myLog", "review complete");
                            }
                        });
                    } else {
                        // Requesting the review flow failed.
                        Log.e("myLog", "review not complete 1");
                    }
                } catch (Exception e) {
                    Log.e("myLog", "review not complete 2");
                }
            }
        });
    }

    private void initD2Go(final String MediaId, final int idMovie) {
        // "0" means cancel: the web view entry for idMovie is deleted and no request is made.
        if (MediaId.equals("0")) {
            stopD2Go(idMovie);
        } else {
            D2GoManager Instance = D2GoManager.getInstance(this);
            int nbDownloadingItems = Instance.GetNbOfDownloadingItems();
            Log.i("myLog", "nbDownloadingItems=" + nbDownloadingItems);
            // The cap counts the new item: with 20 already downloading, 21 > 20 is refused and the
            // web view entry removed; with 19, 20 passes.
            if (nbDownloadingItems + 1 > 20) {
                showError(String.format(getResources().getString(R.string.max_download_message), "20"));
                webView.deleteD2Go(idMovie);
            } else {

                AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                        // Bytes are decoded with the platform default charset before JSON parsing.
                        String response = new String(responseBody);
                        try {
                            SkyDownloadObject skyDownloadObject = new SkyDownloadObject(response);
                            // A parsed object without stream URLs gives the download error; a body
                            // that fails to parse gives the network error instead.
                            if (isDownloadable(skyDownloadObject)) {
                                askIfContinueD2GoOutOfWifi(skyDownloadObject);
                            } else {
                                showError(getResources().getString(com.quanora.browser.R.string.error_download));
                            }
                        } catch (JSONException e) {
                            showError(getResources().getString(com.quanora.browser.R.string.error_network));
                            Log.e("myLog", "JSONException : " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                        showError(getResources().getString(com.quanora.browser.R.string.error_network));
                    }
                };

                // The request carries the device UUID, partner code, app language and an
                // unencrypted-URL flag; the handler above gets the result.
                SkyService.GetDownloadUri(this, MediaId, Utils.getUUID(this), partnerCode, false, Util.getApplicationLanguage(this), responseHandler);
            }
        }
    }

    private void askIfContinueD2GoOutOfWifi(final SkyDownloadObject skyDownloadObject) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The layout holds the "don't show again" checkbox read by both buttons.
        final View layout = inflater.inflate(com.quanora.browser.R.layout.checkbox, null);
        SharedPreferences settings = getSharedPreferences("no_wifi",
                Context.MODE_PRIVATE);

        // Defaults to "NOT checked" when nothing was ever stored, so the first download off Wi-Fi
        // asks.
        String skipMessage = settings.getString("skipMessageDownload", "NOT checked");
        final CheckBox dontShowAgain = layout.findViewById(com.quanora.browser.R.id.skip);
        dialog.setView(layout);
        dialog.setTitle(com.quanora.browser.R.string.warning);
        dialog.setMessage(com.quanora.browser.R.string.not_on_wifi_message);
        dialog.setPositiveButton(com.quanora.browser.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String checkBoxResult = "NOT checked";

                // Both buttons store the checkbox state, so a checked box on "No" still stops
                // future prompts and later downloads start without asking.
                if (dontShowAgain.isChecked())
                    checkBoxResult = "checked";

                SharedPreferences settings = getSharedPreferences("no_wifi",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("skipMessageDownload", checkBoxResult);
                editor.apply();
                startD2Go(skyDownloadObject);
            }
        });
        dialog.setNegativeButton(com.quanora.browser.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String checkBoxResult = "NOT checked";

                if (dontShowAgain.isChecked())
                    checkBoxResult = "checked";

                SharedPreferences settings = getSharedPreferences("no_wifi",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("skipMessageDownload", checkBoxResult);
                editor.apply();
                // Declining only removes the entry from the web view; nothing was added to
                // D2GoManager yet.
                stopD2Go(skyDownloadObject.idMovie);
            }
        });

        // The prompt is skipped when the user opted out, when the device is on Wi-Fi, or when the
        // activity is finishing and can no longer show a dialog; in each case the download starts
        // directly.
        if (skipMessage.equals("checked") || Utils.hasWifiInternetConnexion() || isFinishing())
            startD2Go(skyDownloadObject);
        else {
            dialog.show();
        }
    }

    private boolean isDownloadable(SkyDownloadObject skyDownloadObject) {
        // Null or empty stream URL lists both count as not downloadable.
        return !(skyDownloadObject.streamUrls == null || skyDownloadObject.streamUrls.isEmpty());
    }

    private void startD2Go(SkyDownloadObject skyDownloadObject) {
        Log.i("myLog", "StartD2Go " + skyDownloadObject.idMovie);
        D2GoManager Instance = D2GoManager.getInstance(this);
        // Hands the item to the D2GoManager singleton, which owns it from here.
        Instance.addItem(skyDownloadObject);
    }

    private void stopD2Go(int idMovie) {
        // Only the web view entry is removed; D2GoManager is not called here.
        webView.deleteD2Go(idMovie);
    }

    /* Download */

    @Override
    public void onListChanged(D2GoMetadata metadata) {

    }


    @Override
    public void openLibrary() {
        // Opens the D2Go download screen.
        goToD2GoView();
    }

    private void goToD2GoView() {
        // SINGLE_TOP plus CLEAR_TOP reuse an existing MainActivity on the back stack instead of
        // stacking a new one; the app language is passed as the "Language" extra.
        Intent D2GoView = new Intent(this, MainActivity.class).putExtra("Language", Util.getApplicationLanguage(this));
        D2GoView.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        D2GoView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(D2GoView, REQUEST_PLAYER_CODE);
    }

    /* Player */

    protected void getSkyUrl(final String paramValue, boolean encryptUrl, boolean isInApp) {

        // Sport handling needs both the SKY_SPORT environment and the SPORT content type. Any
        // non-SUCCESS return code is shown in the error, and every failure path first tells the
        // web view the player stopped.
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    SkyStreamObject skyStreamObject = new SkyStreamObject(response);
                    if (skyStreamObject.returnCode.equals("SUCCESS")) {
                        boolean isSport = skyStreamObject.environment == Environment.SKY_SPORT && skyStreamObject.contentType == ContentType.SPORT;
                        buildSkyPlayer(skyStreamObject, isSport);
                    } else {
                        webView.playerHasStopped();
                        showError(String.format(getResources().getString(com.quanora.browser.R.string.error_webservice), skyStreamObject.returnCode));
                    }
                } catch (JSONException e) {
                    webView.playerHasStopped();
                    showError(getResources().getString(com.quanora.browser.R.string.error_network));
                    Log.e("myLog", "JSONException : " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                webView.playerHasStopped();
                showError(getResources().getString(com.quanora.browser.R.string.error_network));
            }
        };

        SkyService.GetStreamUri(this, paramValue, Utils.getUUID(this), partnerCode, encryptUrl, isInApp, Util.getApplicationLanguage(this), responseHandler);
    }

    /* WebView */

    @Override
    protected boolean openNextUrlInNewIntent(String url, WebView webView) {
        // Returns true whatever the base call returns.
        super.openNextUrlInNewIntent(url, webView);
        return true;
    }

    @Override
    protected Intent getNewIntent() {
        // New intents reopen this Sky subclass rather than the base activity.
        return new Intent(getApplicationContext(), MobileActivity.class);
    }

    @Override
    protected String getHomeUrl(Environment environment) {
        // The template takes the language and a version string; partner "SKY" sends the app
        // version name, and any other partner code is sent in its place.
        String urlNationalWebSite = UrlHelper.getSkyWebAppUrl(this, environment);
        String versionNumber = Util.getVersionName(this);

        if (!partnerCode.equals("SKY"))
            versionNumber = partnerCode;

        return String.format(urlNationalWebSite, GetApplicationLanguage(), versionNumber);
    }

    @Override
    protected String getContactUrl() {
        // Built from the base URL with a null environment, then "/kontakt" appended.
        return getBaseHomeUrl(null) + "/kontakt";
    }

    protected String getBaseHomeUrl(Environment environment) {
        // Web app base URL filled in with the language
        return String.format(UrlHelper.getSkyWebAppBaseUrl(this, environment), GetApplicationLanguage());
    }

    @Override
    public void loadHomePage() {
        Environment environment = Utils.getEnvironment(this);

        // An environment whose enum name does not start with "SKY" falls back to SKY.
        if (!environment.toString().startsWith("SKY"))
            environment = Environment.SKY;

        // urlFormated must be set before formatAndLoadWebview, which loads it.
        urlFormated = String.format(getHomeUrl(environment));
        formatAndLoadWebview();
        super.loadHomePage();
    }

    @Override
    protected Context getContext() {
        // The activity itself serves as the context.
        return this;
    }


}
