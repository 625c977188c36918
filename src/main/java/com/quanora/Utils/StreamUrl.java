/*
 * Describes one playable stream address, with an optional DRM license URL and the purpose it
 * serves.
 */
package com.quanora.Utils;

import java.io.Serializable;
import java.util.Date;

public class StreamUrl implements Serializable {
    public String url;
    public String licenseUrl;
    public Date licenseExpirationDate;
    public StreamUrlType streamUrlType;
    /**
     * A null or empty licenseUrl means an unprotected stream; any other value, even spaces only,
     * counts as DRM.
     */
    public boolean isDrmized() {
        return !(licenseUrl == null || licenseUrl.equals(""));
    }
    public StreamUrl(){}
    /**
     * licenseExpirationDate is not set here and stays null until assigned.
     */
    public StreamUrl(String url, String licenseUrl, StreamUrlType streamUrlType )
    {
        this();
        this.url = url;
        this.licenseUrl = licenseUrl;
        this.streamUrlType = streamUrlType;
    }

}
