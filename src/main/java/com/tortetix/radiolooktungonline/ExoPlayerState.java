/*
 * Immutable pair of a playback position and an int playback state, set once in the constructor and
 * read back through getters.
 */
package com.tortetix.radiolooktungonline;

public class ExoPlayerState {
    private long position;
    private int playbackState;

    public ExoPlayerState(long position , int playbackState){
        this.position = position;
        this.playbackState = playbackState;
    }

    public long getPosition() {
        return position;
    }

    public int getPlaybackState() {
        return playbackState;
    }


}
