// Stand-in for the player library, written from this app's calls: a marker type; streams are not parsed.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {}
