package com.pelbezo.player;

/**
 * Receives AudioService events: preparation finished, and playback completed.
 */
public interface OnAudioServiceCallback {
    // the audio start play
    public void onStartProgress();
    // the audio finished playing
    public void onPlayComplete();
}
