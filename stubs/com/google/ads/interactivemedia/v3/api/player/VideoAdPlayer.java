// Stand-in for the ads SDK's video player interface; this stand-in plays no media through it.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
}
