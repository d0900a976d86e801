package com.ixtavan.tianxiao.sal.common.utils;

import com.ixtavan.tianxiao.util.HanZiPinYinUtils;

/**
 * Ordering of org names as people read them: by pinyin.
 */
public final class OrgInfoCampare {

    private OrgInfoCampare() {
    }

    /** Compares the names by their pinyin (lower case); null names first. */
    public static int compareUsePinyin(String name1, String name2) {
        if (name1 == null || name2 == null) {
            return name1 == null ? (name2 == null ? 0 : -1) : 1;
        }
        return HanZiPinYinUtils.getLowerCasePinYin(name1).compareTo(HanZiPinYinUtils.getLowerCasePinYin(name2));
    }
}
