/*
 * Builds a WebView that shows only a self-contained loading screen: an inline page in the TV
 * background color with an animated progress bar in the main color. Every constructor runs init,
 * which enables JavaScript, answers window-creation requests, and loads the page as base64 data.
 * TvActivity finds this view by id and toggles its visibility around page loads.
 */
package com.quanora.browser.utility;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Base64;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quanora.Utils.Utils;

public class CustomWebLoader extends WebView {
    public CustomWebLoader(Context context) {
        super(context);
        init(context);
    }

    public CustomWebLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomWebLoader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        // The progress animation is driven by script, so it needs JavaScript.
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(
            new WebChromeClient() {
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    return true;
                }
            }
        );


        // Colors are read from Utils when init runs, so a later color change needs a new init. The
        // script depends on jQuery fetched from a CDN; its Loader widens the front bar by 10%
        // every 200 ms and wraps once it passes 100: 0, 10, ... 100, then 110 becomes 0, so one
        // sweep takes 11 steps, 2.2 s.
        String customHtml = "<html>"
                + "<head>"
                    + "<style = 'text/css'>"
                        + "body{"
                            + "background: "+ Utils.getHexaTvBackgroundColor(context)+""
                        +"}.loader { width: 85px !important; height: 4px; display: block; position: relative; border-radius: 5px; overflow: hidden; z-index: 100; }.view-transition-on { background-color: "+ Utils.getHexaTvBackgroundColor(context)+";}"
                        + ".view-transition { position: absolute; top: 0; left: 0; z-index: 98; width: 100%; height: 100%; visibility: hidden; -webkit-transition: .5s ease-in-out; -o-transition: .5s ease-in-out; transition: .5s ease-in-out; }.view-transition-on { visibility: visible !important; -webkit-transition: background-color .5s ease-in-out; -o-transition: background-color .5s ease-in-out; transition: background-color .5s ease-in-out; }.loader .front-bar {background-color: "+ Utils.getHexaMainColor(context) +";left: 50%;  transform: translateX(-50%); z-index: 2;  transition: all .2s; }.loader .back-bar {width: 100%; left: 0; z-index: 1; background-color: rgba(255,255,255,.15); }.loader .bar {position: absolute; top: 0;height: 100%;border-radius: 5px; }.loader .front-bar {left: 50%; -webkit-transform: translateX(-50%); -ms-transform: translateX(-50%); transform: translateX(-50%); z-index: 2; -webkit-transition: all .2s; transition: all .2s; }.loader .bar {position: absolute; top: 0; height: 100%; border-radius: 5px; }.view-transition .loader { position: absolute; top: 50%; left: 50%;  transform: translate(-50%,-50%); }"
                    + "</style>"
                + "</head>"
                + "<body><div class=\"view-transition view-transition-on\"><div class=\"loader\" style=\"display: block;\"><div class=\"bar back-bar\"></div><div class=\"bar front-bar\" style=\"width: 50%;\"></div></div></div>"
                + "</body>"
                + "<script type=\"text/javascript\" src=\"https://code.jquery.com/jquery-2.2.4.min.js\"></script>"
                + "<script type=\"text/javascript\">"
                    + " function Loader(_data) { this.element = _data.element; this.bar = $(_data.element).children('.front-bar'); this.percent = 0; this.interval = null; this.element.hide(); } Loader.prototype.start = function () {  this.stop(); this.percent = 0; this.element.show(); this.bar.css('width', '0%'); var that = this; this.interval =  setInterval(function () { that.update(); }, 200); }; Loader.prototype.update = function () { this.percent += 10; this.percent = this.percent > 100 ? 0 : this.percent; this.bar.css('width', this.percent + '%'); }; Loader.prototype.stop = function () { clearInterval(this.interval); this.element.hide(); }; $(document).ready(function () { var loader = new Loader({ element: $('.loader') }); loader.start(); });"
                + "</script>"
                + " </html>";

        // Base64 keeps characters such as # or % in the markup from being read as URL syntax;
        // getBytes uses the platform default charset.
        loadData(Base64.encodeToString(customHtml.getBytes(), Base64.NO_PADDING), "text/html", "base64");
    }
}
