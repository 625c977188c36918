/*
 * A no-argument callback that implementers receive through onNoDeepLink.
 */
package com.quanora.browser.interfaces;

public interface OnNoDeepLinkListener {
    void onNoDeepLink();
}
