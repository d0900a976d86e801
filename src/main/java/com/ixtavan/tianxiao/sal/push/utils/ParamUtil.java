package com.ixtavan.tianxiao.sal.push.utils;

/**
 * User ids on the push and long-connection platforms.
 */
public class ParamUtil {

    private ParamUtil() {
    }

    /** "orgId_cascadeId" (cascade 0 = the org itself), or just "orgId" without a cascade id. */
    public static String getUUID(Long orgId, Integer cascadeId) {
        return cascadeId == null ? String.valueOf(orgId) : orgId + "_" + cascadeId;
    }
}
