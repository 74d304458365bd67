package com.galdelio.mengniu;

import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A device whose microphone the app may not use: recording can't be set up. */
@Implements(AudioRecord.class)
public class ShadowDeniedMicrophone {

    @Implementation
    protected static int getMinBufferSize(int sampleRateInHz, int channelConfig, int audioFormat) {
        return AudioRecord.ERROR_BAD_VALUE;
    }
}
