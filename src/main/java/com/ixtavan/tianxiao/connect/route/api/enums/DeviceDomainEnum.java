/*
 * Pairs each device domain with a string code and looks up a constant by its exact enum name or by
 * its code, returning null when nothing matches.
 */
package com.ixtavan.tianxiao.connect.route.api.enums;

public enum DeviceDomainEnum {

    WEB_PC("1"),
    WEB_PAD("2"),
    MOBILE("3"),
    ;

    private String code;

    public String getCode() {
        return code;
    }

    DeviceDomainEnum(String code) {
        this.code = code;
    }

    public static DeviceDomainEnum getByName(String name) {
        // Null or empty input returns null before the scan, and matching is case-sensitive, so
        // "mobile" finds nothing.
        if (name == null || name.equals("")) {
            return null;
        }
        for (DeviceDomainEnum type : DeviceDomainEnum.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }


    public static DeviceDomainEnum getByCode(String code) {
        if (code == null || code.equals("")) {
            return null;
        }
        // A linear scan over all constants, so code "2" returns WEB_PAD.
        for (DeviceDomainEnum type : DeviceDomainEnum.values()) {
            if (type.getCode().equals(code)) {
                return type;
            }
        }
        return null;
    }

}
