/*
 * Lists the sources a lesson sign-in can come from, each with an int value and a description, and
 * maps a stored value back to that description.
 */
package com.ixtavan.tianxiao.constant;

public enum OrgLessonSignSourceEnum {

    UNKNOWN(-1, "未知来源"),
    NORMAL(1, "正常签到"),
    BATCH(2, "批量签到"),
    FAST(3,"快速签到"),
    WECHAT(4, "微信签到"),
    QR_SCAN(5, "扫码签到");
    
    private int value;
    private String str;
    
    private OrgLessonSignSourceEnum(int value, String str) {
        this.value = value;
        this.str = str;
    }
    
    /**
     * An unmatched value such as 0 returns null, not UNKNOWN's description; only the value -1
     * yields UNKNOWN's text.
     */
    public static String getStrByValue(int value) {
        for(OrgLessonSignSourceEnum  e : OrgLessonSignSourceEnum.values()) {
            if(e.getValue() == value) {
                return e.getStr();
            }
        }
        return null;
    }
    
    public int getValue() {
        return value;
    }
    
    public String getStr() {
        return str;
    }
}
