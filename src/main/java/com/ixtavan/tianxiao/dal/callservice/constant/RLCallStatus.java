package com.ixtavan.tianxiao.dal.callservice.constant;

/**
 * Hang-up types (byetype) of the call-back provider's bill, mapped to CallServiceCdrStatus.
 */
public enum RLCallStatus {
    CALLER_HANGUP("1", CallServiceCdrStatus.CONNECTED),
    CALLED_HANGUP("2", CallServiceCdrStatus.CONNECTED),
    CALLED_NO_ANSWER("3", CallServiceCdrStatus.LISTENER_UNCONNECT),
    CALLED_BUSY("4", CallServiceCdrStatus.LISTENER_UNCONNECT),
    CALLER_NO_ANSWER("5", CallServiceCdrStatus.CALL_UNCONNECT);

    private String byetype;
    private CallServiceCdrStatus cdrStatus;

    RLCallStatus(String byetype, CallServiceCdrStatus cdrStatus) {
        this.byetype = byetype;
        this.cdrStatus = cdrStatus;
    }

    public String getByetype() {
        return byetype;
    }

    /**
     * The CallServiceCdrStatus code of a byetype; an unknown byetype counts as the caller not
     * connected.
     */
    public static Integer getCdrStatus(String byetype) {
        for (RLCallStatus status : values()) {
            if (status.byetype.equals(byetype)) {
                return status.cdrStatus.getCode();
            }
        }
        return CallServiceCdrStatus.CALL_UNCONNECT.getCode();
    }
}
