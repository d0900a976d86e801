package com.ixtavan.tianxiao.sal.wechat.util;

import com.ixtavan.tianxiao.dal.org.constant.MIMEType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scratch files (in the temporary folder) of media passed between WeChat and the storage.
 */
public final class LocalFileHelper {

    private static final Logger log = LoggerFactory.getLogger(LocalFileHelper.class);

    private LocalFileHelper() {
    }

    /** A new file name in the temporary folder, with the extension. */
    public static String getTmpFileName(String extension) {
        return new File(System.getProperty("java.io.tmpdir"), "wechat_" + UUID.randomUUID().toString().replace("-", "")
                + "." + extension).getPath();
    }

    /** The bytes in a new scratch file of the type. */
    public static File saveToLocal(byte[] data, MIMEType mimeType) throws IOException {
        File file = new File(getTmpFileName(mimeType == null ? "tmp" : mimeType.getExtension()));
        Files.write(file.toPath(), data == null ? new byte[0] : data);
        return file;
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists() && !file.delete()) {
            log.warn("wechat - can not delete local file:{}", file);
        }
    }
}
