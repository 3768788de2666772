// Stand-in for the player library, written from this app's calls: a marker type; bandwidth is not measured.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {}
