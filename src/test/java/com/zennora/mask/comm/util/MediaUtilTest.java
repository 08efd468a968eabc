package com.zennora.mask.comm.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cache size shown on the Mine tab: whole units from 1 MiB up, one decimal of a MiB below. */
@RunWith(RobolectricTestRunner.class)
public class MediaUtilTest {

    @Test
    public void sizesUnderOneMegabyteKeepTheirFraction() {
        assertEquals("0 MB", MediaUtil.byteCountToDisplaySize(0));
        assertEquals("0.5 MB", MediaUtil.byteCountToDisplaySize(512 * 1024));
        assertEquals("3 MB", MediaUtil.byteCountToDisplaySize(3 * 1024 * 1024 + 1));
        assertEquals("1 GB", MediaUtil.byteCountToDisplaySize(1610612736L));
    }
}
