package com.ixtavan.tianxiao.biz.erp.constant;

/**
 * State of an ERP import task as kept under its Redis status key.
 */
public enum UploadFileStatus {
    PROCESSING(0, "处理中"), PROCESSED(1, "处理完成"), ERROR(2, "处理失败");

    private final Integer code;
    private final String desc;

    UploadFileStatus(Integer code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public Integer getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
