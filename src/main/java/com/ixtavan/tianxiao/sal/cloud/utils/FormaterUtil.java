/*
 * Turns a byte count into a readable size string, dividing by 1024 for each unit step from bytes
 * up to GB.
 */
package com.ixtavan.tianxiao.sal.cloud.utils;

import java.text.DecimalFormat;

public class FormaterUtil {
    public static String getDataSize(long size) {
        DecimalFormat formater = new DecimalFormat("####.00");
        if (size < 1024) {
            return size + "bytes";
        } else if (size < 1024 * 1024) {
            // For example, 1536 gives 1536 / 1024f = 1.5, which the "####.00" pattern prints as
            // "1.50KB".
            float kbsize = size / 1024f;
            return formater.format(kbsize) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            float mbsize = size / 1024f / 1024f;
            return formater.format(mbsize) + "MB";
        } else if (size < 1024L * 1024 * 1024 * 1024) {
            float gbsize = size / 1024f / 1024f / 1024f;
            return formater.format(gbsize) + "GB";
        } else {
            return "size: error";
        }
    }
}
