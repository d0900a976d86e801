package com.ixtavan.tianxiao.dal.org.constant;

import com.ixtavan.tianxiao.constant.AvatarConstants;

/**
 * Category of an org picture (org_photo.category), with the picture shown when the org has none.
 */
public enum OrgImgType {
    ORG_LOGO(1, AvatarConstants.DEFAULT_ORG_AVATAR_URL);

    private final int value;
    private final String defaultUrl;

    OrgImgType(int value, String defaultUrl) {
        this.value = value;
        this.defaultUrl = defaultUrl;
    }

    public int getValue() {
        return value;
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }
}
