package com.ixtavan.tianxiao.sal.wechat.util;

import com.ixtavan.tianxiao.dal.org.po.OrgStorage;

/**
 * URLs of the files kept in the org storage (util.storage.StorageUtil: img.server, fid_sn.extension).
 */
public final class StorageUtil {

    private StorageUtil() {
    }

    /** Null for no storage row. */
    public static String constructUrl(OrgStorage orgStorage) {
        if (orgStorage == null) {
            return null;
        }
        return constructUrl(orgStorage.getFid(), orgStorage.getSn(), orgStorage.getMimeType());
    }

    /** mimeType: a dal.org.constant.MIMEType code. */
    public static String constructUrl(String fid, String sn, Integer mimeType) {
        return com.ixtavan.tianxiao.util.storage.StorageUtil.constructUrl(fid, sn, mimeType);
    }
}
