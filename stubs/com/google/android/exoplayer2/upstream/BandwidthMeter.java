// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): an estimate
// of the network's bandwidth, which the player is given to choose qualities by.
package com.google.android.exoplayer2.upstream;

/**
 * Declares none of the engine's methods.
 */
public interface BandwidthMeter {}
