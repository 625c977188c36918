// Stand-in for the ads SDK's display container: holds the view group, companion slots and video
// player it is given; it shows nothing.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import java.util.Collection;

public class AdDisplayContainer {
    private ViewGroup adContainer;
    private Collection<CompanionAdSlot> companionSlots;
    private VideoAdPlayer player;

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    public Collection<CompanionAdSlot> getCompanionSlots() {
        return companionSlots;
    }

    public void setCompanionSlots(Collection<CompanionAdSlot> companionSlots) {
        this.companionSlots = companionSlots;
    }

    public VideoAdPlayer getPlayer() {
        return player;
    }

    public void setPlayer(VideoAdPlayer player) {
        this.player = player;
    }

    public void destroy() {
        adContainer = null;
        player = null;
    }
}
