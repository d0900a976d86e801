/*
 * Wraps the shared uploader so that every returned file url is absolute, and lets a file found at
 * a url be uploaded by way of a scratch file.
 */
package com.ixtavan.tianxiao.sal.wechat.util;

import com.ixtavan.tianxiao.dal.org.constant.MIMEType;
import com.ixtavan.tianxiao.dto.upload.UploadResult;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * Uploads to the file storage (util.upload.FileUploadUtils), the stored files' urls made absolute (img.server).
 */
public final class FileUploadUtils {

    private FileUploadUtils() {
    }

    public static UploadResult uploadToRemote(Long orgId, File file, boolean storageOss) {
        UploadResult result = com.ixtavan.tianxiao.util.upload.FileUploadUtils.upload(orgId, file, storageOss);
        // A missing img.server gives "", which leaves relative urls as they are; with server "S",
        // "/a.png" becomes "S/a.png", while urls starting with http stay unchanged.
        String server = StringUtils.defaultString(PropertiesReader.getValue("upload", "img.server"));
        for (UploadResult.UploadFile uploaded : result.getFiles()) {
            if (StringUtils.isNotBlank(uploaded.getUrl()) && !uploaded.getUrl().startsWith("http")) {
                uploaded.setUrl(server + uploaded.getUrl());
            }
        }
        return result;
    }

    /** Uploads the file found at url (as of the type). */
    public static UploadResult uploadToRemote(Long orgId, String url, MIMEType mimeType, boolean storageOss)
            throws IOException {
        File file = LocalFileHelper.saveToLocal(HttpClientUtils.download(url), mimeType);
        // The scratch file is deleted in finally, so it is removed even when the upload throws.
        try {
            return uploadToRemote(orgId, file, storageOss);
        } finally {
            LocalFileHelper.deleteFile(file);
        }
    }
}
