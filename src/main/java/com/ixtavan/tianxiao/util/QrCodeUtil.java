/*
 * Holds a decode method that only constructs a ZXing MultiFormatReader.
 */
package com.ixtavan.tianxiao.util;

import com.google.zxing.MultiFormatReader;

public class QrCodeUtil {
    public void decode() {
        new MultiFormatReader();
    }
}
