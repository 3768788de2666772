// Stand-in for the player library, written from this app's calls: a source the player reads as one stream of bytes.
package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.io.InputStream;

public interface MediaSource {
    /** Opens the media; closing the returned stream closes its connection, from any thread. */
    InputStream open() throws IOException;
}
