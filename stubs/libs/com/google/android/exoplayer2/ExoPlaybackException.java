// Stand-in for the player library, written from this app's calls: a load that failed, with its cause.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
