package com.zennora.mask.comm.util;

import com.zennora.mask.comm.bean.Audio;
import com.zennora.mask.comm.bean.Comment;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.bean.UserBrief;
import com.zennora.mask.comm.widget.wave.AudioWaveView;
import com.zennora.mask.player.bean.MediaItem;
import com.zennora.mask.player.util.MediaUtil;

import java.util.Random;

/**
 * Feed and comment audio helpers. A media item's id is the uid of its feed or comment, so rows
 * and player events match by uid.
 */
public class FeedUtil {

    private static final int WAVE_RATE = 100;

    /**
     * Null when the feed has no audio.
     */
    public static MediaItem obtainMediaItem(FeedShipBrief feed) {
        return feed == null ? null : obtainMediaItem(feed.getUid(), feed.getUser(), feed.getAudio(), "feed");
    }

    /**
     * Null when the comment has no audio.
     */
    public static MediaItem obtainMediaItem(Comment comment) {
        return comment == null ? null : obtainMediaItem(comment.getUid(), comment.getUser(), comment.getAudio(), "comment");
    }

    private static MediaItem obtainMediaItem(String uid, UserBrief user, Audio audio, String type) {
        if (audio == null) {
            return null;
        }
        return MediaUtil.createMediaItem(uid, audio.getU(), user == null ? null : user.getNickname(),
                user == null ? null : user.getAvatar(), type, audio.getD());
    }

    public static String getMediaUid(FeedShipBrief feed) {
        return feed.getUid();
    }

    public static String getMediaUid(Comment comment) {
        return comment.getUid();
    }

    /**
     * Grows linearly with the duration from minWidth up to maxWidth at maxDuration and beyond.
     */
    public static int getCommentAudioWidth(int minWidth, int maxWidth, int duration, int maxDuration) {
        if (maxDuration <= 0) {
            return minWidth;
        }
        int d = Math.max(0, Math.min(duration, maxDuration));
        return minWidth + (int) ((long) (maxWidth - minWidth) * d / maxDuration);
    }

    /**
     * Whole seconds, at least 1, as 12" (the duration is in ms).
     */
    public static String getAudioDuration(Audio audio) {
        int seconds = audio == null ? 0 : Math.max(1, (audio.getD() + 500) / 1000);
        return seconds + "\"";
    }

    /**
     * Playing moves the bars at random, loading shakes them, any other state shows the feed's
     * waveform (or the default frame) standing still.
     */
    public static void showPlayerWave(AudioWaveView waveView, FeedShipBrief feed, PlayerState state) {
        if (waveView == null) {
            return;
        }
        if (state == PlayerState.PLAYING) {
            waveView.random().start();
        } else if (state == PlayerState.LOADING) {
            waveView.shake().start();
        } else {
            int[] buffer = feed == null || feed.getAudio() == null ? null : parseWave(feed.getAudio().getW());
            if (buffer == null) {
                waveView.frame().defaultBuffer(true).start();
            } else {
                waveView.frame().setBuffer(buffer, WAVE_RATE, true).start();
            }
        }
    }

    /**
     * A waveform string: count values from 10 to 100, comma separated.
     */
    public static String getRandomWaveString(int count) {
        Random random = new Random();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(10 + random.nextInt(WAVE_RATE - 9));
        }
        return builder.toString();
    }

    private static int[] parseWave(String wave) {
        if (wave == null || wave.isEmpty()) {
            return null;
        }
        String[] parts = wave.split(",");
        int[] buffer = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                buffer[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return buffer;
    }
}
