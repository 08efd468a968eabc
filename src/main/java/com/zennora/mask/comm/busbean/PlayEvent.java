/*
 * Event pairing a MediaItem with a PlayerState; both are set once in the constructor and read back
 * through getters.
 */
package com.zennora.mask.comm.busbean;

import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.player.bean.MediaItem;

public class PlayEvent {
    public PlayEvent(MediaItem audio, PlayerState state){
        this.state = state;
        this.audio = audio;
    }

    PlayerState state;

    MediaItem audio;

    public MediaItem getAudio() {
        return audio;
    }

    public PlayerState getState() {
        return state;
    }
}
