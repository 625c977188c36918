package com.bitmovin.player.di;

/**
 * Hands out a new CastModuleFactory on every call and keeps no state of its own.
 */
public final class PlayerComponentFactory {

    public static final CastModuleFactory createCastModuleFactory() {
        return new CastModuleFactory();
    }

}
