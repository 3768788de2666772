// Stand-in for the player library, written from this app's calls: an HLS playlist whose segments are read in order.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HlsMediaSource implements MediaSource {
    public static class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, dataSourceFactory);
        }
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    private HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public InputStream open() throws IOException {
        URL base = new URL(uri.toString());
        List<Uri> segments = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(dataSourceFactory.open(uri), StandardCharsets.UTF_8))) {
            String line;
            // Each non-blank line not starting with # counts as a segment and is read once. Unlike
            // the library, a live playlist is never reloaded, and the variant lines of a master
            // playlist are read as if they were segments.
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    segments.add(Uri.parse(new URL(base, line).toString()));
                }
            }
        }
        return new SegmentStream(segments.iterator());
    }

    /** Reads the segments one after another, opening each only when the previous one ends. */
    private class SegmentStream extends InputStream {
        private final Iterator<Uri> segments;
        private InputStream current;
        private boolean closed;

        SegmentStream(Iterator<Uri> segments) {
            this.segments = segments;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            while (true) {
                if (current == null) {
                    if (!segments.hasNext()) {
                        return -1;
                    }
                    InputStream next = dataSourceFactory.open(segments.next());
                    synchronized (this) {
                        if (closed) {
                            next.close();
                            throw new IOException("Closed");
                        }
                        current = next;
                    }
                }
                int count = current.read(buffer, offset, length);
                if (count != -1) {
                    return count;
                }
                current.close();
                current = null;
            }
        }

        @Override
        public void close() throws IOException {
            InputStream in;
            synchronized (this) {
                closed = true;
                in = current;
            }
            if (in != null) {
                in.close();
            }
        }
    }
}
