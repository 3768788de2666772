// Stand-in for the player library, written from this app's calls: a marker type; no tracks are selected.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {}
