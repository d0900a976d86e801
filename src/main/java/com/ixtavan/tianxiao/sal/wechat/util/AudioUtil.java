package com.ixtavan.tianxiao.sal.wechat.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Audio file facts.
 */
public final class AudioUtil {

    /** Payload bytes of an AMR-NB frame by its frame type (RFC 4867); each frame is 20 ms. */
    private static final int[] AMR_FRAME_BYTES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

    private static final byte[] AMR_MAGIC = "#!AMR\n".getBytes();

    private AudioUtil() {
    }

    /** The length in seconds (rounded up) of an AMR-NB file: 20 ms per frame after the "#!AMR\n" header. */
    public static long getAmrDuration(File file) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        int pos = AMR_MAGIC.length;
        for (int i = 0; i < AMR_MAGIC.length; i++) {
            if (data.length <= i || data[i] != AMR_MAGIC[i]) {
                throw new IOException("not an AMR file: " + file);
            }
        }
        long frames = 0;
        while (pos < data.length) {
            int frameType = (data[pos] >> 3) & 0x0F;
            pos += 1 + AMR_FRAME_BYTES[frameType];
            frames++;
        }
        return (frames * 20 + 999) / 1000;
    }
}
