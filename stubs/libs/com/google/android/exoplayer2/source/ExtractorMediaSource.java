// Stand-in for the player library, written from this app's calls: a progressive stream read from one URL.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;

public class ExtractorMediaSource implements MediaSource {
    public interface EventListener {}

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    /**
     * The extractors factory, handler and listener are ignored; unlike the library, nothing is
     * parsed and no events are reported.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
            ExtractorsFactory extractorsFactory, Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public InputStream open() throws IOException {
        return dataSourceFactory.open(uri);
    }
}
