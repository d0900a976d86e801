package com.ixtavan.tianxiao.sal.organization.constant;

/**
 * The device a permission applies to (device_type of the permission tables), as
 * {@link com.ixtavan.tianxiao.dal.pcAuthority.constant.ApplicationType}.
 */
public enum DeviceType {
    APP(0, "APP"),
    PC(1, "PC");

    private final Integer code;
    private final String label;

    DeviceType(Integer code, String label) {
        this.code = code;
        this.label = label;
    }

    public Integer getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
