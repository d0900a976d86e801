/*
 * Maps the enabled or paused state to the integer kept in is_paused, plus a display text.
 */
package com.ixtavan.tianxiao.dal.roster.constant;

/**
 * Column is_paused of custom sources, fields and options.
 */
public enum PauseStatus {
    /**
     * 0 means enabled and 1 paused; the DAOs turn a paused flag into 1 and an enabled flag into 0.
     */
    NOT_PAUSE(0, "启用"),
    PAUSE(1, "停用");

    private int status;
    private String desc;

    PauseStatus(int status, String desc) {
        this.status = status;
        this.desc = desc;
    }

    public int getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }
}
