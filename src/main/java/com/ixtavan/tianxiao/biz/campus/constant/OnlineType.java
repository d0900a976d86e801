/*
 * Maps the two campus delivery modes to integer codes and display labels, with a reverse lookup
 * from code to label.
 */
package com.ixtavan.tianxiao.biz.campus.constant;

public enum OnlineType {

    ONLINE_TYPE(1, "线上校区"),
    OFFLINE_TYPE(0, "线下校区");

    private int code;
    private String label;

    private OnlineType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Scans values() linearly and returns null when no constant has the code, so 1 gives the
     * online label and 5 gives null.
     */
    public static String getLable(int code) {
        for (OnlineType onlineType : values()) {
            if (onlineType.code == code) {
                return onlineType.label;
            }
        }
        return null;
    }
    
    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
