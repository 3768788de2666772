// Stand-in for the player library, written from this app's calls: opens URLs for the media sources.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {
    interface Factory {
        /** Opens the URI's bytes; closing the returned stream closes its connection. */
        InputStream open(Uri uri) throws IOException;
    }
}
