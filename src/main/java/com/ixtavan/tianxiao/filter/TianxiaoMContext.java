package com.ixtavan.tianxiao.filter;

/**
 * Values of the current app (mobile) request, kept per thread: the org and the TX cascade (staff)
 * account; see TianxiaoPCContext for the PC requests.
 */
public class TianxiaoMContext extends AbstractTXWebContext {

    private static final String ORG_ID = "m_org_id";

    private static final String TX_CASCADE_ID = "m_tx_cascade_id";

    @Override
    protected void init() {
    }

    public static Integer getOrgId() {
        return get(ORG_ID, Integer.class);
    }

    public static void setOrgId(Integer orgId) {
        set(ORG_ID, orgId);
    }

    public static Integer getTXCascadeId() {
        return get(TX_CASCADE_ID, Integer.class);
    }

    public static void setTXCascadeId(Integer cascadeId) {
        set(TX_CASCADE_ID, cascadeId);
    }

    /** The cascade id, 0 when unset. */
    public static Long getTXCascadeIdLongZeroFill() {
        Integer cascadeId = getTXCascadeId();
        return cascadeId == null ? 0L : cascadeId.longValue();
    }
}
