package com.ixtavan.tianxiao.dal.roster.constant;

/**
 * Whether a comment's call recording has been fetched into storage.
 */
public enum DownLoadStatus {
    UNFINISH(0, "未下载"),
    FINISH(1, "已下载");

    private int code;
    private String desc;

    DownLoadStatus(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
