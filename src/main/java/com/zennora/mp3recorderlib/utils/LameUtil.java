package com.zennora.mp3recorderlib.utils;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

/**
 * MP3 encoder of the recorder: one LAME encoder (jump3r's Java port) shared by the recording
 * thread, set up by init and released by close. Input is 16-bit PCM; the output rate follows the
 * input rate, which is how the recorder calls it (44100 in and out). After flush the next encode
 * starts a new stream, so one recorder can make several files.
 */
public class LameUtil {

    private static LameEncoder encoder;
    private static int channels;
    private static AudioFormat source;
    private static int bitrate;
    private static int mp3Quality;

    public static void init(int inSamplerate, int inChannel, int outSamplerate, int outBitrate, int quality) {
        close();
        channels = inChannel;
        source = new AudioFormat(inSamplerate, 16, inChannel, true, false);
        bitrate = outBitrate;
        mp3Quality = quality;
        encoder = newEncoder();
    }

    private static LameEncoder newEncoder() {
        return new LameEncoder(source, bitrate, channels == 1
                ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO, mp3Quality, false);
    }

    /**
     * Encodes samples frames (left only when mono) into mp3buf and returns the bytes written.
     */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        if (encoder == null || samples <= 0) return 0;
        byte[] pcm = new byte[samples * channels * 2];
        for (int i = 0, p = 0; i < samples; i++) {
            for (int c = 0; c < channels; c++) {
                short s = c == 0 ? bufferLeft[i] : bufferRight[i];
                pcm[p++] = (byte) s;
                pcm[p++] = (byte) (s >> 8);
            }
        }
        return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
    }

    /**
     * Writes the encoder's remaining frames into mp3buf and returns the bytes written.
     */
    public static int flush(byte[] mp3buf) {
        if (encoder == null) return 0;
        int result = encoder.encodeFinish(mp3buf);
        encoder.close();
        encoder = newEncoder();
        return result;
    }

    public static void close() {
        if (encoder != null) {
            encoder.close();
            encoder = null;
        }
    }
}
