/*
 * Bridge methods that page JavaScript can call. Flags arrive as strings and are turned into
 * booleans for CustomWebView. Environment and customer id strings pass straight through. Billing
 * calls go to the web view's swisscomService, and device queries are delegated to Utils.
 */
package com.quanora.browser.utility;

import android.webkit.JavascriptInterface;

import com.quanora.Utils.Utils;

class CustomWebViewJavascriptInterface
{
    private CustomWebView customWebView;

    public CustomWebViewJavascriptInterface(final CustomWebView customWebView) {
        this.customWebView = customWebView;
    }

    @JavascriptInterface
    public void hasClosedSomething(String value) {
        // Only the exact lowercase string "true" yields true; "TRUE" or "1" yield false, and a
        // null value throws NullPointerException.
        customWebView.setHasClosedSomething(value.equals("true"));
    }

    @JavascriptInterface
    public void hasSomethingToClose(String value) {
        customWebView.setHasSomethingToClose(value.equals("true"));
    }

    @JavascriptInterface
    public void setEnvironment(String environment) {
        customWebView.setEnvironment(environment);
    }

    @JavascriptInterface
    public void setCstId(String cstId) {
        customWebView.setCstId(cstId);
    }

    @JavascriptInterface
    public void initSwisscomBilling() {
        // The null check makes calls before the service exists a no-op; the getter below returns
        // null to JavaScript in that case.
        if (customWebView.swisscomService != null)
            customWebView.swisscomService.init();
    }

    @JavascriptInterface
    public String getSwisscomBillingId() {
        if (customWebView.swisscomService != null)
            return customWebView.swisscomService.anonymousBillingIdentifier;

        return null;
    }

    @JavascriptInterface
    public boolean isSkyDongle() {
        return Utils.isSkyBox();
    }

    @JavascriptInterface
    public String getSkyDongleMacAddress() {
        return Utils.getSkyBoxMacAddress();
    }

    @JavascriptInterface
    public String getSkyDongleSN() {
        return Utils.getSkyBoxSN();
    }
}
