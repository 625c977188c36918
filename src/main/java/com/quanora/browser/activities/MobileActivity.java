/*
 * Shows one web page per activity instance in the inherited webView: most in-app links start a
 * fresh MobileActivity, passing the target in the "URL_CALLED" extra and the page being left in
 * "BACK_URL", which formatAndLoadWebview then sends as the Referer header. onCreate loads that
 * extra, or the home page when the launch data holds no deep link. It then installs a chrome
 * client that answers file inputs through a camera-or-gallery chooser, whose result comes back
 * through onActivityResult. The web view client set in initWebView sends links to external apps,
 * to initDeepLink, to mail or to the dialer. A timer started in initRefreshView and cancelled in
 * onDestroy turns pull-to-refresh off while webView reports something to close, and back presses
 * try to close that first.
 */
package com.quanora.browser.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quanora.Utils.Environment;
import com.quanora.Utils.UrlHelper;
import com.quanora.Utils.Utils;
import com.quanora.browser.R;
import com.quanora.browser.interfaces.OnNoDeepLinkListener;
import com.quanora.browser.utility.CustomProgressBar;
import com.quanora.browser.utility.CustomSwipeToRefreshLayout;
import com.quanora.browser.utility.CustomWebViewClient;
import com.quanora.browser.utility.Util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MobileActivity extends MainActivity {
    /**
     * One request code is shared by both file-chooser launches and the storage permission request,
     * and onActivityResult checks for it, so it must differ from any other request code this
     * activity handles.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 1;
    private Timer mTimer;
    /**
     * Created with the activity on the main thread, so this handler posts timer work back to the
     * UI thread.
     */
    private Handler mTimerHandler = new Handler();
    private TimerTask mTimerTask;
    /**
     * Set by the first back press on the task root and cleared 2000 ms later; a second press
     * inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Pending callback for the older openFileChooser path, answered and cleared in the
     * pre-Lollipop branch of onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback for onShowFileChooser. It is answered once, either in onActivityResult or
     * with null when a new chooser replaces it.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Holds "file:" plus the absolute path of the temp image the camera writes to. It becomes the
     * upload result when the camera returns no data URI.
     */
    private String mCameraPhotoPath;
    private CustomSwipeToRefreshLayout refreshLayout;
    /**
     * True between onPause and onResume, so other code can tell whether the activity is in the
     * foreground.
     */
    public  boolean isInBackground = false;

    protected Context getContext() {
        return this;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This class never sets a content view, so the layout looked up by id in initRefreshView
        // must already be in place once super.onCreate returns.
        initRefreshView();

        // Only load url when webview not loaded yet
        if (webView.getUrl() == null) {
            Intent intent = getIntent();
            // URL_CALLED is how every navigation helper below (openNextUrlInNewIntent, goToUrl,
            // goContact, goBackHome, resetWithUrl) passes its target to the new instance.
            if (intent.hasExtra("URL_CALLED")) {
                String urlCalled = intent.getStringExtra("URL_CALLED");
                // An empty target closes the activity at once. The return also skips installing
                // the chrome client on an activity that is finishing.
                if (urlCalled.equals("")) {
                    finish();
                    return;
                }
                this.urlFormated = urlCalled;
                formatAndLoadWebview();
            } else {
                // Without URL_CALLED the home page loads unless the launch data starts with the
                // current or the old deep-link scheme. In that case nothing is loaded here and the
                // deep link is left to the inherited handling.
                boolean homePageLoaded = true;
                Uri data = intent.getData();
                if (data != null) {
                    String stringData = data.toString();
                    if (stringData.startsWith(deepLinkScheme) || stringData.startsWith(Utils.getOldDeepLinkScheme())) {
                        homePageLoaded = false;
                    }
                }
                if (homePageLoaded) {
                    // loadHomePage is empty in this class, so a subclass override must set
                    // urlFormated before formatAndLoadWebview reads it.
                    loadHomePage();
                    formatAndLoadWebview();
                }
            }
        }

        // Installed after any initial load and replacing any chrome client set earlier, so file
        // inputs and new-window requests go through the handlers below.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The link target comes from the hit test of the last touch and is handed to an
                // ACTION_VIEW intent. Returning false tells WebView no window was created, so
                // resultMsg is never sent.
                final WebView.HitTestResult result = view.getHitTestResult();
                String data = result.getExtra();
                if (data != null) {
                    Context context = view.getContext();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                    context.startActivity(browserIntent);
                    return false;
                }
                return false;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            /* handling input[type="file"] requests */
            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                mUploadMessage = uploadFile;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_REQUEST_CODE);
            }

            /* handling input[type="file"] requests */
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadFile, FileChooserParams fileChooserParams) {
                // When storage permission is missing, the code asks for it and returns false,
                // which tells WebView the chooser was not shown. The user then has to tap the file
                // input again after granting.
                if (ActivityCompat.checkSelfPermission(MobileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    ActivityCompat.requestPermissions(MobileActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            FILE_CHOOSER_REQUEST_CODE);
                    return false;
                }

                // An earlier chooser that was never answered is resolved with null first, so no
                // callback is left pending when uploadFile replaces it.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }

                mFilePathCallback = uploadFile;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera is offered only if some activity can take pictures and the temp file
                // was created; if file creation fails, takePictureIntent is dropped.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    } catch (IOException ex) {
                        Log.e("myLog", "Image file creation failed", ex);
                    }
                    if (photoFile != null) {
                        mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        // The camera gets a content URI from FileProvider with authority
                        // packageName + ".fileprovider", which has to match the provider declared
                        // for the app. The "file:" path stored above is what gets returned to the
                        // page.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(MobileActivity.this, getPackageName() + ".fileprovider", photoFile));
                    } else {
                        takePictureIntent = null;
                    }
                }

                // Gallery pick is the main chooser intent. The camera intent, when present, goes
                // in EXTRA_INITIAL_INTENTS, so the user sees both; with no camera the array is
                // empty and only the gallery shows.
                Intent contentSelectionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST_CODE);

                // Returning true promises WebView that uploadFile will be answered, which
                // onActivityResult always does, including on cancel.
                return true;
            }
        });
    }

    private void requestExternalStoragePublicDirectoryPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                FILE_CHOOSER_REQUEST_CODE);
    }

    /**
     * The name prefix is "img_" plus a second-resolution timestamp and "_". createTempFile adds
     * random characters and ".jpg", so two photos within the same second still get different files
     * in the app-specific Pictures directory.
     */
    private File createImageFile() throws IOException {
        @SuppressLint("SimpleDateFormat")
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        return File.createTempFile(imageFileName, ".jpg", getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // On Lollipop and later, results stay null (cancel) unless the chooser returned OK.
        // Without a data URI the camera was used and the stored photo path is sent, e.g.
        // [file:/…/img_…jpg]; otherwise the picked item's URI is sent. The callback is then
        // cleared so the next chooser can start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && requestCode == FILE_CHOOSER_REQUEST_CODE) {
                if (mFilePathCallback == null)
                    return;

                if (intent == null || intent.getData() == null) {
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(results);
                mFilePathCallback = null;
            }
        } else {
            // Older path: the callback is invoked only when a URI came back, but it is cleared
            // either way, so a cancelled pick leaves it unanswered.
            if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
                if (mUploadMessage == null)
                    return;

                Uri result;
                if (intent == null || resultCode != Activity.RESULT_OK)
                    result = null;
                else
                    result = intent.getData();
                if (result != null)
                    mUploadMessage.onReceiveValue(result);

                mUploadMessage = null;

            }

        }
    }

    @Override
    public void showLoader() {
        CustomProgressBar progressBar = this.findViewById(R.id.progressBar);
        LinearLayout linProgress = this.findViewById(R.id.linProgress);
        progressBar.setVisibility(View.VISIBLE);
        linProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoader() {
        CustomProgressBar progressBar = this.findViewById(R.id.progressBar);
        LinearLayout linProgress = this.findViewById(R.id.linProgress);
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
        if (linProgress.getVisibility() == View.VISIBLE) {
            linProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initDeepLink(OnNoDeepLinkListener noDeepLinkListener) {
        if (tokenType == null) {
            return;
        }
        switch (tokenType) {
            case "reset":
                final Environment env = Utils.getEnvironmentByString(params.get(0));
                final String startUrl = Util.decodeUrl(params.get(1));
                if (UrlHelper.isPortalUrl(this, startUrl))
                    resetWithUrl(env, startUrl);
                break;
            case "share":
                share();
                break;
            case "library":
                openLibrary();
                break;
            default:
                super.initDeepLink(noDeepLinkListener);
        }

    }

    public void openLibrary() {
        startActivity(getLibraryActivityIntent());
    }

    /**
     * Protected so a subclass can open its own library activity.
     */
    protected Intent getLibraryActivityIntent() {
        return new Intent(getApplicationContext(), LibraryActivity.class);
    }

    /**
     * Shares the URL of the current page as plain text; the subject and chooser title come from
     * string resources.
     */
    private void share() {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = this.webView.getUrl();
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_title)));
    }

    @Override
    protected void formatAndLoadWebview() {
        String backUrl = this.getHomeUrl(null);

        if (getIntent().hasExtra("BACK_URL") && getIntent().getStringExtra("BACK_URL") != null && !getIntent().getStringExtra("BACK_URL").equals("")) {
            backUrl = getIntent().getStringExtra("BACK_URL");
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Referer", backUrl);
        this.webView.loadUrl(this.urlFormated, headers);
    }

    /**
     * Both URL getters return "" here and are meant to be overridden. With "", goContact would
     * build a target of just "?review=…".
     */
    protected String getHomeUrl(Environment env) {
        Log.e("myLog", "getHomeUrl should be defined in Child class");
        return "";
    }

    protected String getContactUrl() {
        Log.e("myLog", "getContactUrl should be defined in Child class");
        return "";
    }

    protected void initRefreshView() {
        refreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        // -1 as an ARGB int is opaque white, used for the spinner background.
        refreshLayout.setProgressBackgroundColorSchemeColor(-1);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i("myLog", "RELOAD : " + webView.getOriginalUrl() + " " + webView.getUrl());
                webView.reload();
                refreshLayout.setRefreshing(false);
            }
        });
        // scheduler
        this.mTimer = new Timer();
        // The TimerTask runs on the Timer's own thread, so its body is posted to mTimerHandler to
        // touch views on the UI thread. The state changes only when it differs from what webView
        // reports, so the 500 ms ticks don't set it again and again.
        this.mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mTimerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout.isEnabled() && webView.getHasSomethingToClose()) {
                            refreshLayout.setEnabled(false);
                        } else if (!refreshLayout.isEnabled() && !webView.getHasSomethingToClose()) {
                            refreshLayout.setEnabled(true);
                        }
                    }
                });
            }
        };
        // First run after 1 ms, then every 500 ms until onDestroy cancels mTimer.
        mTimer.schedule(mTimerTask, 1, 500);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView() {

        Log.i("myLog", "com.quanora.browser.activities.MobileActivity - initWebView");

        // super sets the web view up first; the client below then replaces any WebViewClient it
        // installed.
        super.initWebView();

        webView.setWebViewClient(new CustomWebViewClient(this) {

            // Set by every routing decision and cleared at onPageStarted. For example, start A,
            // then A redirects (true), then finish A: the checks in onPageFinished are skipped for
            // that load.
            boolean isRedirected;

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based variant hands off to the string variant, so every API level
                // goes through one routing table.
                return this.shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.i("myLog", "com.quanora.browser.activities.MobileActivity - shouldOverrideUrlLoading " + url);

                isRedirected = true;

                // A link to the page already shown stops loading and is consumed, so it does not
                // open a duplicate activity.
                if (view.getUrl() != null && view.getUrl().equals(url)) {
                    view.stopLoading();
                    return true;
                }

                // A fixed set of hosts and one custom scheme always open in an external app
                // through ACTION_VIEW.
                if (url.contains("guuru.com") || url.contains("play.google.com") || url.contains("itunes.apple.com") || url.startsWith("sunrise://")) {
                    Intent openExternalApp = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(openExternalApp);
                    return true;
                } else if (view.getUrl() != null && view.getUrl().contains("Authenticate?")) {
                    return false;
                } else if (url.startsWith(deepLinkScheme) || url.startsWith(Utils.getOldDeepLinkScheme())) {
                    MobileActivity.this.getIntent().setData(Uri.parse(url));
                    MobileActivity.this.initDeepLink(null);
                    return true;
                } else if (url.startsWith("mailto")) {
                    // The mailto URL is split into recipient, subject and body for an ACTION_SEND
                    // chooser.
                    Intent Email = new Intent(Intent.ACTION_SEND);
                    MailTo mt = MailTo.parse(url);
                    Email.setType("plain/text");
                    Email.putExtra(Intent.EXTRA_EMAIL,
                            new String[]{mt.getTo()});
                    Email.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                    Email.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                    startActivity(Intent.createChooser(Email,  getResources().getString(R.string.send_mail)));
                    return true;
                } else if (url.startsWith("tel")) {
                    // If CALL_PHONE is missing, it is requested, and the dialer opens only if the
                    // permission is already held at the second check. The URL is consumed either
                    // way.
                    if (ActivityCompat.checkSelfPermission(MobileActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MobileActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 112);
                    }
                    if (ActivityCompat.checkSelfPermission(MobileActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(call);
                    }
                    return true;
                } else {
                    try {
                        Log.i("myLog", "View getProgress:" + view.getProgress());
                        // All remaining links open in a new MobileActivity. If that throws
                        // ActivityNotFoundException, control falls through to return true, so the
                        // link is still consumed and nothing loads.
                        return openNextUrlInNewIntent(url, view);
                    } catch (ActivityNotFoundException e) {
                        Log.e("myLog", "Could not load url" + url);
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                isRedirected = false;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The HTML check, and for two environments the DTGO refresh, start only for loads
                // that finished without a redirect since their start.
                if (!isRedirected) {
                    webView.startCheckHtml();

                    Environment env = Utils.getEnvironment(MobileActivity.this);

                    if (env == Environment.SKY_STORE || env == Environment.SKY_SHOW) {
                        webView.startRefreshingDTGO();
                    }
                }
                super.onPageFinished(view, url);

                // Cookies are logged for every finished URL, redirected or not.
                CookieManager cookieManager = CookieManager.getInstance();
                String Cookiestring = cookieManager.getCookie(url);
                Log.d("myLog", "Cookies (" + url + "):" + Cookiestring);
            }
        });
    }

    protected boolean openNextUrlInNewIntent(String url, WebView view) {

        // This instance stays in the back stack behind the new one, so its HTML check is stopped
        // before leaving.
        if (webView != null) {
            // Stop the HTML check
            webView.stopCheckHtml();
        }

        Intent intent = getNewIntent();
        Log.i("myLog", "quanoraBrowser MobileActivity openNextUrlInNewIntent URL_CALLED " + url);
        intent.putExtra("URL_CALLED", url);

        // The new instance gets the current page as BACK_URL, or the home URL when the view has no
        // URL yet, for use as its Referer.
        String backUrl = this.getHomeUrl(null);
        if (view.getUrl() != null) {
            backUrl = view.getUrl();
        }

        intent.putExtra("BACK_URL", backUrl);
        startActivity(intent);
        // This animation pair is matched by the reappear pair used in backOrExit when returning.
        overridePendingTransition(R.anim.webview_disappear_left, R.anim.webview_disappear_right);

        return true;
    }

    @Override
    protected void askIfContinueOpenPlayerOutOfWifi(final Intent mpdIntent, final boolean killActivity) {

        // The dialog is built first but shown only when no skip is stored, Wi-Fi is off and the
        // activity isn't finishing; otherwise the player opens directly.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dontShowAgainView = inflater.inflate(R.layout.checkbox, null);
        SharedPreferences sp = getSharedPreferences("no_wifi", Context.MODE_PRIVATE);
        String skipMessage = sp.getString("skipMessage", "NOT checked");

        final CheckBox dontShowAgain = dontShowAgainView.findViewById(R.id.skip);
        builder.setView(dontShowAgainView);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.not_on_wifi_message);

        // Both buttons save the checkbox as "checked" or "NOT checked". So ticking it and pressing
        // No also skips the dialog next time, and the player then opens without asking.
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String checkBoxResult = "NOT checked";
                if (dontShowAgain.isChecked()) {
                    checkBoxResult = "checked";
                }
                SharedPreferences skippedMessage = getSharedPreferences("no_wifi", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = skippedMessage.edit();
                editor.putString("skipMessage", checkBoxResult);
                // commit writes the preference to storage before returning, before the player
                // starts.
                editor.commit();

                openPlayer(mpdIntent, killActivity);
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String checkBoxResult = "NOT checked";
                if (dontShowAgain.isChecked()) {
                    checkBoxResult = "checked";
                }
                SharedPreferences skippedMessage = getSharedPreferences("no_wifi", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = skippedMessage.edit();
                editor.putString("skipMessage", checkBoxResult);
                editor.commit();
                // doNotOpenPlayer is called only when a player intent was supplied.
                if (mpdIntent != null) {
                    doNotOpenPlayer(killActivity);
                }
            }
        });

        if (skipMessage.equals("checked") || (Utils.hasWifiInternetConnexion() || isFinishing())) {
            openPlayer(mpdIntent, killActivity);
        } else {
            builder.show();
        }
    }

    @Override
    protected void goBackHome(Environment env) {
        Intent intent = getNewIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.i("myLog", "quanoraBrowser MobileActivity doNotOpenPlayer URL_CALLED ");
        intent.putExtra("URL_CALLED", getHomeUrl(env));
        startActivity(intent);
    }

    /**
     * Restarts as a single-activity task on startUrl. The environment's home URL rides along as
     * RESET_START_URL, so the first back press loads home instead of exiting.
     */
    private void resetWithUrl(Environment env, String startUrl) {
        Intent intent = getNewIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.i("myLog", "quanoraBrowser MobileActivity resetWithUrl URL_CALLED " + startUrl);
        intent.putExtra("URL_CALLED", startUrl);
        intent.putExtra("RESET_START_URL", getHomeUrl(env));
        startActivity(intent);
    }

    /**
     * Empty hook for the No answer in the Wi-Fi dialog; subclasses decide what to do.
     */
    protected void doNotOpenPlayer(boolean killActivity) {

    }

    @Override
    protected void goContact(String review) {
        String contactUrl = getContactUrl();
        if (!review.equals("")) {
            contactUrl = contactUrl + "?review=" + review;
        }
        Intent intent = getNewIntent();
        intent.putExtra("URL_CALLED", contactUrl);
        startActivity(intent);
    }

    @Override
    protected void goToUrl(String url) {
        Log.i("myLog", "quanoraBrowser MobileActivity goToUrl URL_CALLED 1" + url);
        try {
            Intent intent = getNewIntent();
            Log.i("myLog", "quanoraBrowser MobileActivity goToUrl URL_CALLED 2" + url);
            intent.putExtra("URL_CALLED", url);
            Log.i("myLog", "quanoraBrowser MobileActivity goToUrl URL_CALLED 3" + url);
            startActivity(intent);
        } catch (Exception e) {
            Log.e("myLog", e.getLocalizedMessage());
        }
    }

    /**
     * All navigation helpers build their intents here, so a subclass overrides this to keep
     * navigation inside its own activity class.
     */
    protected Intent getNewIntent() {
         return new Intent(getApplicationContext(), MobileActivity.class);
    }

    public void onPause() {
        super.onPause();
        isInBackground = true;
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer thread; without it the thread would keep posting to a
        // destroyed activity.
        mTimer.cancel();
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
        isInBackground = false;
    }

    @Override
    public void onBackPressed() {
        // RESET_START_URL is used once: it is removed before the home page loads, so the next back
        // press takes the normal path.
        if (getIntent().hasExtra("RESET_START_URL") && getIntent().getStringExtra("RESET_START_URL") != null && !getIntent().getStringExtra("RESET_START_URL").equals("")) {
            this.urlFormated = getIntent().getStringExtra("RESET_START_URL");
            getIntent().removeExtra("RESET_START_URL");
            formatAndLoadWebview();
        } else {
            // The page is asked to close whatever it has open first. Only the string "true" counts
            // as closed; any other reply, null included, falls back to backOrExit.
            webView.tryToCloseSomething(new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String closed) {
                    if (!"true".equals(closed))
                        backOrExit();
                }
            });
        }
    }

    private void backOrExit() {
        {
            // On the task root, leaving needs two presses within 2000 ms with a toast in between.
            // Elsewhere back finishes this instance and plays the reverse of the animation used
            // when it was opened.
            if (isTaskRoot()) {
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                    overridePendingTransition(R.anim.webview_reappear_left, R.anim.webview_reappear_right);
                    return;
                }

                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, getResources().getString(R.string.back_again_to_exit), Toast.LENGTH_SHORT).show();

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.webview_reappear_left, R.anim.webview_reappear_right);
            }
        }
    }

    /**
     * Empty hook. onCreate calls it right before formatAndLoadWebview, so an override is expected
     * to set urlFormated to the home page.
     */
    public void loadHomePage() {

    }
}
