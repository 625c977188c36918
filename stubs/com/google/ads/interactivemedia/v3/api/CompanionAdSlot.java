// Stand-in for the ads SDK's companion slot: a view group and a size; it shows nothing.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public class CompanionAdSlot {
    private ViewGroup container;
    private int width;
    private int height;

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
