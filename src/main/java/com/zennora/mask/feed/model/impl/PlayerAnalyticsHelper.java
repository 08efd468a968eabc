/*
 * Sends a "play_audio" analytics event for feed or comment audio with its duration, the position
 * reached and the buffering time. onPlayerMedia starts a session by recording the item, starting
 * the loading timer and resetting the last state. onPlayerState measures buffering as the time
 * until the first PLAYING of that item. It sends the event on COMPLETED, STOP or PAUSE only if the
 * previous state was PLAYING, NONE or LOADING, so a second PAUSE in a row sends nothing.
 */
package com.zennora.mask.feed.model.impl;

import com.alibaba.fastjson.JSONObject;
import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.config.WemeetAnalyticsHelper;
import com.zennora.mask.player.bean.MediaItem;

/**
 * 声音播放行为统计
 */
public class PlayerAnalyticsHelper {

    private MediaItem curMediaItem;
    private PlayerState lastState;
    private long loadingStartTime = 0;
    /**
     * -1 means not yet measured. It is set once per session, so later resumes never change it.
     */
    private long loadingDuration = -1;

    /**
     * Compares ids; returns false if either item is null.
     */
    private boolean isCurItem(MediaItem mediaItem) {
        if (mediaItem != null && curMediaItem != null) {
            return mediaItem.getId().equals(curMediaItem.getId());
        }
        return false;
    }

    public void onPlayerMedia(MediaItem newItem) {
        curMediaItem = newItem;
        loadingStartTime = System.currentTimeMillis();
        loadingDuration = -1;
        lastState = PlayerState.NONE;
    }

    public void onPlayerState(PlayerState newState, MediaItem newMediaItem) {
        switch (newState) {
            case PLAYING:
                if (isCurItem(newMediaItem)) {
                    if (loadingDuration == -1) {
                        loadingDuration = System.currentTimeMillis() - loadingStartTime;
                    }
                }
                break;
            case COMPLETED:
            case STOP:
            case PAUSE:
                // Items other than the current one send nothing, but lastState is still updated at
                // the end.
                if (!isCurItem(newMediaItem)) {
                    break;
                }
                if (lastState == PlayerState.PLAYING || lastState == PlayerState.NONE || lastState == PlayerState.LOADING) {
                    // If playback ends before any PLAYING, buffering covers the whole session so
                    // far. For example, a start at 1000 ms and a STOP at 4000 ms give 3000.
                    if (loadingDuration == -1) {
                        loadingDuration = System.currentTimeMillis() - loadingStartTime;
                    }

                    String eventValue;
                    JSONObject defvalue = new JSONObject();
                    switch (newMediaItem.getType()) {
                        case "feed":
                            eventValue = "feed";
                            defvalue.put("feed_uid", newMediaItem.getId());
                            break;
                        case "comment":
                            eventValue = "comment";
                            defvalue.put("comment_uid", newMediaItem.getId());
                            break;
                        // For other item types the method returns early, so lastState keeps its
                        // old value.
                        default:
                            return;
                    }

                    // Falls back to the item's own duration when the player reports 0 or less.
                    long duration = newMediaItem.getPlayerDuration();
                    if (duration <= 0) {
                        duration = newMediaItem.getDuration();
                    }
                    long currentPos = newMediaItem.getPosition();
                    // On COMPLETED the position is set to the full duration, so 30000 ms gives a
                    // watch_duration of 30000.
                    if (newState == PlayerState.COMPLETED) {
                        currentPos = duration;
                    }
                    defvalue.put("duration", duration);
                    defvalue.put("watch_duration", currentPos);
                    defvalue.put("buffer_time", loadingDuration);
                    WemeetAnalyticsHelper.requestEventBehavior(eventValue, "", "play_audio", defvalue);
                }
                break;
        }

        // Also records LOADING, ERROR and NONE, which have no case. After ERROR, for example, a
        // PAUSE sends no event.
        lastState = newState;
    }

}
