/*
 * Lists the app environments that UrlHelper saves and switches on to pick server URLs.
 */
package com.quanora.Utils;

import java.io.Serializable;

public enum AppEnvironment implements Serializable {

    DEV,
    STAGING,
    PROD,
    DEV_PHOENIX,
    PROD_PHOENIX
}
