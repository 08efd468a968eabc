/*
 * States a media player can report, from idle NONE through loading and playback to stop,
 * completion or error.
 */
package com.zennora.mask.comm.bean;

public enum PlayerState {
    NONE,
    LOADING,
    PLAYING,
    PAUSE,
    STOP,
    COMPLETED,
    ERROR
}
