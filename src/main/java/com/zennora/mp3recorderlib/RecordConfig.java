/*
 * Holds the fixed recording and encoding settings: the PCM_16BIT format, 44100 Hz mono capture
 * from the microphone, and LAME input of one channel at 128 kbps with quality 7.
 */
package com.zennora.mp3recorderlib;

import android.media.AudioFormat;
import android.media.MediaRecorder.AudioSource;

public class RecordConfig {

    public final static PCMFormat DEFAULT_AUDIO_FORMAT = PCMFormat.PCM_16BIT;
    //音源采样率
    public final static int DEFAULT_SAMPLING_RATE = 44100;
    //音频通道（单通道）
    public final static int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    //音源
    public final static int DEFAULT_AUDIO_SOURCE = AudioSource.MIC;

    /**
     * RecordSegment divides a sample's magnitude by this value when it turns the sample into a
     * wave bar.
     */
    public static final float PCM_WAVE_RATE = 6500.0F;

    /**
     * In continuation mode each buffer is encoded as soon as it is read. In segmentation mode
     * buffers are kept per segment and encoded at stop or flush, and only this mode honours pause
     * requests.
     */
    public static final int MODE_CONTINUATION = 1;
    public static final int MODE_SEGMENTATION = 2;

    public static final int DEFAULT_LAME_IN_CHANNEL = 1;
    public static final int DEFAULT_LAME_MP3_QUALITY = 7;   //MP3音频质量
    public static final int DEFAULT_LAME_MP3_BIT_RATE  = 128;
}
