package com.zennora.mp3recorderlib;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Host set-up for recording under Robolectric: feeds every AudioRecord a 440 Hz tone at the real
 * capture pace (a read of n samples takes n / 44100 s, as a microphone's blocking read does).
 */
public class FakeMicrophone {

    public static void install() {
        ShadowAudioRecord.setSourceProvider(audioRecord -> new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInShorts * 1000L / RecordConfig.DEFAULT_SAMPLING_RATE);
                } catch (InterruptedException e) {
                    return -1;
                }
                for (int i = 0; i < sizeInShorts; i++, sample++) {
                    audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample
                            / RecordConfig.DEFAULT_SAMPLING_RATE));
                }
                return sizeInShorts;
            }
        });
    }
}
