// Stand-in for the ads SDK's factory (an outside ad service): builds the display container, companion
// slots, ad requests and the loader that fetches an ad tag. Only the members the player calls.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

public final class ImaSdkFactory {
    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer();
    }

    public CompanionAdSlot createCompanionAdSlot() {
        return new CompanionAdSlot();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }

    /**
     * The context and the container are ignored in this stub; IMA's loader renders ads into that
     * container.
     */
    public AdsLoader createAdsLoader(Context context, AdDisplayContainer container) {
        return new AdsLoader();
    }
}
