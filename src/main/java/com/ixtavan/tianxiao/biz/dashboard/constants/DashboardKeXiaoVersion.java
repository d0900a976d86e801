/*
 * Enumerates the KeXiao edition numbers; each constant wraps the integer that getVersion returns.
 */
package com.ixtavan.tianxiao.biz.dashboard.constants;

public enum DashboardKeXiaoVersion {
    DEFALUT(0),//正常版
    V1(1),//尊享版

    ;

    private int version;

    private DashboardKeXiaoVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

}
