package com.ixtavan.tianxiao.util.storage;

import com.ixtavan.tianxiao.dal.org.constant.MIMEType;
import com.ixtavan.tianxiao.dto.upload.UploadResult;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import org.apache.commons.lang3.StringUtils;

/**
 * URLs of stored files: upload.properties img.server followed by fid_sn.extension.
 */
public class StorageUtil {

    private StorageUtil() {
    }

    /** A file of the main site's storage, whose mimetype is the extension itself (e.g. "jpg"). */
    public static String constructUrl(String fid, String mimetype, String sn) {
        return server() + fid + "_" + sn + (StringUtils.isBlank(mimetype) ? "" : "." + mimetype);
    }

    /** A file of an org's storage, whose mime type is a MIMEType code. */
    public static String constructUrl(String fid, String sn, Integer mimeType) {
        MIMEType type = MIMEType.getMimeType(mimeType);
        return constructUrl(fid, type == null ? null : type.getExtension(), sn);
    }

    /** An uploaded file: the URL the upload gave (under img.server when relative), else one built from fid and sn. */
    public static String constructUrl(UploadResult.UploadFile file) {
        if (StringUtils.isNotBlank(file.getUrl())) {
            return file.getUrl().contains("://") ? file.getUrl() : server() + file.getUrl();
        }
        return constructUrl(file.getFid(), (String) null, file.getSn());
    }

    private static String server() {
        return StringUtils.defaultString(PropertiesReader.getValue("upload", "img.server"));
    }
}
