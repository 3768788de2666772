// Stand-in for the player library, written from this app's calls: only passed to listeners.
package com.google.android.exoplayer2;

public class Timeline {}
