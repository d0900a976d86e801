/*
 * Typed static accessors over the string-keyed get and set inherited from AbstractTXWebContext,
 * holding the org id, app auth token, cascade id, login account id and deprecated org cascade
 * values. Each getter reads with the same class its setter writes, so a key written as Integer is
 * always read as Integer and one written as Long as Long. Long variants are derived from the
 * stored Integer values rather than stored separately.
 */
package com.ixtavan.tianxiao.filter;

import com.ixtavan.tianxiao.dto.mobile.AppAuthToken;

public class TianxiaoPCContext extends AbstractTXWebContext {

    private static final String ORG_ID = "org_id";
    
    private static final String ORG_CASCADE_ID = "org_cascade_id";

    private static final String ORG_CASCADE_AUTH = "org_cascade_AUTH";

    private static final String ORG_APP_AUTH_TOKEN = "org_app_AUTH_token";
    
    private static final String TX_CASCADE_ID = "tx_cascade_id";
    
    private static final String TX_LOGIN_ACCOUNT_ID = "tx_login_account_id";

    /**
     * Needs no setup, because values arrive only through the static setters below.
     */
    @Override
    protected void init() {

    }

    public static AppAuthToken getAppAuthToken() {
        return get(ORG_APP_AUTH_TOKEN, AppAuthToken.class);
    }

    public static void setAppAuthToken(AppAuthToken obj) {
        set(ORG_APP_AUTH_TOKEN, obj);
    }

    public static Integer getOrgId() {
        return get(ORG_ID, Integer.class);
    }

    /**
     * Widens the Integer org id and passes null through when none was set, so 42 becomes 42L.
     */
    public static Long getOrgIdLong() {
        Integer orgId = getOrgId();
        return null == orgId ? null : orgId.longValue();
    }

    public static void setOrgId(Integer orgId) {
        set(ORG_ID, orgId);
    }
    
    public static Integer getTXCascadeId() {
        return get(TX_CASCADE_ID, Integer.class);
    }
    
    /**
     * Unlike getOrgIdLong, an unset cascade id yields 0L instead of null, so callers never receive
     * null from this getter.
     */
    public static Long getTXCascadeIdLongZeroFill() {
        Integer obj = getTXCascadeId();
        if (obj != null) {
        		return obj.longValue();
        }
        return (long)0;
    }

    public static void setTXCascadeId(Integer cascadeId) {
        set(TX_CASCADE_ID, cascadeId);
    }
    
    public static Integer getTXLoginAccountId() {
       return get(TX_LOGIN_ACCOUNT_ID, Integer.class);
    }
    
    public static void setTXLoginAccountId(Integer loginAccountId) {
        set(TX_LOGIN_ACCOUNT_ID, loginAccountId);
    }
    
    
    /**
     * Stored as a Long under its own key, separate from the Integer TX cascade id.
     */
    @Deprecated
    public static void setOrgCascadeId(Long orgCascadeId) {
        set(ORG_CASCADE_ID, orgCascadeId);
    }

    @Deprecated
    public static Long getOrgCascadeId() {
        return get(ORG_CASCADE_ID, Long.class);
    }

    @Deprecated
    public static void setOrgCascadeAuth(String orgCascadeAuth) {
        set(ORG_CASCADE_AUTH, orgCascadeAuth);
    }

    @Deprecated
    public static String getOrgCascadeAuth() {
        return get(ORG_CASCADE_AUTH, String.class);
    }
}
